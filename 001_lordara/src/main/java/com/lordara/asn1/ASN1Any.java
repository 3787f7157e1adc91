package com.lordara.asn1;

import com.lordara.util.ArrayComparator;

import java.io.Serializable;

/** This class provides to specify ASN1.Any type.
 * ANY type is for the ASN1 which cannot recognize at compile time.
 * The value is kept as DER encoded bytes. User should be sure about the type of value.
 * getValueAsString returns the value as a string if it is one of the supported string types.
 * Otherwise user should check the type of value using getDecoder.
 */

public class ASN1Any implements Serializable {
    private byte[] _value = null;

    /**
     * Create an empty ASN1Any.
     */
    public ASN1Any() {}

    /**
     * Create an ASN1Any with the specified value.
     * @param value of the ASN1Any.
     */
    public ASN1Any(byte[] value) {
	this._value = value;
    }

    public boolean equals(Object obj) {
	if (obj instanceof ASN1Any)
	    return ArrayComparator.equals(_value, ((ASN1Any)obj).getValue());
	else if (obj instanceof byte[])
	    return ArrayComparator.equals(_value, (byte[])obj);

        return false;
    }

    /**
     * Set the value of this
     * @param value content of ASN.
     */
    public void setValue(byte[] value) {
	this._value = value;
    }

    /**
     * Set the value of this
     * @param obj ASN1 Type
     */
    public void setValue(ASN1Type obj) throws ASN1Exception {
	DEREncoder encoder = new DEREncoder();
	obj.encode(encoder);
	_value = encoder.toByteArray();
    }

    /**
     * Return the value of this
     * @return value content of this ASN.
     */
    public byte[] getValue() {
	return this._value;
    }

    /**
     * Return the value as string of this
     * @return string value content of this ASN, or null if there is no value.
     * @exception com.lordara.asn1.ASN1Exception
     */
    public String getValueAsString() throws ASN1Exception {
	ASN1Decoder decoder = getDecoder();
	if (decoder == null)
	    return null;
	return decodeAsString(decoder);
    }

    /**
     * Set the value of this as String.
     * The string type is chosen from the content of the string.
     * @param strValue content of this ASN.
     */
    public void setString(String strValue) throws ASN1Exception {
	setString(strValue, -1);
    }

    /**
     * Set the value of this as String.
     * @param dString content of this ASN.
     * @param stringTag targeting string tag. If less than or equal to 0, it is chosen from the content.
     */
    public void setString(String dString, int stringTag) throws ASN1Exception {
	DEREncoder encoder = new DEREncoder();
	encodeAsString(encoder, dString, stringTag);
	_value = encoder.toByteArray();
	encoder.finish();
    }

    /**
     * Return the ASN1Decoder.
     * @return ASN1Decoder of this ASN, or null if there is no value.
     */
    public ASN1Decoder getDecoder() {
	DERDecoder derDecoder = null;
	if (_value != null)
	    derDecoder = new DERDecoder(_value);
	return derDecoder;
    }

    /**
     * decodeAsString return the value of ASN.
     * Used by getValueAsString method.
     * @return value content of this .
     */
    public static String decodeAsString(ASN1Decoder decoder)
	throws ASN1Exception {
	return decodeAsString(decoder, new int[1]);
    }

    /**
     * decodeAsString return the value of ASN.
     * This method provide tag of string value.
     * @param decoder ASN1Decoder
     * @param tagHolder[0] tag value store array.
     * @return value content of this .
     */
    public static String decodeAsString(ASN1Decoder decoder, int tagHolder[])
	throws ASN1Exception {
	String ret = null;
	int tag = 0;
	tag = decoder.peekNextTag();
	switch (tag) {
	case ASN1Tag.UTF8STRING       :
	    ret = decoder.decodeUTF8String();
	    break;
	case ASN1Tag.NUMERICSTRING    :
	    ret = decoder.decodeNumericString();
	    break;
	case ASN1Tag.PRINTABLESTRING  :
	    ret = decoder.decodePrintableString();
	    break;
	case ASN1Tag.T61STRING        :
	    ret = decoder.decodeT61String();
	    break;
	case ASN1Tag.IA5STRING        :
	    ret = decoder.decodeIA5String();
	    break;
	case ASN1Tag.VISIBLESTRING    :
	    ret = decoder.decodeVisibleString();
	    break;
	case ASN1Tag.BMPSTRING        :
	    ret = decoder.decodeBMPString();
	    break;
	default :
	    throw new ASN1Exception("Unsupported String Type : " + tag);
	}
	tagHolder[0] = tag;
	return ret;
    }

    /** Return the encoded data */
    public byte[] getEncoded() {
	return _value;
    }

    public void fixTag(int newTag) {
	if (newTag == ASN1Tag.SEQUENCE || newTag == ASN1Tag.SET)
	    newTag |= ASN1Tag.TAG_CONSTRUCTED;
	// SEQUENCE and SET always carry the constructed bit.
	_value[0] = (byte)newTag;
    }

    /**
     * encode the String to target ASN.
     * @param encoder ASN1Encoder .
     * @param strValue String for encoding with tag determined by this method.
     *        Usually useful when we make DirectoryString.
     */
    public static void encodeAsString(ASN1Encoder encoder, String strValue)
	throws ASN1Exception {
	encodeAsString(encoder, strValue, -1);
    }

    /**
     * encode the String to target ASN.
     * Unsupported tags encode nothing.
     * @param encoder ASN1Encoder .
     * @param string String for encoding.
     * @param tag expected tag for this strings. If tag less than or equal to 0, tag will be
     *        determined by string's content.
     */
    public static void encodeAsString(ASN1Encoder encoder, String string,
				      int tag)
	throws ASN1Exception {
	int type;

	if (tag <= 0)
	    type = ASN1StringFactory.identifyStringTag(string);
	else
	    type = tag;
	switch (type) {
	case ASN1Tag.UTF8STRING       :
	    encoder.encodeUTF8String(string);
	    break;
	case ASN1Tag.NUMERICSTRING    :
	    encoder.encodeNumericString(string);
	    break;
	case ASN1Tag.PRINTABLESTRING  :
	    encoder.encodePrintableString(string);
	    break;
	case ASN1Tag.T61STRING        :
	    encoder.encodeT61String(string);
	    break;
	case ASN1Tag.IA5STRING        :
	    encoder.encodeIA5String(string);
	    break;
	case ASN1Tag.VISIBLESTRING    :
	    encoder.encodeVisibleString(string);
	    break;
	case ASN1Tag.BMPSTRING        :
	    encoder.encodeBMPString(string);
	    break;
	default :
	    break;
	}
    }
}
