package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Decoder for Basic Encoding Rule.
 *
 * <p> Constructed values (SEQUENCE, SET, EXPLICIT TAG) are entered by calling
 * one of <code>decodeSequence</code>, <code>decodeSet</code>,
 * <code>decodeSequenceOf</code>, <code>decodeSetOf</code> or <code>decodeExplicit</code>.
 * These methods return a cue which is passed to <code>endOf</code> to detect
 * the end of the constructed value.
 *
 * @see ASN1Decoder
 */
public class BERDecoder extends ASN1Decoder {

    //
    // Decoder.
    //
    protected PushbackInputStream input;

    protected boolean constructed;
    protected int valueLength;
    protected int tag;
    protected int implicitTag;
    protected Stack currStack;
    protected int stackPos;
    protected int readOctets;

    protected boolean forbidIndef = false;

    public static final int DEFAULT_STACK_CHUNK_SIZE = 64;

    
    /**
     * Creates a new BERDecoder object.
     *
     * @param octets decoding target.
     */
    public BERDecoder(byte[] octets) {
	this(octets, 0, octets.length);
    }
    /**
     * Creates a new BERDecoder object.
     *
     * @param octets decoding target.
     *
     * @param offset the starting index of the target.
     *
     * @param length the length of the target.
     */
    public BERDecoder(byte[] octets, int offset, int length) {
	ByteArrayInputStream baiStream = new ByteArrayInputStream(octets, offset, length);
	// Pushback capacity 8 covers the deepest peek here, which returns a tag octet, the first
	// length octet and up to four more length octets.
	this.input = new PushbackInputStream(new BufferedInputStream(baiStream), 8);
	this.readOctets = 0;
	this.currStack = new Stack();
	this.implicitTag = 0;
    }
    /**
     * Creates a new BERDecoder object.
     *
     * @param instream An <code>InputStream</code> object to read
     * BER Encoded ASN.1 binary data.
     */
    public BERDecoder(InputStream instream) {
        this.input = new PushbackInputStream(new BufferedInputStream(instream), 8);
	this.readOctets = 0;
	this.currStack = new Stack();
	this.implicitTag = 0;
    }
    /**
     * Allows to decode indefinite length tag or not.
     *
     * @param allow If <code>true</code> the decoder
     * allows to decode indefinite length (forbids otherwise).
     */
    public void allowIndefiniteLength(boolean allow) {
        // Checked wherever a length octet 0x80 is met; by default indefinite length is accepted.
        forbidIndef = !allow;
    }
    /**
     * Tells whether the decoder allows to decode indefinite length tag or not.
     * @return boolean Returns <code>true</code> if the decoder
     * allows to decode indefinite length (forbids otherwise).
     */
    public boolean IndefiniteLengthAllowed() {
        return !forbidIndef;
    }
    protected void pushBack(int octet) throws ASN1Exception {
	try {
	    // Fails once more than eight octets are waiting to be read again.
	    this.input.unread(octet);
	}catch (IOException e) {
	    e.printStackTrace();
	    throwASN1Exception(e);
	}
	// readOctets counts octets consumed net of pushbacks, so peeking never moves the end point of
	// a definite-length container.
	this.readOctets--;
    }
    protected int getOctet() throws ASN1Exception {
	int temp = 0;
	try {
	    temp = this.input.read();
	} catch (IOException ie) {
	    ie.printStackTrace();
	    throw new ASN1Exception(ie);
	}
	if (temp < 0) {
	    throwASN1Exception("EOS");
	}
	this.readOctets++;
	// Always 0 to 255; end of stream throws instead of returning -1.
	return temp;
    }
    protected byte[] getOctets(int length) throws ASN1Exception {
	byte[] temp = new byte[length];
	try {
	    int count = 0;
	    // read may return fewer octets than asked for, so reading repeats until the buffer is
	    // full; a length of 0 yields an empty array.
	    while (count < length) {
		int readSize = this.input.read(temp, count, length - count);
		if (readSize < 0) throwASN1Exception("EOS");
		count += readSize;
	    }
	    this.readOctets += count;
	} catch (IOException ie) {
	    throwASN1Exception(ie);
	}
	return temp;
    }
    /**
     * Returns a string name of encoding rule.
     *
     * @return the name of BER for this decoder.
     */
    public String toString() {
	return "BER";
    }
    protected void decodeFinishing() {
	// Drops any pending implicit tag so it cannot apply to an unrelated value.
	this.implicitTag = 0;
	this.tag = 0;
    }
    protected boolean decodeTagAndLength() throws ASN1Exception {
	int octet;

	// The tag is taken as one whole octet, class and constructed bits included, so it is compared
	// directly with values such as 48 for SEQUENCE.
	this.tag = getOctet();
	if ((this.tag & 0x20) != 0) {
	    this.constructed = true;
	} else {
	    this.constructed = false;
	}
	octet = getOctet();
	// 0x80 alone marks indefinite length, stored as -1; contents then end with two zero octets.
	if (octet == 0x80) { // means indefinite encoding
	    this.valueLength = -1;
	    if (this.forbidIndef == true) {
		throwASN1Exception("INDEF encoding occured");
	    }
	} else if ((octet & 0x80) != 0) {
	    // long form
	    int length;
	    this.valueLength = 0;
	    length = octet & 0x7f;
	    for (int i = 0; i < length; i++) {
		octet = getOctet();
		// Long form: low 7 bits give the count of length octets, read big-endian; 0x82 0x01 0x00
		// gives 256.
		this.valueLength = (valueLength << 8) | octet;
	    }
	}else {
	    this.valueLength = octet;
	}
	return true;
    }
    protected boolean checkTag(int tag) throws ASN1Exception {

	// An implicit tag inherits the constructed bit from the universal tag it replaces, so
	// nextIsImplicit(0x81) before decodeSequence expects 0xA1.
	if (((tag & 0x20) != 0) && (this.implicitTag != 0)) {
	    this.implicitTag |= 0x20;
	}
	if (this.implicitTag != 0) {
	    if (this.implicitTag != this.tag) {
		throwASN1Exception("Invalid Tag Implicit Tag required");
	    }
	}else if (this.tag != tag) {
	    throwASN1Exception("Invalid Tag");
	}
	// Cleared on success so an implicit tag applies to exactly one value.
	this.implicitTag = 0;
	return true;
    }
    /**
     * Reads a <code>boolean</code> value from the stream.
     *
     * @return a boolean value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public boolean decodeBoolean() throws ASN1Exception {
	boolean value = false;
	decodeTagAndLength();
	checkTag(1); // BOOLEAN
	for (int i = 0; i < this.valueLength; i++) {
	    int val = getOctet();
	    // Any nonzero content octet means true; zero-length contents give false.
	    if (val != 0) {
		value = true;
		break;
	    }
	}
	return value;
    }
    /**
     * Reads an <code>int</code> value from the stream.
     *
     * @return an int value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public int decodeIntegerAsInt() throws ASN1Exception {
	// intValue keeps only the low 32 bits of a wider value.
	return decodeInteger().intValue();
    }
    /**
     * Reads a <code>long</code> value from the stream.
     *
     * @return a long value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public long decodeIntegerAsLong() throws ASN1Exception {
	return decodeInteger().longValue();
    }
    /**
     * Reads a big integer value from the stream.
     *
     * @return a BigInteger value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public BigInteger decodeInteger() throws ASN1Exception {
	BigInteger v = null;
	decodeTagAndLength();
	checkTag(2); // INTEGER
	byte[] value = getOctets(this.valueLength);
	// Contents are two's complement, big-endian: 0xFF gives -1, 0x00 0x80 gives 128.
	return new BigInteger(value);
    }
    /**
     * Reads an <code>int</code> value from the stream as an enum.
     *
     * @return an int value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public int decodeEnumeration() throws ASN1Exception {
	BigInteger i = null;
	decodeTagAndLength();
	checkTag(10); // ENUMERATED
	byte[] value = getOctets(this.valueLength);
	return new BigInteger(value).intValue();
    }
    /**
     * Reads a "null" value from the stream.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public void decodeNull() throws ASN1Exception {
	decodeTagAndLength();
	checkTag(5); // NULL
    }

    final private static String genTimeFormat = "yyyyMMddHHmmss.SSSZ";

    /**
     * Reads a time data in GeneralizedTime format from the stream.
     *
     * @return a Date value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public Date decodeGeneralizedTime() throws ASN1Exception {
	Date decDate = null;
	int timeFormatLen = 0;
	int plusMinusPos = -1;

	decodeTagAndLength();
	checkTag(24); // GeneralizedTime

	try {
	    String genDate = new String(getOctets(this.valueLength), "ISO8859_1");
	    // With 'Z' the suffix is one character; an offset such as "+hhmm" is five, so subtracting
	    // 4 puts both forms on the same count. "YYYYMMDDHHmmss+hhmm" has length 19, giving 15 and
	    // 14 parsed characters.
	    switch (genDate.indexOf('Z') != -1 ? genDate.length() : genDate.length() - 4) {	    		// check GeneralizedTime is valid or not
	    case 13:			// YYYYMMDDHHmm + 1
		timeFormatLen = 12;
		break;
	    case 15:			// YYYYMMDDHHmmss + 1
		timeFormatLen = 14;
		break;
	    case 17:			// YYYYMMDDHHmmss.S + 1
		timeFormatLen = 16;
		break;
	    case 18:			// YYYYMMDDHHmmss.SS + 1
		timeFormatLen = 17;
		break;
	    case 19:			// YYYYMMDDHHmmss.SSS + 1
		timeFormatLen = 18;
		break;
	    default:
		throwASN1Exception("Invalid GeneralizedTime Encoding");
	    }
	    String datePart = genDate.substring(0, timeFormatLen);
	    // Takes the matching prefix of the pattern: 16 gives "yyyyMMddHHmmss.S", 18 gives
	    // "yyyyMMddHHmmss.SSS".
	    String formatPart = genTimeFormat.substring(0, timeFormatLen);

	    DateFormat dateFormat = new SimpleDateFormat(formatPart);
	    TimeZone tzone = null;
	    if (genDate.indexOf('Z') != -1) {			// check TimeZone
		tzone = TimeZone.getTimeZone("GMT");
	    }else {
		if ((plusMinusPos = genDate.indexOf('+')) == -1) {
		    plusMinusPos = genDate.indexOf('-');
		    if (plusMinusPos == -1) {
			throwASN1Exception("Invalid GeneralizedTime Encoding");
		    }
		}
		// An offset "+0530" becomes the zone id "GMT+05:30".
		String tzId = new String("GMT" + genDate.substring(plusMinusPos,
								   plusMinusPos + 3));
		tzone = TimeZone.getTimeZone(tzId.concat(":" + genDate.substring(plusMinusPos + 3,
										 plusMinusPos + 5)));
	    }
	    dateFormat.setTimeZone(tzone);
	    decDate = dateFormat.parse(datePart);
	}catch (ParseException pe) {
	    throwASN1Exception(pe);
	}catch (UnsupportedEncodingException ue) {}
	return decDate;
    }
    /**
     * Reads a time data in UTCTime format from the stream.
     *
     * @return a Date value.
     *
     * @exception ASN1Exception if error occurs decoding the value.
     */
    public Date decodeUTCTime() throws ASN1Exception {
	Date utcDate = null;
	decodeTagAndLength();
	checkTag(23); // UTCTime
	try {
	    int plusMinusPos = -1;
	    String dateTime = new String(getOctets(this.valueLength), "ISO8859_1");
	    String datePart;
	    DateFormat dateFormat;
	    // A digit at index 10 means seconds are present; in "YYMMDDhhmmZ" index 10 holds 'Z'.
	    if ((dateTime.charAt(10) >= '0') && (dateTime.charAt(10) <= '9')) {
		datePart = dateTime.substring(0, 12);
		// Two-digit years are resolved by SimpleDateFormat's "yy" rule, relative to the current
		// date.
		dateFormat = new SimpleDateFormat("yyMMddHHmmss");
	    }else {
		datePart = dateTime.substring(0, 10);
		dateFormat = new SimpleDateFormat("yyMMddHHmm");
	    }
	    TimeZone tzone = null;
	    if (dateTime.indexOf('Z') != -1) {		// check TimeZone
		tzone = TimeZone.getTimeZone("GMT");
	    }else {
		if ((plusMinusPos = dateTime.indexOf('+')) == -1) {
		    plusMinusPos = dateTime.indexOf('-');
		    if (plusMinusPos == -1) {
			throwASN1Exception("Invalid UTCTime Encoding");
		    }
		}
		String tzId = new String("GMT" + dateTime.substring(plusMinusPos,
								    plusMinusPos + 3));
		tzone = TimeZone.getTimeZone(tzId.concat(":" + dateTime.substring(plusMinusPos + 3,
										  plusMinusPos + 5)));
	    }
	    dateFormat.setTimeZone(tzone);
	    utcDate = dateFormat.parse(datePart);
	}catch (ParseException pe) {
	    throwASN1Exception(pe);
	}catch (UnsupportedEncodingException ue) {}
	return utcDate;
    }
    /**
     * Reads an OBJECT IDENTIFIER value from the stream.
     *
     * @return an ASN1OID value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
	ASN1OID oid = new ASN1OID();
	decodeTagAndLength();
	checkTag(6); // OBJECT IDENTIFIER
	byte[] value = getOctets(this.valueLength);
	ASN1OID aOid = new ASN1OID();
	aOid.decode(value);
	return aOid;
    }
    /**
     * Reads a PrintableString value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodePrintableString() throws ASN1Exception {
	return decodeString(19);
    }
    /**
     * Reads a VisibleString value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeVisibleString() throws ASN1Exception {
	return decodeString(26);
    }
    /**
     * Reads a TeletexString (T61String) value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeT61String() throws ASN1Exception {
	return decodeString(20);
    }
    /**
     * Reads an IA5String value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeIA5String() throws ASN1Exception {
	return decodeString(22);
    }
    /**
     * Reads an NumericString value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeNumericString() throws ASN1Exception {
	return decodeString(18);
    }
    protected String decodeString(int tag) throws ASN1Exception {
	String strValue = null;
	decodeTagAndLength();
	checkTag(tag);
	try {
	    byte[] result = getOctets(this.valueLength);
	    strValue = new String(result, "ISO8859_1");
	} catch (UnsupportedEncodingException ue) {}
	return strValue;
    }

    /**
     * Convert the byte array to char array.
     *
     * @param value  byte array value to decode.
     * @param offset offset in value array.
     * @param length length of the byte range to convert.
     * @return the char array.
     */
    private char[] byteArrayToCharArray(byte[] value, int offset, int length) {
	char[] temp = new char[length/2];
	int i = offset;
	for (int j = 0; i < offset+length ; j++) {
	    // Two octets per character, high octet first; the mask keeps the low octet from
	    // sign-extending, so 0x00 0x41 gives 'A'.
	    temp[j] = (char)(value[i]<<8 | (char)value[i+1] & 0x00ff);
	    i += 2;
	}
	return temp;
    }

    /**
     * Reads an BMPString value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeBMPString() throws ASN1Exception {
	String decStr = null;
	decodeTagAndLength();
	checkTag(30); // BMPString
	try {
	    decStr = new String(byteArrayToCharArray(getOctets(this.valueLength),
						    0, this.valueLength));
	}catch (Exception e) { // catch all exceptions.
	    throwASN1Exception(e, e.getMessage()); // we already know checkTag has been done.
	}

	return decStr;
    }
    /**
     * Reads an UTF8String value from the stream.
     *
     * @return a string value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public String decodeUTF8String() throws ASN1Exception {
	String decStr = null;
	decodeTagAndLength();
	checkTag(12); // UTF8String
	try {
	    decStr = new String(getOctets(this.valueLength), "UTF8");
	}catch (Exception e) { // catch all exceptions.
	    throwASN1Exception(e, e.getMessage()); // we already know checkTag has been done.
	}
	return decStr;
    }
    /**
     * Decodes a choice of ASN.1.
     *
     * @param tags An array of Choices.
     *
     * @return a matching tag of the choice, or 0 if none matches.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public int decodeChoice(int[] tags) throws ASN1Exception {
	int nextTag = peekNextTag();
	for (int i = 0; i < tags.length; i++) {
	    if (nextTag == tags[i]) {
		// The raw tag octet is returned, class and constructed bits included.
		return nextTag;
	    }
	}
	return 0;
    }
    /**
     * Returns a next ANY value as an <code>ASN1Any</code>.
     *
     * @return the next BER-encoded value, or <code>null</code>
     * if it has indefinite length.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public ASN1Any decodeAny() throws ASN1Exception {
	ASN1Any aAny = null;
	int length = getTLVLength();
	if (length == -1) { // indefinite
	    if (this.forbidIndef == true) {
		throwASN1Exception("INDEF encoding occured");
	    }
	    // Nothing is consumed when the length is indefinite.
	    return null;
	}
	// The returned bytes include tag and length octets, not only the contents.
	aAny = new ASN1Any(getOctets(length));
	return aAny;
    }
    /**
     * Returns a next ANY value a byte array.
     *
     * @return a byte array consists of the
     * next BER-encoded value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public byte[] decodeAnyAsByteArray() throws ASN1Exception {
	byte[] newBuf = null;
	int length = getTLVLength();
	if (length == -1) { // indefinite
	    if (this.forbidIndef == true) {
		throwASN1Exception("INDEF encoding occured");
	    }
	    ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
	    try {
		int endMarkCount = 1;
		byte[] markBuages = null;
		// Copies the outer tag and its 0x80 length octet; one end marker is now pending.
		baoStream.write(getOctets(2));	/* put a first indefinite tag */
		while (endMarkCount > 0) {
		    int mark = getOctet();
		    int nextByte = getOctet();
		    // Each pair of zero octets closes the innermost open indefinite value and is kept in
		    // the copy.
		    if ((mark == 0) && (nextByte == 0)) {
			--endMarkCount;
			baoStream.write(mark);
			baoStream.write(nextByte);
			continue;
		    }/* end if (mark == 0) && (nextByte == 0) */
		    pushBack(nextByte);
		    pushBack(mark);
		    int tvLength = getTLVLength();
		    // A nested indefinite header adds one more pending end marker.
		    if (tvLength == -1) { // indefinite
			baoStream.write(getOctets(2));
			++endMarkCount;
			continue;
		    } /* end if (TVlength == -1) */
		    // Definite-length elements inside are copied whole, tag and length included.
		    baoStream.write(getOctets(tvLength));
		}/* end while endMarkCount > 0  */
		baoStream.close();
	    } catch (IOException ie) {
		throwASN1Exception(ie.toString());
	    }
	    newBuf = baoStream.toByteArray();
	} else {
	    newBuf = getOctets(length);
	}
	return newBuf;
    }
    protected void push() {
	// The status records where this value started so that endOf can tell when its contents are
	// used up.
	DecStatus decStus = new DecStatus(this.tag, this.valueLength, this.readOctets);
	this.currStack.push(decStus);
    }
    /**
     * Reads a value as an Octet String.
     *
     * @return a byte array.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public byte[] decodeOctetString() throws ASN1Exception {
	decodeTagAndLength();
	checkTag(4); // OCTET STRING
	return getOctets(this.valueLength);
    }
    /**
     * Reads a value as an BIT String.
     *
     * @return an ASN1BitString value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public ASN1BitString decodeBitString() throws ASN1Exception {
	decodeTagAndLength();
	checkTag(3); // BIT STRING
	// The first content octet is the number of unused bits in the last octet; the rest is the bit
	// data.
	int unusedBits = getOctet();
	byte[] body = getOctets(this.valueLength - 1);
	ASN1BitString aBitStr = new ASN1BitString(unusedBits, body);
	return aBitStr;
    }
    /**
     * Tries to decode the tag as an explicit tag
     * with context/private/application spec.
     *
     * @param tag An explicit tag to decode,
     * this method does not check the class bits of
     * the tag so you can specify spec bits with the tag.
     *
     * @exception ASN1Exception if an error occurs decoding a value
     * or the passed tag was different from what the decoder gets.
     */
    public int decodeExplicit(int tag) throws ASN1Exception {
	decodeTagAndLength();
	// An explicit tag always wraps another value, so the constructed bit is forced.
	checkTag(tag | 0x20);
	push();
	// The cue is the stack depth after the push; endOf only answers for the innermost open value,
	// so nested values must be closed inner first.
	return this.currStack.size();
    }
    /**
     * Tries to decode a sequence tag.
     *
     * @exception ASN1Exception if an error occurs decoding a value
     * or the passed tag was different from what the decoder gets.
     */
    public int decodeSequence() throws ASN1Exception {
	decodeTagAndLength();
	checkTag(48); // constructed SEQUENCE
	push();
	return this.currStack.size();
    }
    /**
     * Tries to decode a set tag.
     *
     * @exception ASN1Exception if an error occurs decoding a value
     * or the passed tag was different from what the decoder gets.
     */
    public int decodeSet() throws ASN1Exception {
	decodeTagAndLength();
	checkTag(49); // constructed SET
	push();
	return this.currStack.size();
    }

    /**
     * Tries to decode a sequence tag.
     *
     * @exception ASN1Exception if an error occurs decoding a value
     * or the passed tag was different from what the decoder gets.
     */
    public int decodeSequenceOf() throws ASN1Exception {
	// SEQUENCE OF has the same tag as SEQUENCE.
	return decodeSequence();
    }

    /**
     * Tries to decode a set tag.
     *
     * @exception ASN1Exception if an error occurs decoding a value
     * or the passed tag was different from what the decoder gets.
     */
    public int decodeSetOf() throws ASN1Exception {
	// SET OF has the same tag as SET.
	return decodeSet();
    }

    private boolean endOf(int tag, boolean doPop) throws ASN1Exception {
	// A cue that is not the current depth always answers false.
	if (this.currStack.size() != tag) {
	    return false;
	}
	DecStatus decStus = (DecStatus)this.currStack.peek();
	if (decStus.isIndefinite()) {
	    int firstByte = 0;
	    int secondByte = 0;
	    firstByte = getOctet();
	    secondByte = getOctet();
	    // For indefinite length the end is two zero octets; anything else is pushed back as the
	    // next element.
	    if ((firstByte != 0) || (secondByte != 0)) {
		/* There is still data */
		pushBack(secondByte);
		pushBack(firstByte);
		return false;
	    } else {
		/* no more data */
		if (doPop == false) {
		    // Without popping, the end marker is put back so that a later endOf can consume it and
		    // pop.
		    pushBack(secondByte);
		    pushBack(firstByte);
		    return true;
		}
	    }/* end else !(firstByte != 0) || (secondByte != 0) */
	}else {
	    if (decStus.isEnd(this.readOctets) == false) {
		/* There is still data */
		return false;
	    }
	}
	if (doPop == true) {
	    this.currStack.pop();
	}
	return true;
    }

    /**
     * Detects an end of current value.
     *
     * <p> The argument <code>tag</code> is the cue returned by one of
     * <code>decodeSequence</code>, <code>decodeSet</code>,
     * <code>decodeSequenceOf</code>, <code>decodeSetOf</code> or
     * <code>decodeExplicit</code>. When the end of that value has been
     * reached, the cue is removed from the decoder.
     *
     * @param tag The decoding tag returned from some decodeXXXX() methods.
     *
     * @return <code>true</code> if all value has been read from the decoder
     *        indicated by <code>tag</code>, <code>false</code> otherwise.
     */
    public boolean endOf(int tag) throws ASN1Exception {
	return endOf(tag, true);
    }

    private void sureSkip(long howMany) throws IOException {
	long actualSkip = 0;
	while (howMany > 0) {
	    actualSkip = this.input.skip(howMany);
	    // skip may return 0 before the end of the stream, so one octet is read to tell "nothing
	    // skipped" apart from end of stream.
	    if (actualSkip <= 0) {
		if (this.input.read() < 0) {
		    throw new IOException("EOS");
		}
		actualSkip = 1;
	    }
	    // Skipped octets are counted too; otherwise the end of the enclosing definite-length value
	    // would be detected late.
	    this.readOctets += actualSkip;
	    howMany -= actualSkip;
	}
    }

    /**
     * Skips next value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public void skipNextTag() throws ASN1Exception {
	long length = getTLVLength();
	try {
	    if (length == -1) { // indefinite
		int mark, nextByte;
		int endMarkCount = 0;
		// Skips the outer tag and its 0x80 octet, then counts end markers as in
		// decodeAnyAsByteArray.
		sureSkip(2);
		++endMarkCount;
		while (endMarkCount > 0) {
		    mark = getOctet();
		    nextByte = getOctet();
		    if ((mark == 0) && (nextByte == 0)) {
			--endMarkCount;
			continue;
		    }/* end if (mark == 0) && (nextByte == 0) */
		    pushBack(nextByte);
		    pushBack(mark);
		    long tvLength = getTLVLength();
		    if (tvLength == -1) { // indefinite
			sureSkip(2);
			++endMarkCount;
			continue;
		    }/* end if (TVlength == -1) */
		    sureSkip(tvLength);
		}/* end while (endMarkCount > 0)  */
	    } else {
		// getTLVLength counts tag and length octets, so this skips the whole element.
		sureSkip(length);
	    }/* end else length == -1  */
	} catch(IOException ie) {
	    throw new ASN1Exception(ie);
	}
    }
    
    /**
     * Returns a tag of the next value to be decoded without
     * modifying the proceding pointer from the current.
     *
     * @return the tag of the next value.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public int peekNextTag() throws ASN1Exception {
	int temp;
	temp = getOctet();
	pushBack(temp);
	return temp;
    }
    /**
     * Returns a whole length of current value with including tag field.
     *
     * @return a length.
     *
     * @exception ASN1Exception if an error occurs decoding a value.
     */
    public int getTLVLength() throws ASN1Exception {
	int tempLength = peekNextValueLength();
	int lengthOctetLen = 0;
	// Indefinite length has no total known ahead, so -1 is passed through.
	if (tempLength == -1) { // indefinite
	    return tempLength;
	}
	int firstByte = getOctet();
	int secondByte = getOctet();
	pushBack(secondByte);
	pushBack(firstByte);
	if ((secondByte & 0x80) != 0) {
	    lengthOctetLen = (secondByte & 0x7f) + 1;
	}else {
	    lengthOctetLen = 1;
	}
	// Adds the length octets and one tag octet: 0x04 0x82 0x01 0x00 with 256 content octets gives
	// 256 + 3 + 1 = 260.
	return tempLength + lengthOctetLen + 1;
    }

    /**
     * Returns a length of the next value.
     *
     * @return a length.
     *
     * @exception ASN1Exception if error occurs decoding a value.
     */
    public int peekNextValueLength() throws ASN1Exception {
	int firstByte = 0;
	int secondByte = 0;
	// Holds the tag octet, the first length octet and at most four long-form length octets, all of
	// which are pushed back afterwards.
	int readTag[] = new int[6];
	int tempLength = 0;
	int tagCount = 0;

	firstByte = getOctet();
	readTag[tagCount++] = firstByte;
	secondByte = getOctet();
	readTag[tagCount++] = secondByte;
	if (secondByte == 0x80) { // indefinite
	    tempLength = -1;
	    if (this.forbidIndef == true) {
		throwASN1Exception("INDEF encoding occured");
	    }
	} else if ((secondByte & 0x80) != 0) {
	    // long form
	    tempLength = 0;
	    int lengthOctetCount = secondByte & 0x7f;
	    for (int i = 0; i < lengthOctetCount; i++) {
		readTag[tagCount] = getOctet();
		tempLength = ((tempLength << 8) | readTag[tagCount]);
		tagCount++;
	    }
	}else {
	    tempLength = secondByte;
	}
	// Pushed back in reverse so that the tag octet is the first one read again.
	for (int i = tagCount -1; i >= 0; i--) {
	    pushBack(readTag[i]);
	}
	return tempLength;
    }
    /**
     * Tells the decoder that next value will be decoded as a tag
     * specified by the parameter tag.
     *
     * @param tag The implicit tag expected for the next value.
     *
     * @exception ASN1Exception if an error occurs.
     */
    public void nextIsImplicit(int tag) throws ASN1Exception {
	this.implicitTag = tag;
    }
    /**
     * Returns whether next OPTIONAL component is absent or not.
     * If the returning result is <code>true</code> following
     * <code>decodeXXX()</code> MUST NOT be called.
     *
     * @param tag The tag of the OPTIONAL component, or 0 for ANY.
     *
     * @return <code>true</code> if there's no more data in current value
     * or the next value has a different tag, <code>false</code> otherwise.
     *
     * @exception ASN1Exception if an error occurs.
     */
    public boolean nextIsOptional(int tag) throws ASN1Exception {
	// The end of the current constructed value means the OPTIONAL component is absent; the check
	// does not pop or consume.
	if (!(this.currStack.empty()) && endOf(this.currStack.size(), false)) {
	    return true;
	}
	int firstByte = getOctet();
	if (tag == 0) { // ANY
	    pushBack(firstByte);
	    return false;
	}
	// SEQUENCE and SET are always constructed, so 16 and 17 are compared as 0x30 and 0x31.
	if ((tag == 16) || (tag == 17)) { // SEQUENCE or SET
	    tag |= 0x20;
	}
	if (firstByte == tag) {
	    pushBack(firstByte);
	    return false;
	}
	// The constructed form of the given tag also counts as present.
	if (firstByte == (tag | 0x20)) { // constructed
	    pushBack(firstByte);
	    return false;
	}
	/* else */
	pushBack(firstByte);
	return true;
    }
    /**
     * Returns whether next value is a DEFAULT component of SET
     * or NOT.
     *
     * @param tag The tag of the DEFAULT component.
     *
     * @return <code>true</code> if the next value has a different tag
     * or there's no more data in current value,
     * <code>false</code> otherwise.
     *
     * @exception ASN1Exception if an error occurs.
     */
    public boolean nextIsDefault(int tag) throws ASN1Exception {
	if (!(this.currStack.empty()) && endOf(this.currStack.size(), false)) {
	    return true;
	}
	int firstByte = getOctet();
	if ((tag == 16) || (tag == 17)) { // SEQUENCE or SET
	    tag |= 0x20;
	}
	if (firstByte == tag) {
	    pushBack(firstByte);
	    return false;
	}
	if (firstByte == (tag | 0x20)) { // constructed
	    pushBack(firstByte);
	    return false;
	}
	/* else */
	pushBack(firstByte);
	return true;
    }

    /**
     * Returns <code>true</code> if the next value must be decoded
     * with constructed decoding method, <code>false</code> when
     * the value must be decoded with primitive method.
     *
     * @return <code>true</code> the next tag specifies constructed value,
     * <code>false</code> otherwise.
     *
     * @exception ASN1Exception if an error occurs during this check
     */
    public boolean nextTagConstructed() throws ASN1Exception {

	int nextTag = peekNextTag();
	if ((nextTag & 0x20) != 0) {
	    return true;
	}
	return false;
    }
    /**
     * Changes current input stream to decode.
     *
     * @param ins A stream to read ASN.1 binary data.
     *
     * @return the given stream.
     */
    public InputStream setInputStream(InputStream ins) {
	InputStream prevIns = ins;
	/* Create PushBackInputStream */
	this.input = new PushbackInputStream(ins, 8);
	this.readOctets = 0;
	this.currStack.removeAllElements();
	this.implicitTag = 0;
	return prevIns;
    }
    /**
     * Specifies the size constraints for the following value.
     *
     * @param lower A lower limit of the value length.
     *
     * @param upper A upper limit of the value length.
     *
     * @exception ASN1Exception if the decoder does not allow to
     * constraint a size of value.
     */
    public void nextHasSizeConstraints(long lower, long upper) throws ASN1Exception {
    }
    /**
     * Specifies the alphabet constraint for the following value.
     *
     * @param alphabet A string contains the character set.
     *
     * @exception ASN1Exception if the decoder does not allow to
     * constraint a set of alphabet.
     */
    public void nextHasAlphabetConstraint(String alphabet) throws ASN1Exception {
    }
    protected void throwASN1Exception(Exception e) throws ASN1Exception{
	throw new ASN1Exception(e);
    }
    protected void throwASN1Exception(String errMes) throws ASN1Exception{
	throw new ASN1Exception(errMes);
    }
    protected void throwASN1Exception(Exception e, String errMes) throws ASN1Exception{
	throw new ASN1Exception(e, errMes);
    }
}
