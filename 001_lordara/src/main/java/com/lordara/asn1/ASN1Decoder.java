/*
 * Declares the decoding half of the ASN.1 layer. Each primitive method reads the next value and
 * returns it as a Java value. decodeSequence, decodeSet, their OF forms and decodeExplicit open a
 * constructed value and return an int cue. Callers such as AlgorithmID and AnotherName read the
 * fields in schema order, then hand each cue to endOf, closing the innermost value first.
 * nextIsOptional is asked before a field that may be absent.
 */
package com.lordara.asn1;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

/**
 * Decoder of ASN.1 values.
 * @see BERDecoder
 */
public abstract class ASN1Decoder
{
	public abstract boolean decodeBoolean() throws ASN1Exception;
	public abstract BigInteger decodeInteger() throws ASN1Exception;
	public abstract int decodeIntegerAsInt() throws ASN1Exception;
	public abstract long decodeIntegerAsLong() throws ASN1Exception;
	public abstract int decodeEnumeration() throws ASN1Exception;
	public abstract void decodeNull() throws ASN1Exception;
	public abstract Date decodeUTCTime() throws ASN1Exception;
	public abstract Date decodeGeneralizedTime() throws ASN1Exception;
	public abstract ASN1OID decodeObjectIdentifier() throws ASN1Exception;
	public abstract String decodePrintableString() throws ASN1Exception;
	public abstract String decodeVisibleString() throws ASN1Exception;
	public abstract String decodeT61String() throws ASN1Exception;
	public abstract String decodeIA5String() throws ASN1Exception;
	public abstract String decodeNumericString() throws ASN1Exception;
	public abstract String decodeBMPString() throws ASN1Exception;
	public abstract String decodeUTF8String() throws ASN1Exception;
	public abstract int decodeChoice(int[] tags) throws ASN1Exception;
	public abstract ASN1Any decodeAny() throws ASN1Exception;
	public abstract byte[] decodeAnyAsByteArray() throws ASN1Exception;
	public abstract byte[] decodeOctetString() throws ASN1Exception;
	public abstract ASN1BitString decodeBitString() throws ASN1Exception;
	public abstract int decodeExplicit(int tag) throws ASN1Exception;
	/**
	 * Keep the returned cue and pass it to endOf after the last field; IssuerAndSerialNumber reads
	 * the issuer and the serial between the two calls.
	 */
	public abstract int decodeSequence() throws ASN1Exception;
	public abstract int decodeSet() throws ASN1Exception;
	public abstract int decodeSequenceOf() throws ASN1Exception;
	public abstract int decodeSetOf() throws ASN1Exception;
	public abstract boolean endOf(int cue) throws ASN1Exception;
	public abstract void skipNextTag() throws ASN1Exception;
	public abstract int peekNextTag() throws ASN1Exception;
	public abstract void nextIsImplicit(int tag) throws ASN1Exception;
	/**
	 * A true result means the tagged field is absent. EDIPartyName then leaves nameAssigner null
	 * and goes straight to [1], and AlgorithmID treats it as omitted parameters.
	 */
	public abstract boolean nextIsOptional(int tag) throws ASN1Exception;
	public abstract boolean nextIsDefault(int tag) throws ASN1Exception;
	public abstract boolean nextTagConstructed() throws ASN1Exception;
	public abstract InputStream setInputStream(InputStream ins);
	public abstract void nextHasSizeConstraints(long lower, long upper) throws ASN1Exception;
	public abstract void nextHasAlphabetConstraint(String alphabet) throws ASN1Exception;
	public abstract void allowIndefiniteLength(boolean allow);
	public abstract boolean IndefiniteLengthAllowed();
}
