/*
 * Represents a dNSName general name as an IA5 string and compares names as domains for
 * name-constraint checks, ignoring case.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class DNSName implements GeneralNameInterface
{
	String name;

	/**
	 * Names built from decoded input skip the public constructor, so its emptiness, dot and space
	 * checks are not applied to them.
	 */
	DNSName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public DNSName(String name) throws IllegalArgumentException
	{
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("DNSName may not be null or empty");
		if (name.startsWith(".") || name.endsWith(".") || name.indexOf("..") >= 0 || name.indexOf(' ') >= 0)
			throw new IllegalArgumentException("Invalid DNSName : " + name);
		this.name = name;
	}

	public int getType() {
		return 2;
	}

	public boolean equals(Object o)
	{
		return (o instanceof DNSName) && name.equalsIgnoreCase(((DNSName)o).name);
	}

	public int hashCode() {
		// Upper-cases before hashing so that names equal under equalsIgnoreCase hash alike.
		return name.toUpperCase().hashCode();
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		if (inputName == null || inputName.getType() != 2)
			return -1;

		String thisName = name.toLowerCase();
		String otherName = ((DNSName)inputName).name.toLowerCase();

		if (thisName.equals(otherName))
			return 0;
		if (otherName.endsWith("." + thisName))	// the other is a sub domain of this
			return 1;
		if (thisName.endsWith("." + otherName))	// this is a sub domain of the other
			return 2;
		return 3;
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		int depth = 1;
		for (int i = name.indexOf('.'); i >= 0; i = name.indexOf('.', i + 1))
			depth++;
		return depth;
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn = canonicalString ? name.toLowerCase() : name;
		return prettyDump ? "DNSName: " + rtn : rtn;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		e.encodeIA5String(name);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		name = d.decodeIA5String();
	}
}
