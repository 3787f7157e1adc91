/*
 * Holds an X.400 address general name as raw encoded bytes without parsing them. decode() captures
 * the element as a byte array and encode() writes those bytes back unchanged, so the content
 * round-trips as-is. Equality compares the bytes, while name-constraint operations are refused
 * with UnsupportedOperationException.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.util.ArrayComparator;
import com.lordara.util.Hex;

public class X400Address implements GeneralNameInterface
{
	byte[] name;
	
	/**
	 * Leaves name null until decode() or another constructor sets it.
	 */
	public X400Address() {}

	X400Address(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public X400Address(byte[] der) throws ASN1Exception
	{
		// Stores the given array reference without checking its content.
		name = der;
	}

	public int getType() {
		return 3;
	}
	
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		
		if (!(o instanceof X400Address))
			return false;
		
		X400Address other = (X400Address)o;
		
		// Two addresses are equal when their byte arrays compare equal through ArrayComparator.
		return ArrayComparator.equals(name,other.name);

	}
	
	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		// Null or a different name type gives -1; the same type throws instead of returning a
		// result.
		if (inputName == null)
			return -1;
		else if (inputName.getType() != 3)
			return -1;
		else
		{
			throw new UnsupportedOperationException("Narrowing, widening" +
				" and matching are not supported for X400Address");

		}

	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("subtreeDepth() not defined " +
			"for X400Address");
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString) {
		return toString(canonicalString, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn;

		// Both forms are the same hex dump of the stored bytes; canonicalString has no effect.
		rtn = Hex.prettyDump(name, 48, ' ');

		if (prettyDump)
			rtn = "X400Address: " + rtn;

		return rtn;
	}
	
	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		e.encodeAny(name);
	}
	
	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		name = d.decodeAnyAsByteArray();
	}

}
