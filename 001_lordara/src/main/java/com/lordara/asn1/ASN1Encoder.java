/*
 * Declares the encoding half of the ASN.1 layer, mirroring ASN1Decoder. Primitive values are
 * written by one call each, and constructed values are opened by the methods that return a cue. A
 * type's encode method opens its sequence, writes the fields in schema order and closes each cue
 * innermost first. AnotherName does this with its [0] wrapper inside the sequence.
 */
package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * Encoder of ASN.1 values. Constructed values return a cue that is handed to endOf().
 * @see BaseBEREncoder
 */
public abstract class ASN1Encoder
{
	public abstract void encodeBoolean(boolean b) throws ASN1Exception;
	public abstract void encodeInteger(int n) throws ASN1Exception;
	public abstract void encodeInteger(long n) throws ASN1Exception;
	public abstract void encodeInteger(BigInteger n) throws ASN1Exception;
	public abstract void encodeNull() throws ASN1Exception;
	public abstract void encodeEnumeration(int n) throws ASN1Exception;
	public abstract void encodeUTCTime(Date time) throws ASN1Exception;
	public abstract void encodeGeneralizedTime(Date time) throws ASN1Exception;
	public abstract void encodeObjectIdentifier(String oid) throws ASN1Exception;
	public abstract void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception;
	public abstract void encodeOctetString(byte[] data, int start, int length) throws ASN1Exception;
	public abstract void encodeBitString(ASN1BitString bs) throws ASN1Exception;
	public abstract void encodePrintableString(String value) throws ASN1Exception;
	public abstract void encodeVisibleString(String value) throws ASN1Exception;
	public abstract void encodeT61String(String value) throws ASN1Exception;
	public abstract void encodeIA5String(String value) throws ASN1Exception;
	public abstract void encodeNumericString(String value) throws ASN1Exception;
	public abstract void encodeBMPString(String value) throws ASN1Exception;
	public abstract void encodeUTF8String(String value) throws ASN1Exception;
	/**
	 * The bytes are already a complete encoding. AnotherName and AlgorithmID pass their stored raw
	 * value back through here unchanged.
	 */
	public abstract void encodeAny(byte[] data) throws ASN1Exception;
	public abstract void encodeAny(ASN1Any any) throws ASN1Exception;
	public abstract void encodeAny(byte[] data, int start, int length) throws ASN1Exception;
	public abstract void encodeChoice(int which, int[] taglist) throws ASN1Exception;
	public abstract void nextIsImplicit(int tag) throws ASN1Exception;
	public abstract boolean encodeDefault() throws ASN1Exception;
	public abstract void nextHasSizeConstraints(long lower, long upper) throws ASN1Exception;
	public abstract void nextHasAlphabetConstraint(String alphabet) throws ASN1Exception;

	/**
	 * Callers pass the whole identifier octet, for example 0xa0 for context-specific constructed
	 * [0] and 0xa1 for [1].
	 */
	public abstract int encodeExplicit(int tag) throws ASN1Exception;
	public abstract int encodeExplicit(int tag, boolean flag) throws ASN1Exception;
	public abstract int encodeSequence() throws ASN1Exception;
	public abstract int encodeSequence(boolean flag) throws ASN1Exception;
	public abstract int encodeSet() throws ASN1Exception;
	public abstract int encodeSet(boolean flag) throws ASN1Exception;
	public abstract int encodeSequenceOf() throws ASN1Exception;
	public abstract int encodeSequenceOf(boolean flag) throws ASN1Exception;
	public abstract int encodeSetOf() throws ASN1Exception;
	public abstract int encodeSetOf(boolean flag) throws ASN1Exception;
	public abstract int encodeConstructedString(int tag) throws ASN1Exception;
	/**
	 * Cues close in reverse order of opening: AnotherName ends its explicit [0] value before the
	 * enclosing sequence.
	 */
	public abstract void endOf(int cue) throws ASN1Exception;
	public abstract void finish() throws ASN1Exception;

	/**
	 * Covers the whole array by delegating with start 0 and length data.length. A null array
	 * throws NullPointerException here, before anything is encoded.
	 */
	public void encodeOctetString(byte[] data) throws ASN1Exception
	{
		encodeOctetString(data, 0, data.length);
	}
}
