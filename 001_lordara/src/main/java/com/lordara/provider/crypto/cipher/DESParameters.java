/*
 * Holds the IV of the DES modes and converts it between an IvParameterSpec and a DER OCTET STRING.
 * Encoded input is read with a BER decoder, and the format argument of both format overloads is
 * ignored.
 */
package com.lordara.provider.crypto.cipher;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * Parameters of DES in CBC/OFB/CFB: the IV, encoded as an ASN.1 OCTET STRING.
 */
public class DESParameters extends AlgorithmParametersSpi
{
	protected byte[] initialVector;

	protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException
	{
		// Any other spec type is refused, so initialVector is set only from an IV spec or from an
		// encoding.
		if (!(spec instanceof IvParameterSpec))
			throw new InvalidParameterSpecException("Not an IvParameterSpec");
		initialVector = ((IvParameterSpec)spec).getIV();
	}

	protected void engineInit(byte[] encoded) throws IOException
	{
		try {
			initialVector = new BERDecoder(encoded).decodeOctetString();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected void engineInit(byte[] encoded, String format) throws IOException
	{
		engineInit(encoded);
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException
	{
		// A request for IvParameterSpec or a supertype such as AlgorithmParameterSpec gets a new
		// spec built from the IV.
		if (specClass.isAssignableFrom(IvParameterSpec.class))
			return new IvParameterSpec(initialVector);
		throw new InvalidParameterSpecException("Not an IvParameterSpec assignable spec");
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		try {
			DEREncoder encoder = new DEREncoder();
			// The IV is written as a lone OCTET STRING, the same shape engineInit(byte[]) reads.
			encoder.encodeOctetString(initialVector);
			return encoder.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return engineGetEncoded();
	}

	protected String engineToString()
	{
		return "Lordara " + getClass().getName() + " (ASN.1 Encoding)";
	}
}
