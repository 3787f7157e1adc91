package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

/**
 * X.509 AlgorithmIdentifier; the parameters are kept as DER.
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *   algorithm  OBJECT IDENTIFIER,
 *   parameters ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 * Without parameters a NULL is encoded, unless omitParameter(true) was called.
 */
public class AlgorithmID extends ASN1Object implements Cloneable
{
	public static final AlgorithmID HMACWithSHA1 = new AlgorithmID("1.2.840.113549.2.7");

	protected ASN1OID algorithm = new ASN1OID();
	protected byte[] parameter;
	protected boolean omit = false;

	public AlgorithmID()
	{
	}

	/**
	 * @param oidOrName dotted OID or a name of the OID dictionary.
	 */
	public AlgorithmID(String oidOrName)
	{
		setAlgorithm(oidOrName);
	}

	/**
	 * @param derParams DER encoded parameters, or null.
	 */
	public AlgorithmID(String oidOrName, byte[] derParams)
	{
		setAlgorithm(oidOrName);
		setParameter(derParams);
	}

	public void setAlgorithm(String oidOrName)
	{
		modified = true;
		algorithm = new ASN1OID(oidOrName);
	}

	public void setAlgorithm(ASN1OID oid)
	{
		modified = true;
		algorithm = (ASN1OID)oid.clone();
	}

	/** @return the dotted OID. */
	public String getAlg()
	{
		return algorithm.get();
	}

	/** @return the name of the OID dictionary (the JCA name), or the dotted OID. */
	public String getAlgName()
	{
		return algorithm.getName();
	}

	public boolean hasParameter()
	{
		return parameter != null;
	}

	public byte[] getParameter()
	{
		return parameter;
	}

	public void setParameter(byte[] derParams)
	{
		modified = true;
		parameter = derParams;
	}

	public void omitParameter(boolean omit)
	{
		modified = true;
		this.omit = omit;
	}

	public Object clone()
	{
		AlgorithmID a = new AlgorithmID();
		a.algorithm = (ASN1OID)algorithm.clone();
		a.parameter = (parameter == null) ? null : (byte[])parameter.clone();
		a.omit = omit;
		return a;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(algorithm);
		if (parameter != null)
			enc.encodeAny(parameter);
		else if (!omit)
			enc.encodeNull();
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		modified = true;
		int seq = dec.decodeSequence();
		algorithm = dec.decodeObjectIdentifier();
		parameter = null;
		omit = dec.nextIsOptional(0);
		if (!omit)
		{
			if (dec.peekNextTag() == 5)
				dec.decodeNull();
			else
				parameter = dec.decodeAnyAsByteArray();
		}
		dec.endOf(seq);
	}
}
