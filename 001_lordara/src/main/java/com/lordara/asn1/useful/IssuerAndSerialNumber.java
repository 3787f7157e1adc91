/*
 * Pairs an issuer Name with a serial number and encodes them as a sequence in that order. Equality
 * and hashing combine both fields.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.math.BigInteger;

/**
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *   issuer       Name,
 *   serialNumber INTEGER }
 * </pre>
 */
public class IssuerAndSerialNumber extends ASN1Object
{
	protected Name issuer = new Name();
	/**
	 * Starts at zero so that serial is never null on a fresh instance.
	 */
	protected BigInteger serial = BigInteger.ZERO;

	public IssuerAndSerialNumber()
	{
	}

	public void set(String issuerDN, BigInteger serial)
	{
		// Marks the object modified, then replaces both fields; the issuer DN string is parsed by
		// the Name constructor.
		modified = true;
		this.issuer = new Name(issuerDN);
		this.serial = serial;
	}

	public Name getName()
	{
		return issuer;
	}

	public BigInteger getSerialNumber()
	{
		return serial;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof IssuerAndSerialNumber))
			return false;
		IssuerAndSerialNumber other = (IssuerAndSerialNumber)o;
		return serial.equals(other.serial) && issuer.equals(other.issuer);
	}

	public int hashCode()
	{
		return issuer.hashCode() ^ serial.hashCode();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		issuer.encode(enc);
		enc.encodeInteger(serial);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		modified = true;
		int seq = dec.decodeSequence();
		// A fresh Name is decoded into, so a Name handed out earlier by getName is left unchanged.
		issuer = new Name();
		issuer.decode(dec);
		serial = dec.decodeInteger();
		dec.endOf(seq);
	}
}
