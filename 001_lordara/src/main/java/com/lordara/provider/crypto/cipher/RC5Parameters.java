/*
 * Holds an RC5ParameterSpec and maps it to and from a DER SEQUENCE of version, rounds, block size
 * in bits and an optional IV octet string. The encoder writes the fields in exactly the order the
 * decoder reads them, so a change to one side needs the same change on the other.
 */
package com.lordara.provider.crypto.cipher;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC5ParameterSpec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * RC5 parameters, RFC 2040: SEQUENCE { version INTEGER, rounds INTEGER,
 * blockSizeInBits INTEGER, iv OCTET STRING OPTIONAL }.
 */
public class RC5Parameters extends DESParameters
{
	protected RC5ParameterSpec spec;

	protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException
	{
		if (!(spec instanceof RC5ParameterSpec))
			throw new InvalidParameterSpecException("Not a RC5ParameterSpec");
		this.spec = (RC5ParameterSpec)spec;
	}

	protected void engineInit(byte[] encoded) throws IOException
	{
		try {
			BERDecoder decoder = new BERDecoder(encoded);
			int seq = decoder.decodeSequence();
			int version = decoder.decodeIntegerAsInt();
			int rounds = decoder.decodeIntegerAsInt();
			// The encoding carries the block size, which is two words long, so 64 decodes to a
			// 32-bit word size.
			int wordSize = decoder.decodeIntegerAsInt() / 2;
			/* 4 is the ASN.1 OCTET STRING tag of the optional iv */
			byte[] iv = decoder.nextIsOptional(4) ? null : decoder.decodeOctetString();
			decoder.endOf(seq);
			// The three-argument constructor is used when no IV was decoded.
			spec = iv == null ? new RC5ParameterSpec(version, rounds, wordSize)
				: new RC5ParameterSpec(version, rounds, wordSize, iv);
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException
	{
		// Accepts RC5ParameterSpec or any of its supertypes, such as AlgorithmParameterSpec.
		if (specClass.isAssignableFrom(RC5ParameterSpec.class))
			return spec;
		throw new InvalidParameterSpecException("Not a RC5ParameterSpec assignable spec");
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		try {
			DEREncoder encoder = new DEREncoder();
			int seq = encoder.encodeSequence();
			encoder.encodeInteger(spec.getVersion());
			encoder.encodeInteger(spec.getRounds());
			// A word size of 32 is written as a block size of 64. The IV is written only when the
			// spec has one.
			encoder.encodeInteger(spec.getWordSize() * 2);
			if (spec.getIV() != null)
				encoder.encodeOctetString(spec.getIV());
			encoder.endOf(seq);
			return encoder.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}
}
