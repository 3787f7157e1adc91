package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * This class represents the ASN.1 encoding of a private key, encoded
 * according to the ASN.1 type PrivateKeyInfo.
 * Automatically identify key algorithm from the encoded key.
 * <p>
 * The ASN.1 syntax for private keys is <BR>
 *   <PRE>
 *   PrivateKeyInfo ::= SEQUENCE {
 *     version Version,
 *     privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
 *     privateKey PrivateKey,
 *     attributes [0] IMPLICIT Attributes OPTIONAL
 *   }
 *
 *   Version ::= INTEGER
 *   PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
 *   PrivateKey ::= OCTET STRING
 *   Attributes ::= SET OF Attribute
 * </PRE>
 * <BR>
 * <p>In a key, PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier identifies
 * the private-key algorithm and optionally contains parameters associated with
 * the key pair.
 * AlgorithmIdentifier::= SEQUENCE {
 *   algorithm  OBJECT IDENTIFIER,
 *   parameters ANY DEFINED BY algorithm OPTIONAL }
 */
public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {
	/*
	 * Algorithm OID, and algorithm name
	 */
	private String algId;
	private String algName;

	private AlgorithmID aid = new AlgorithmID();


	/**
	 * Creates a new PKCS8EncodedKeySpec with the given
	 * encoded key.
	 * This public constructor takes as input a byte field that contains
	 * a DER-encoded PrivateKeyInfo, according to ASN.1 type PrivateKeyInfo.
	 * @param encodedKey the key, which is assumed to be in PKCS#8 format
	 * @exception InvalidKeyException If the key is not a valid key.
	 */
	public EnhancedPKCS8EncodedKeySpec(byte[] encodedKey)
		throws InvalidKeyException
	{
		super(encodedKey);

		try {
			BERDecoder decoder = new DERDecoder(encodedKey);
			int seqEnd = decoder.decodeSequence();
			decoder.skipNextTag();			// skip pvk version
			aid.decode(decoder);
			decoder.skipNextTag();			// skip private key
			decoder.endOf(seqEnd);
		} catch (ASN1Exception e) {
			e.printStackTrace();
			throw new InvalidKeyException("Invalid PKCS#8 Key");
		}

		algId = aid.getAlg();
		algName = aid.getAlgName();
	}

  /**
   * Get key algorithm OID.
   */
	public String getKeyAlg() {
		return algId;
	}

	/**
	 *  Get key algorithm name.
	 */
	public String getKeyAlgName() {
		return algName;
	}

	/**
	 * Get key algorithm ID.
	 */
	public AlgorithmID getAlgorithmID() {
		return (AlgorithmID)aid.clone();
	}

	/**
	 * Get KeyFactory for key algorithm.
	 */
	public KeyFactory getKeyFactory() 
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		if (algName == null)
			throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");

		return KeyFactory.getInstance(algName);
	}

	/**
	 * Get KeyFactory for key algorithm.
	 * @param  provider provider name
	 * @exception NoSuchAlgorithmException  if the asymmetric algorithm is not available from the provider
	 * @exception NoSuchProviderException if the provider is not available
	 */
	public KeyFactory getKeyFactory(String provider) 
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		if (algName == null)
			throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
		return
			KeyFactory.getInstance(algName, provider);
	}
}
