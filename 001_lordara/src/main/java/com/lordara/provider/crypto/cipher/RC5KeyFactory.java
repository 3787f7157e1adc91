/*
 * Secret key factory for RC5 that reuses the DESKeyFactory flow. It accepts RC5KeySpec besides the
 * inherited specs and produces "RC5" SecretKeySpec keys and RC5KeySpec specs.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.provider.crypto.spec.RC5KeySpec;

/**
 * SecretKeyFactory for RC5: RC5KeySpec or a RAW SecretKeySpec.
 */
public class RC5KeyFactory extends DESKeyFactory
{
	public RC5KeyFactory()
	{
		keyLength = 1;
	}

	protected byte[] keyBytes(KeySpec keySpec)
	{
		if (keySpec instanceof RC5KeySpec)
			return ((RC5KeySpec)keySpec).getKey();
		// Any other spec falls back to DESKeyFactory's handling.
		return super.keyBytes(keySpec);
	}

	protected SecretKey newKey(byte[] key)
	{
		return new SecretKeySpec(key, "RC5");
	}

	protected KeySpec keySpec(byte[] key) throws InvalidKeyException
	{
		return new RC5KeySpec(key);
	}
}
