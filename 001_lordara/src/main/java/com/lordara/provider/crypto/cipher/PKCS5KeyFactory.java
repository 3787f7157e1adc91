package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBEKeySpec8;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecretKeyFactory for PKCS#5 Password-based algorithms.
 * @see PBEKeySpec8
 * @see PBEKeySpec16
 */
public class PKCS5KeyFactory extends SecretKeyFactorySpi
{
	static Class secretKeySpecClass;
	static Class pbeKeySpecClass;

	/**
	 * Generates a SecretKey object from the provided key specification.
	 * The key specification is a SecretKeySpec or PBEKeySpec.
	 * @param keySpec the specification (key material) of the secret key.
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this secret key factory to produce a secret key.
	 */
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		if (keySpec instanceof PBEKeySpec) {
			return new PBEKey(getPBEKey((PBEKeySpec)keySpec));
		} else if (keySpec instanceof SecretKeySpec) {
			SecretKeySpec key = (SecretKeySpec)keySpec;
			if (! "PBE".equals(key.getAlgorithm()))
				throw new InvalidKeySpecException("SecretKeySpec not for SEED");
			if (! "RAW".equals(key.getFormat()))
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
			return new PBEKey(key.getEncoded());
		}
		throw new InvalidKeySpecException(keySpec.getClass().getName()
			+ " not valid for PKCS#5 Key.");
	}

	/**
	 * Creates a KeySpec as an instance of the requested KeySpec type.
	 * The requested type is either a SecretKeySpec class or PBEKeySpec class.
	 * @param key the key to be processed.
	 * @param keySpec the type of specification to be returned.
	 * @exception InvalidKeySpecException if the requested key specification
	 * is inappropriate for the given key.
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
		throws InvalidKeySpecException
	{
		if (key instanceof PBEKey) {
			if ((secretKeySpecClass == null ?
			  (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")) :
			  secretKeySpecClass).isAssignableFrom(keySpec))
				return new SecretKeySpec(key.getEncoded(), "PBE");
			if ((pbeKeySpecClass == null ?
			  (pbeKeySpecClass = classForName("javax.crypto.spec.PBEKeySpec")) :
			  pbeKeySpecClass).isAssignableFrom(keySpec)) {
				byte[] raw = key.getEncoded();
				char[] ch = new char[raw.length];
				for (int i=0; i<raw.length; i++)
					ch[i] = (char)raw[i];
				return new PBEKeySpec8(ch);
			}
		}
		throw new InvalidKeySpecException("Not a PKCS#5 PBEKey");
	}

	/**
	 * Translates a SecretKey algorithm and encoded key.
	 *
	 * @param key the SecretKey to be translated.
	 * @exception InvalidKeyException if the given key cannot be processed
	 * by this secret key factory.
	 */
	protected SecretKey engineTranslateKey(SecretKey key)
		throws InvalidKeyException
	{
		if (! key.getAlgorithm().equals("PBE"))
			throw new InvalidKeyException("Not a PKCS#5 PBEKey");
		return new PBEKey(key.getEncoded());
	}
	

	/*
	 *  H E L P E R   M E T H O D S
	 */

	/**
	 * Gets a password encoded as ASCII in PKCS#5.
	 * @see PBEKeySpec8
	 */
	public static byte[] getPBEKey8(PBEKeySpec pbeKeySpec)
	{
		char[] pwd = pbeKeySpec.getPassword();
		byte[] out = new byte[pwd.length];
		for (int i=0; i<pwd.length; i++) {
			out[i] = (byte)(pwd[i] & 0x00FF);
			pwd[i] = 0;
		}
		return out;
	}

	/**
	 * Gets a password encoded as Unicode in PKCS#12.
	 * @see PBEKeySpec16
	 */
	public static byte[] getPBEKey16(PBEKeySpec pbeKeySpec)
	{
		char[] pwd = pbeKeySpec.getPassword();
		byte[] out = new byte[2 * pwd.length + 2];
		for (int i=0; i<pwd.length; i++) {
			out[2*i  ] = (byte)((pwd[i] & 0xFF00) >> 8);
			out[2*i+1] = (byte)(pwd[i] & 0x00FF);			
			pwd[i] = 0;
		}
		out[out.length-1] = 0;
		out[out.length-2] = 0;
		return out;
	}

	/**
	 * Gets a password encoded as ASCII in PKCS#5 or Unicode in PKCS#12.
	 * As default it is same to getPBEKey8.
	 * @param pbeKeySpec uses PBEKeySpec for convenience.
	 */
	public static byte[] getPBEKey(PBEKeySpec pbeKeySpec)
	{
		if (pbeKeySpec instanceof PBEKeySpec16)
			return getPBEKey16(pbeKeySpec);
		if (pbeKeySpec instanceof PBEKeySpec8)
			return getPBEKey8(pbeKeySpec);

		return getPBEKey8(pbeKeySpec);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
