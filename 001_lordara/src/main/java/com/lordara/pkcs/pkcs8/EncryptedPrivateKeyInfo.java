/*
 * Encrypts a DER PrivateKeyInfo under a password, decrypts it back into a PrivateKey, and reads
 * and writes the EncryptedPrivateKeyInfo structure. Both directions build their Cipher in
 * getCipher from the stored encryptionAlgorithm and the password. The algorithm must therefore be
 * set, by the encrypting constructor or by decode, before decrypt is called. Ciphers, parameters
 * and factories are all requested from the provider named Lordara.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.EnhancedPBEParameterSpec;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PKCS#8 EncryptedPrivateKeyInfo, encrypted with a password based cipher
 * of the Lordara provider (PKCS#5 v1.5, PKCS#12, PBES2 or SEED PBE).
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *   encryptionAlgorithm AlgorithmIdentifier,
 *   encryptedData       OCTET STRING }
 * </pre>
 */
public class EncryptedPrivateKeyInfo extends ASN1Object
{
	private AlgorithmID encryptionAlgorithm = new AlgorithmID();
	private byte[] encryptedData;

	public EncryptedPrivateKeyInfo()
	{
	}

	public EncryptedPrivateKeyInfo(byte[] der) throws ASN1Exception
	{
		decode(new DERDecoder(der));
	}

	/**
	 * Encrypts a PrivateKeyInfo with a password.
	 * @param encAlg the PBE algorithm with its parameters (PBEParameter or PBES2-params).
	 */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo pki, PBEKeySpec password, AlgorithmID encAlg)
		throws GeneralSecurityException, ASN1Exception
	{
		// A clone is kept so that getCipher reads the algorithm held by this object and not the
		// caller's object.
		encryptionAlgorithm = (AlgorithmID)encAlg.clone();
		encryptedData = getCipher(Cipher.ENCRYPT_MODE, password).doFinal(pki.getEncoded());
	}

	/**
	 * Decrypts the private key and makes it through the key factory of its algorithm.
	 */
	public PrivateKey decrypt(PBEKeySpec password) throws GeneralSecurityException
	{
		byte[] der = getCipher(Cipher.DECRYPT_MODE, password).doFinal(encryptedData);
		EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(der);
		// The decrypted DER chooses the key factory, so the type of the returned key follows the
		// algorithm inside the PrivateKeyInfo.
		return spec.getKeyFactory("Lordara").generatePrivate(spec);
	}

	private Cipher getCipher(int mode, PBEKeySpec password) throws GeneralSecurityException
	{
		String algName = encryptionAlgorithm.getAlgName();
		Cipher cipher = Cipher.getInstance(algName, "Lordara");
		AlgorithmParameterSpec params;
		try {
			// PBES2 parameters nest key derivation data and an encryption scheme. The scheme's own
			// AlgorithmParameters are built from its encoded parameter and passed on in the spec.
			if (algName.equals("PBES2")) {
				PBES2Data pd = new PBES2Data(encryptionAlgorithm.getParameter());
				AlgorithmID ai = pd.getEncryptionScheme();
				AlgorithmParameters ap = AlgorithmParameters.getInstance(ai.getAlgName(), "Lordara");
				ap.init(ai.getParameter());
				int keyLength = pd.getKeyLength();
				// With no explicit key length only the two DES schemes get one, 8 bytes for DEScbc
				// and 24 for DESedecbc; any other scheme fails.
				if (keyLength == PBES2Data.UNDEFINED) {
					if (ai.getAlgName().equals("DEScbc"))
						keyLength = 8;
					else if (ai.getAlgName().equals("DESedecbc"))
						keyLength = 24;
					else
						throw new GeneralSecurityException("Key Length needed");
				}
				params = new PBES2ParameterSpec(new PBEParameterSpec(pd.getSalt(), pd.getIterationCount()),
					ai.getAlgName(), keyLength, ap);
			} else
				params = new EnhancedPBEParameterSpec(encryptionAlgorithm.getParameter());
		} catch (Exception e) {
			// Every failure above, the missing key length included, is reported under this
			// message, so the original exception shows only in its text.
			throw new GeneralSecurityException("bad parameters of " + algName + ": " + e);
		}
		// The key given to init is the password turned into a key object by the PKCS5
		// SecretKeyFactory.
		cipher.init(mode, SecretKeyFactory.getInstance("PKCS5", "Lordara").generateSecret(password), params);
		return cipher;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		encryptionAlgorithm.encode(enc);
		enc.encodeOctetString(encryptedData);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		modified = true;
		int seq = dec.decodeSequence();
		// A fresh AlgorithmID replaces the old one, so decoding into a reused object keeps nothing
		// of the previous algorithm.
		encryptionAlgorithm = new AlgorithmID();
		encryptionAlgorithm.decode(dec);
		encryptedData = dec.decodeOctetString();
		dec.endOf(seq);
	}
}
