/*
 * Defines ASN.1 tag constants and builds or splits single-byte BER identifiers with bit masks. The
 * top two bits hold the class, bit 0x20 marks a constructed encoding, and the low five bits hold
 * the tag number. The make methods OR these parts together, and getTagClass and getTagNumber mask
 * them back out.
 */
package com.lordara.asn1;

/**
 * This defines the ASN.1 tag constants and tag helper methods.
 *
 */

public abstract class ASN1Tag {
    public static final int UNIVERSAL_TAG_CLASS = 0x00;
    public static final int APPLICATION_TAG_CLASS = 0x40;
    public static final int CONTEXT_TAG_CLASS = 0x80;
    public static final int PRIVATE_TAG_CLASS = 0xC0;

    public static final int TAG_CLASS_MASK = 0xC0;
    /**
     * In BER, a single identifier byte holds tag numbers 0 to 30, because 31 in these bits signals
     * the multi-byte form, which nothing here builds or reads.
     */
    public static final int TAG_NUMBER_MASK = 0x1F;

    public static final int TAG_PRIMITIVE = 0x00;
    public static final int TAG_CONSTRUCTED = 0x20;

    // indefinite-Length
    public static final int INDEF_LEN = -1;

    // ASN.1 Tags
    public static final int ANY        = 0x00;
    /**
     * INVALID has the same value as ANY, so the two cannot be told apart by value.
     */
    public static final int INVALID    = 0x00;
    public static final int BOOLEAN    = 0x01;
    public static final int INTEGER    = 0x02;
    public static final int BITSTRING  = 0x03;
    public static final int OCTETSTRING = 0x04;
    public static final int NULL       = 0x05;
    public static final int OID        = 0x06;
    public static final int ENUMERATION = 0x0A;
    public static final int UTF8STRING  = 0x0C; // 12

    public static final int SEQUENCE   = 0x10; // 16
    public static final int SET        = 0x11; // 17

    // Strings
    public static final int NUMERICSTRING = 18;
    public static final int PRINTABLESTRING = 19;
    public static final int T61STRING = 20;
    public static final int IA5STRING = 22;
    public static final int UTCTIME = 23;
    public static final int GENERALIZEDTIME = 24;
    public static final int VISIBLESTRING = 26;
    public static final int BMPSTRING    = 30;

    /**
     * Find the Tag class from a raw tag.
     * @param rawTag Tag possibly including tag class bits.
     * @return Tag class portion of a tag.
     */
    public static int getTagClass(int rawTag) {
        // Example: 0xA3 & 0xC0 gives 0x80, the context class; the constructed bit and the number
        // are dropped.
        return (rawTag & TAG_CLASS_MASK);
    }

    /**
     * Find the Tag Number from a raw tag.
     * @param rawTag Tag possibly including tag class bits.
     * @return Tag number.
     */
    public static int getTagNumber(int rawTag) {
        // Example: 0xA3 & 0x1F gives 3.
        return (rawTag & TAG_NUMBER_MASK);
    }

    public static int changeTagClass(int tag, int newClass) {
	// The old class bits are cleared before the new ones are ORed in, which keeps the constructed
	// bit and number; 0xA3 with APPLICATION_TAG_CLASS gives 0x63.
	return ((tag & ~TAG_CLASS_MASK) | newClass);
    }

    public static int makeTag(int tagClass, int tagNumber) {
	// This is a plain OR with no masking, so tagNumber must fit the low bits; a larger number
	// would set the constructed or class bits.
	return (tagClass | tagNumber);
    }

    public static int makeUniversalTag(int tag) {
	return (makeTag(UNIVERSAL_TAG_CLASS, tag));
    }

    public static int makeExplicitTag(int tagClass, int tagNumber) {
	// The constructed bit is set; CONTEXT_TAG_CLASS with number 3 gives 0x80 | 0x23 = 0xA3.
	return (makeTag(tagClass, tagNumber | TAG_CONSTRUCTED));
    }

    public static int makeExplicitTag(int tag) {

	// makeContextTag ORs the context class in a second time, which changes nothing; tag 0 gives
	// 0xA0.
	return makeContextTag(CONTEXT_TAG_CLASS | TAG_CONSTRUCTED | tag);
    }

    public static int makeContextTag(int tag) {
	return makeTag(CONTEXT_TAG_CLASS, tag);
    }

    public static int makeApplicationTag(int tag) {
	return makeTag(APPLICATION_TAG_CLASS, tag);
    }

    public static int makePrivateTag(int tag) {
	return makeTag(PRIVATE_TAG_CLASS, tag);
    }

    public static String universalTagNumberToString(int tag)
       throws IllegalArgumentException {
       String ret = "";

       // Any tag whose class bits are not zero, such as 0x80, throws.
       if ((tag & TAG_CLASS_MASK) != UNIVERSAL_TAG_CLASS)
	   throw new IllegalArgumentException("not universal tag");

       return ret;
    }

   public static String tagClassToString(int tag) {
       String ret = "UNKNOWN";
       // Masking leaves exactly one of the four class values, each matched by a case.
       switch (tag & TAG_CLASS_MASK) {
       case UNIVERSAL_TAG_CLASS:
	   ret = "UNIVERSAL";
	   break;
       case PRIVATE_TAG_CLASS:
	   ret = "PRIVATE";
	   break;
       case CONTEXT_TAG_CLASS:
	   ret = "CONTEXT SPECIFIC";
	   break;
       case APPLICATION_TAG_CLASS:
	   ret = "APPLICATION";
	   break;
       }

       return ret;
    }

   public static String tagToString(int tag) {
       StringBuffer buf = new StringBuffer();
       return (buf.toString());
    }
}
