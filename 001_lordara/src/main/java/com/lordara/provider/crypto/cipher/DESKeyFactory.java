/*
 * Turns a DESKeySpec or a RAW SecretKeySpec into a DESKey, and a key back into a spec. keyBytes,
 * newKey, keySpec and keyLength are the points a subclass changes, and DESedeKeyFactory overrides
 * all four to reuse the same checks.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecretKeyFactory for DES: DESKeySpec or a RAW SecretKeySpec to a DESKey and back.
 */
public class DESKeyFactory extends SecretKeyFactorySpi
{
	protected int keyLength = 8;

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
	{
		byte[] key = keyBytes(keySpec);
		if (key == null)
			throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid here");
		// Longer input is accepted; DESKey keeps only the first 8 bytes, so a 24 byte array gives
		// a key of its first 8 bytes.
		if (key.length < keyLength)
			throw new InvalidKeySpecException("Key shorter than " + keyLength + " bytes");
		return newKey(key);
	}

	protected byte[] keyBytes(KeySpec keySpec)
	{
		if (keySpec instanceof DESKeySpec)
			return ((DESKeySpec)keySpec).getKey();
		if (keySpec instanceof SecretKeySpec && "RAW".equals(((SecretKeySpec)keySpec).getFormat()))
			return ((SecretKeySpec)keySpec).getEncoded();
		return null;
	}

	protected SecretKey newKey(byte[] key)
	{
		return new DESKey(key);
	}

	protected KeySpec keySpec(byte[] key) throws InvalidKeyException
	{
		return new DESKeySpec(key);
	}

	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
	{
		// A request for SecretKeySpec or any supertype of it gets a RAW SecretKeySpec.
		if (keySpec.isAssignableFrom(SecretKeySpec.class))
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		try {
			// Otherwise the subclass spec is built and returned only if it fits the requested
			// class.
			KeySpec spec = keySpec(key.getEncoded());
			if (keySpec.isInstance(spec))
				return spec;
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		throw new InvalidKeySpecException("Not supported: " + keySpec.getName());
	}

	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
	{
		try {
			// A key from another provider is rebuilt from its encoding through the same length
			// checks.
			return engineGenerateSecret(new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
}
