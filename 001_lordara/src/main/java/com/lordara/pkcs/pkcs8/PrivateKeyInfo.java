package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.PrivateKey;

/**
 * PKCS#8 PrivateKeyInfo.
 * <pre>
 * PrivateKeyInfo ::= SEQUENCE {
 *   version             INTEGER,
 *   privateKeyAlgorithm AlgorithmIdentifier,
 *   privateKey          OCTET STRING,
 *   attributes      [0] IMPLICIT Attributes OPTIONAL }
 * </pre>
 * Attributes are skipped on decoding.
 */
public class PrivateKeyInfo extends ASN1Object
{
	private AlgorithmID algorithm = new AlgorithmID();
	private byte[] privateKey;

	public PrivateKeyInfo()
	{
	}

	public PrivateKeyInfo(byte[] der) throws ASN1Exception
	{
		decode(new DERDecoder(der));
		encoded = (byte[])der.clone();
		modified = false;
	}

	public PrivateKeyInfo(PrivateKey key) throws ASN1Exception
	{
		this(key.getEncoded());
	}

	/** @return the dotted OID of the key algorithm. */
	public String getAlgorithm()
	{
		return algorithm.getAlg();
	}

	/** @return the DER encoded algorithm parameters, or null. */
	public byte[] getParameters()
	{
		return algorithm.getParameter();
	}

	public byte[] getPrivateKey()
	{
		return privateKey;
	}

	public void setPrivateKey(byte[] key)
	{
		modified = true;
		privateKey = key;
	}

	public void setPrivateKeyAlgorithm(AlgorithmID aid)
	{
		modified = true;
		algorithm = aid;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeInteger(0);
		algorithm.encode(enc);
		enc.encodeOctetString(privateKey);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		modified = true;
		int seq = dec.decodeSequence();
		dec.decodeIntegerAsInt();
		algorithm = new AlgorithmID();
		algorithm.decode(dec);
		privateKey = dec.decodeOctetString();
		if (!dec.endOf(seq))
		{
			dec.skipNextTag();
			dec.endOf(seq);
		}
	}
}
