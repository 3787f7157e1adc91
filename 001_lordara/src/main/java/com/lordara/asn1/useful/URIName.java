/*
 * Represents a uniformResourceIdentifier general name. parseName keeps the full string for
 * equality and encoding, plus a host for name-constraint comparison. That comparison ignores case
 * and treats a leading dot as a whole domain.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * uniformResourceIdentifier. As a name constraint it is a host ("example.com")
 * or a domain (".example.com"), compared with the host of the URI.
 */
public class URIName implements GeneralNameInterface
{
	String name;
	String host;

	URIName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public URIName(String name) throws IllegalArgumentException
	{
		parseName(name);
	}

	private void parseName(String name) throws IllegalArgumentException
	{
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("URIName may not be null or empty");
		try
		{
			// A string without a scheme and authority, such as "example.com" or ".example.com",
			// yields a null host, and the whole string is then used as the host.
			host = new URI(name).getHost();
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException("Invalid URIName : " + name);
		}
		if (host == null)
			host = name;	// a host or domain constraint
		this.name = name;
	}

	public int getType() {
		return 6;
	}

	public boolean equals(Object o)
	{
		return (o instanceof URIName) && name.equals(((URIName)o).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		if (inputName == null || inputName.getType() != 6)
			return -1;

		String thisHost = host.toLowerCase();
		String otherHost = ((URIName)inputName).host.toLowerCase();
		boolean thisDomain = thisHost.startsWith(".");
		boolean otherDomain = otherHost.startsWith(".");

		if (thisHost.equals(otherHost))
			return 0;
		if (thisDomain && otherHost.endsWith(thisHost))	// the other lies within this domain
			return 1;
		if (otherDomain && thisHost.endsWith(otherHost))	// this lies within the other domain
			return 2;
		return 3;
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		// Strips the leading dot and counts labels through DNSName, so ".example.com" gives 2. A
		// host that the DNSName constructor rejects throws IllegalArgumentException.
		return new DNSName(host.startsWith(".") ? host.substring(1) : host).subtreeDepth();
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		return prettyDump ? "URIName: " + name : name;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		e.encodeIA5String(name);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		try
		{
			parseName(d.decodeIA5String());
		}
		catch (IllegalArgumentException e)
		{
			// Rethrows parse failures as ASN1Exception, the only checked exception decode
			// declares.
			throw new ASN1Exception(e, e.getMessage());
		}
	}
}
