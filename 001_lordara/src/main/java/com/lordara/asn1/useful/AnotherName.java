/*
 * Holds an otherName general name as an OID plus the raw encoding of its value. It reads and
 * writes the value inside an explicit [0] wrapper within a sequence. Only exact equality is
 * supported; any other comparison of two otherNames throws.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.util.ArrayComparator;
import com.lordara.util.Hex;

/**
 * otherName: SEQUENCE { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY }
 */
public class AnotherName implements GeneralNameInterface
{
	ASN1OID typeId;
	/**
	 * Raw encoded bytes of the inner value, as returned by decodeAnyAsByteArray and written back
	 * unchanged by encodeAny.
	 */
	byte[] value;

	AnotherName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public int getType() {
		return 0;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AnotherName))
			return false;
		AnotherName other = (AnotherName)o;
		return typeId.equals(other.typeId) && ArrayComparator.equals(value, other.value);
	}

	/**
	 * Hashes only typeId, which stays consistent with equals because equal names always share the
	 * OID.
	 */
	public int hashCode() {
		return typeId.hashCode();
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		// Returns -1 for null or another name type and 0 for an equal name; it throws for any
		// other otherName.
		if (inputName == null || inputName.getType() != 0)
			return -1;
		if (equals(inputName))
			return 0;
		throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for AnotherName");
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("subtreeDepth() not defined for AnotherName");
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn = typeId.get() + "=" + Hex.dumpHex(value);
		return prettyDump ? "OtherName: " + rtn : rtn;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		int seq = e.encodeSequence();
		e.encodeObjectIdentifier(typeId);
		int val = e.encodeExplicit(0xa0);
		e.encodeAny(value);
		e.endOf(val);
		e.endOf(seq);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		int seq = d.decodeSequence();
		typeId = d.decodeObjectIdentifier();
		int val = d.decodeExplicit(0xa0);
		value = d.decodeAnyAsByteArray();
		d.endOf(val);
		d.endOf(seq);
	}
}
