/*
 * Makes RC5 keys of len random bytes, using the len and rand fields of DESKeyGenerator; newKey()
 * labels the bytes "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC5 keys; the size is in bits (128 by default), as RC4KeyGenerator.
 */
public class RC5KeyGenerator extends DESKeyGenerator
{
	public RC5KeyGenerator()
	{
		len = 16;
	}

	protected void engineInit(int size, SecureRandom random)
	{
		rand = random;
		// Rounds bits up to whole bytes: 100 bits gives (100 + 7) / 8 = 13.
		len = (size + 7) / 8;
	}

	protected SecretKey engineGenerateKey()
	{
		if (rand == null)
			rand = new SecureRandom();
		byte[] key = new byte[len];
		rand.nextBytes(key);
		return newKey(key);
	}

	protected SecretKey newKey(byte[] key)
	{
		return new SecretKeySpec(key, "RC5");
	}
}
