package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.RC2KeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class RC2KeyFactory extends SecretKeyFactorySpi
{
	static Class secretKeySpecClass;
	static Class rc2KeySpecClass;

	/**
	 * Generates a SecretKey object from the provided key specification.
	 * The key specification is a SecretKeySpec or RC2KeySpec.
	 * @param keySpec the specification (key material) of the secret key.
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this secret key factory to produce a secret key.
	 */
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		if (keySpec instanceof RC2KeySpec) {
			return new RC2Key(((RC2KeySpec)keySpec).getKey());
		} else if (keySpec instanceof SecretKeySpec) {
			SecretKeySpec key = (SecretKeySpec)keySpec;
			if (key.getAlgorithm().indexOf("RC2") == -1)
				throw new InvalidKeySpecException("SecretKeySpec not for RC2");
			if (! "RAW".equals(key.getFormat()))
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
			return new RC2Key(key.getEncoded());
		}
		throw new InvalidKeySpecException(keySpec.getClass().getName()
			+ " not valid for RC2.");
	}

	/**
	 * Creates a KeySpec as an instance of the requested KeySpec type.
	 * The requested type is either a SecretKeySpec class or RC2KeySpec class.
	 * @param key the key to be processed.
	 * @param keySpec the type of specification to be returned.
	 * @exception InvalidKeySpecException if the requested key specification
	 * is inappropriate for the given key.
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
	throws InvalidKeySpecException
	{
		if (key instanceof RC2Key) {
			if ((secretKeySpecClass == null ?
			  (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")) :
			  secretKeySpecClass).isAssignableFrom(keySpec))
				return new SecretKeySpec(key.getEncoded(), "RC2");
			if ((rc2KeySpecClass == null ?
			  (rc2KeySpecClass = classForName("com.lordara.provider.crypto.spec.RC2KeySpec")) :
			  rc2KeySpecClass).isAssignableFrom(keySpec))
				try {
					return new RC2KeySpec(key.getEncoded());
				}
				catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.toString());
				}
		}
		throw new InvalidKeySpecException("not implemented");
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
		if (! key.getAlgorithm().equals("RC2"))
			throw new InvalidKeyException("not a RC2 key");
		return new RC2Key(key.getEncoded());
	}

	/*
	 *  H E L P E R   M E T H O D S
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
