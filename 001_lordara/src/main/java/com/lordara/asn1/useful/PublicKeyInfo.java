package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.util.Hex;
import com.lordara.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Defines ASN.1 PublicKeyInfo that is used in CRMF and PKCS#10.<br>
 * <code><pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *   algorithm AlgorithmIdentifier,
 *   publicKey BIT STRING
 * }
 * </pre></code>
 */
public class PublicKeyInfo extends ASN1Object implements PublicKey
{
    protected AlgorithmID algId;
    protected ASN1BitString pkey;

    /**
     * Constructs a new instance. Use the get and set methods to
     * get values.
     */
    public PublicKeyInfo()
    {
	algId = new AlgorithmID();
	pkey = new ASN1BitString();
	modified = false;
	encoded = null;
    }

    /**
     * Constructs a new instance using DER/BER encoded byte stream.
     * @param		decoded 		DER/BER encoded byte stream.
     * @exception	ASN1Exception		Decoding failres.
     */
    public PublicKeyInfo(byte[] decoded) throws ASN1Exception
    {
	this();

	decode(new DERDecoder(decoded));
	encoded = (byte[]) decoded.clone();
	modified = false;
    }

    /**
     * Constructs a new instance using a public key. Uses algorithm
     * name of key to set algorithm identifier.
     * @param   key PublicKey object.
     * @exception InvalidKeyException Exception when unsupported
     * algorithm or format is requested.
     */
    public PublicKeyInfo(PublicKey key) throws InvalidKeyException
    {
	this();

	algId.setAlgorithm(key.getAlgorithm());
	setPublicKey(key);
    }

    /**
     * Gets algorithm parameter as a byte array. null will be
     * returned when the parameter is not set.
     *
     * @return	byte encoded ASN parameter
     */
    public byte[] getAlgParameter()
    {
	byte[] param = null;

	if (algId.hasParameter())
	    param = algId.getParameter();

	return param;
    }
    
    /**
     * Sets algorithm parameter.
     */
    public void setAlgParameter(byte[] value)
    {
	modified = true;
	algId.setParameter(value);
    }

    /**
     * Gets algorithm name.
     */
    public String getAlgName()
    {
	return algId.getAlgName();
    }

    /**
     * Gets algorithm OID 
     */
    public String getAlg()
    {
	return algId.getAlg();
    }

    /**
     * Gets the public key as a byte array.
     */
    public byte[] getPublicKeyAsByteArray()
    {
	return pkey.getAsByteArray();
    }

    /**
     * Gets a key identifier computed as the SHA-1 hash of the
     * public key bits.
     */
    public byte[] getPublicKeyAsIdentifier()
    {
	return getPublicKeyAsIdentifier("SHA1");
    }

    /**
     * Gets a key identifier computed as the hash of the public key bits
     * using the given message digest algorithm. Returns null on failure.
     */
    public byte[] getPublicKeyAsIdentifier(String md)
    {
	try
	{
	    MessageDigest digest = MessageDigest.getInstance(md);
	    return digest.digest(getPublicKeyAsByteArray());
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    /**
     * Sets AlgorithmID.
     */
    public void setAlgorithm(AlgorithmID key)
    {
	modified = true;
	algId = (AlgorithmID) key.clone();
    }

    /**
     * Sets algorithm name.
     */
    public void setAlgName(String value)
    {
	modified = true;
	algId.setAlgorithm(value);
    }

    /**
     * Sets algorithm OID represented by ASN1OID.
     */
    public void setAlgName(ASN1OID value)
    {
	modified = true;
	algId.setAlgorithm(value);
    }

    /**
     * Sets public key encoded as a byte array.
     *
     * @param	pubkey public key raw stream. (should be DER encoded)
     */
    public void setPublicKey(byte[] pubkey)
    {
	modified = true;
	pkey.setByteArray(pubkey);
    }

    /**
     * Sets public key. Only X.509 format is supported.
     */
    public void setPublicKey(PublicKey pubkey) throws InvalidKeyException
    {
	String format = pubkey.getFormat();

	if ("X.509".equals(format) || "X509".equals(format))
	{
	    try
	    {
		byte[] encoded = pubkey.getEncoded();
		decode(new DERDecoder(encoded));
		this.encoded = encoded;
		modified = false;
	    }
	    catch (Exception e)
	    {
		throw new InvalidKeyException(e.toString());
	    }
	}
	else
	    throw new InvalidKeyException("Format " + pubkey.getFormat() +
					  " is not supported");
    }

    /**
     * Gets public key. Only X.509 format is supported.
     *
     * @return	public key if the algorithm and format of the public key
     *			is supported. Otherwise this object itself is returned,
     *			or null if it cannot be encoded.
     */
    public PublicKey getPublicKey()
    {
	try
	{
	    byte[] x509pubkey;

	    x509pubkey = getEncoded();

	    if (x509pubkey == null)
		return null;

	    KeyFactory keyFactory = KeyFactory.getInstance(algId.getAlgName());

	    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509pubkey);

	    return keyFactory.generatePublic(keySpec);
	}
	catch (Exception e)
	{
	    // if an exception occurred, return itself
	    return this;
	}
    }

    /**
     * Decodes ASN.1/DER encoded binary. The supplied decoder should
     * point the beginning of an ASN.1 object from PublicKeyInfo.
     *
     * @param dec 	ASN/DER decoder
     * @exception 	ASN1Exception Decoding failres.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	int package1;

	package1 = dec.decodeSequence();
	algId.decode(dec);
	pkey = dec.decodeBitString();
	dec.endOf(package1);
    }

    /* (non-Javadoc)
     * @see java.security.Key#getFormat()
     */
    public String getFormat()
    {
	// only support X.509, which means X509EncodedKeySpec can be used
	return "X.509";
    }

    /* (non-Javadoc)
     * @see java.security.Key#getAlgorithm()
     */
    public String getAlgorithm()
    {
	return algId.getAlgName();
    }

    /* (non-Javadoc)
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
	try
	{
	    return super.getEncoded();
	}
	catch (ASN1Exception e)
	{
	    return null;
	}
    }

    /**
     * Encodes the content of PublicKeyInfo. Before a call to encode, be sure that
     * algorithm and publickey are set.
     *
     * @param enc	ASN.1 encoder object
     * @exception	ASN1Exception ASN.1 encoding exception
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	int package1;

	package1 = enc.encodeSequence();
	algId.encode(enc);
	enc.encodeBitString(pkey);
	enc.endOf(package1);
    }

    public void toString(StringBuffer sbuf, int indent)
    {
	StringUtil.indent(sbuf, indent);

	sbuf.append("Public Key : ").append(algId.getAlgName()).append('\n');
	sbuf.append(Hex.prettyDump(pkey.getAsByteArray(), 8 * 6, ' ', indent + 1)
		    ).append('\n');
    }

    public String toString()
    {
	StringBuffer sbuf = new StringBuffer(80);

	toString(sbuf, 0);

	return new String(sbuf);
    }
}
