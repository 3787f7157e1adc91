/*
 * Chooses an ASN.1 universal string tag for a Java string value. Each byte of the value's UTF-8
 * form is looked up in a 128-entry flag table, and identifyStringTag(String) keeps the widest
 * class seen, from numeric through printable, visible and IA5 up to UTF-8. The two-argument
 * overload then maps that detected tag onto a requested type name, converting it or rejecting it
 * with IllegalCharactersException. No method here writes to the flag table.
 */
package com.lordara.asn1;

/**
 * Chooses the ASN.1 string type for string values.
 *
 */

public class ASN1StringFactory {

    /**
     * Each flag is a single bit for one string class, so one table entry can mark membership in
     * several classes at once; the combined constants below are ORs of these bits used to fill the
     * table.
     */
    private static final byte P = (byte)(1 << 0); // Printable
    private static final byte I = (byte)(1 << 1); // IA5
    private static final byte N = (byte)(1 << 2); // Numeric
    private static final byte V = (byte)(1 << 3); // visible

    private static final byte PI  = (byte)(P | I);
    private static final byte IV  = (byte)(I | V);
    private static final byte PIN = (byte)(P | I | N);
    private static final byte PIV = (byte)(P | I | V);
    private static final byte PINV = (byte)(P | I | N | V);

    /**
     * Indexed by byte value 0 through 127; each entry ORs the flags of every class that may hold
     * that character, and an entry of 0 means none of the four classes accepts it.
     */
    private static byte[] charFlags = {
	//  0      1      2      3      4      5      6      7
	  0,     0,     0,     0,     0,     0,     0,     0, // 00 - 07
	  0,     0,     0,     0,     0,     0,     0,     0, // 08 - 0f
	  0,     0,     0,     0,     0,     0,     0,     0, // 10 - 17
	  0,     0,     0,     0,     0,     0,     0,     0, // 18 - 1f
	PINV,   IV,    IV,     I,     I,    IV,    IV,   PIV, // 20 - 27
	PIV,   PIV,    IV,   PIV,   PIV,   PIV,   PIV,   PIV, // 28 - 2f
	PINV, PINV, PINV, PINV, PINV, PINV, PINV, PINV, // 30 - 37
	PINV, PINV,  PIV,    IV,    IV,   PIV,    IV,    PIV, // 38 - 3f
	   I,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 40 - 47
	 PIV,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 48 - 4f
	 PIV,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 50 - 57
	 PIV,   PIV,   PIV,    I,    I,    I,    I,    I, // 58 - 5f
	   I,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 60 - 67
	 PIV,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 68 - 6f
	 PIV,   PIV,   PIV,  PIV,  PIV,  PIV,  PIV,   PIV, // 70 - 77
	 PIV,   PIV,   PIV,    I,    I,    I,    I,     0, // 78 - 7f
    };

    /**
     * Ranks of the detected class, ordered so that a larger number is a wider class;
     * identifyStringTag only ever raises its current rank, which is why its comparisons use
     * less-than.
     */
    private static final int NUMERIC = 0;
    private static final int PRINTABLE = 1;
    private static final int VISIBLE = 2;
    private static final int IA5 = 3;
    private static final int UTF8 = 4;

    /**
     * These type names are compared with equals in identifyStringTag(String, String), so case must
     * match exactly.
     */
    public static final String DIRECTORY_STRING =
	"DIRECTORYSTRING";

    public static final String IA5_STRING =
	"IA5STRING";

    public static final String PRINTABLE_STRING =
	"PRINTABLESTRING";

    public static final String UTF8_STRING =
	"UTF8STRING";

    public static final String NUMERIC_STRING =
	"NUMERICSTRING";

    public static final String VISIBLE_STRING =
	"VISIBLESTRING";

    /**
     * Supports PKCS 9 String and 9 DirectoryString.
     */
    public static final String PKCS9_STRING =
	"PKCS9STRING";

    public static final String PKCS9DIRECTORY_STRING =
	"PKCS9DIRECTORYSTRING";

    /**
     * A negative byte is a value from 0x80 up, which in UTF-8 is part of a multi-byte character;
     * rejecting it also keeps the table index within 0 to 127, and the three methods below apply
     * the same guard.
     */
    public static boolean isPrintable(byte c) {
	if (c < 0)
	    return false;

	return (charFlags[c] & P) != 0;
    }

    public static boolean isIA5(byte c) {
	if (c < 0)
	    return false;
	return (charFlags[c] & I) != 0;
    }

    public static boolean isVisible(byte c) {
	if (c < 0)
	    return false;
	return (charFlags[c] & V) != 0;
    }

    public static boolean isNumeric(byte c) {
	if (c < 0)
	    return false;
	return (charFlags[c] & N) != 0;
    }

    /**
     * Identify Appropriate Tag of String will be made.
     */
    public static int identifyStringTag(String type, String realValue)
	throws IllegalCharactersException {

	// The narrowest tag is detected first; each branch below then relabels or rejects it for the
	// requested type, and an unrecognised type returns the detected tag unchanged.
	int tag = identifyStringTag(realValue);

	// A null type throws NullPointerException here. For a directory string, numeric content is
	// sent as printable and IA5 or visible content as T61, while printable and UTF-8 results pass
	// through unchanged.
	if (type.equals(DIRECTORY_STRING)) {
	    if  (tag == ASN1Tag.NUMERICSTRING)
		tag = ASN1Tag.PRINTABLESTRING;
	    else if ((tag == ASN1Tag.IA5STRING) ||
		     (tag == ASN1Tag.VISIBLESTRING)) {
		tag = ASN1Tag.T61STRING;
	    }
	} else if (type.equals(PRINTABLE_STRING)) {
	    // Every entry carrying N also carries P, so numeric content is a subset of printable and
	    // is accepted; any wider class is rejected.
	    if ((tag != ASN1Tag.PRINTABLESTRING) &&
		(tag != ASN1Tag.NUMERICSTRING)) {
		// either or both
		throw new IllegalCharactersException(type, realValue);
	    }
	    tag = ASN1Tag.PRINTABLESTRING;
	} else if (type.equals(IA5_STRING)) {
	    // Every visible entry also carries I, so only UTF-8 content is rejected and the narrower
	    // results are all relabelled as IA5.
	    if (tag == ASN1Tag.UTF8STRING)
		throw new IllegalCharactersException(type, realValue);
	    tag = ASN1Tag.IA5STRING;
	} else if (type.equals(UTF8_STRING)) {
	    tag = ASN1Tag.UTF8STRING;
	} else if (type.equals(VISIBLE_STRING)) {
	    // Here an IA5 result means some byte had the IA5 flag but not the visible one.
	    if ((tag == ASN1Tag.IA5STRING) ||
		(tag == ASN1Tag.UTF8STRING)) {
		throw new IllegalCharactersException(type, realValue);
	    }
	    tag = ASN1Tag.VISIBLESTRING;
	} else if (type.equals(NUMERIC_STRING)) {
	    if (tag != ASN1Tag.NUMERICSTRING) {
		throw new IllegalCharactersException(type, realValue);
	    }
	    tag = ASN1Tag.NUMERICSTRING;
	} else if (type.equals(PKCS9_STRING)) {
	    if (tag != ASN1Tag.UTF8STRING) { // non-UTF8 content is
		tag = ASN1Tag.IA5STRING;     // encoded as IA5.
	    }
	} else if (type.equals(PKCS9DIRECTORY_STRING)) {
	    if ((tag == ASN1Tag.PRINTABLESTRING) || // Numeric or Printable
		(tag == ASN1Tag.NUMERICSTRING)) {     // becomes Printable
		tag = ASN1Tag.PRINTABLESTRING;
	    } else {
		tag = ASN1Tag.UTF8STRING;
	    }
	}

	return tag;
    }

    /**
     * Identify Appropriate Tag of String will be made.
     */
    public static int identifyStringTag(String realValue) {
	int tag = 0;
	// Default-charset bytes are only a fallback in case the UTF8 charset name is refused; UTF-8
	// bytes turn any non-ASCII character into negative bytes, which force the UTF8 result.
	byte[] value = realValue.getBytes();
	// An empty string never enters the loop and stays NUMERIC, giving NUMERICSTRING.
	int stringProduced = NUMERIC;

	try {
	    value = realValue.getBytes("UTF8");
	} catch (Exception e) {
            // Keep the default encoding bytes.
	}

	// Pick the narrowest string type that holds every byte.
	for (int c = 0; c < value.length; c++) {
	    if (isNumeric(value[c]))
		continue;
	    if (isPrintable(value[c])) {
		if (stringProduced < PRINTABLE)
		    stringProduced = PRINTABLE;
	    } else if (isVisible(value[c])) {
		if (stringProduced < VISIBLE)
		    stringProduced = VISIBLE;
	    } else {
		// A byte with no IA5 flag, such as a zero entry or a negative byte, fits only UTF-8, the
		// widest rank, so the scan stops early.
		if (!isIA5(value[c])) {
		    stringProduced = UTF8;
		    break;
		}
		if (stringProduced < IA5)
		    stringProduced = IA5;
	    }
	}

	// Every rank constant has a case here, so the initial 0 is never returned.
	switch (stringProduced) {
	case NUMERIC:
	    tag = ASN1Tag.NUMERICSTRING;
	    break;
	case PRINTABLE:
	    tag = ASN1Tag.PRINTABLESTRING;
	    break;
	case VISIBLE:
	    tag = ASN1Tag.VISIBLESTRING;
	    break;
	case IA5:
	    tag = ASN1Tag.IA5STRING;
	    break;
	case UTF8:
	    tag = ASN1Tag.UTF8STRING;
	    break;
	}

	return tag;
    }

    /**
     * Only the seven listed character-string tags return true; UTCTIME and GENERALIZEDTIME return
     * false.
     */
    public static boolean isString(int tag) {
	switch (tag) {
	    case ASN1Tag.UTF8STRING:
	    case ASN1Tag.NUMERICSTRING:
	    case ASN1Tag.PRINTABLESTRING:
	    case ASN1Tag.T61STRING:
	    case ASN1Tag.IA5STRING:
	    case ASN1Tag.VISIBLESTRING:
	    case ASN1Tag.BMPSTRING:
	    return true;
	}

	return false;
    }
}
