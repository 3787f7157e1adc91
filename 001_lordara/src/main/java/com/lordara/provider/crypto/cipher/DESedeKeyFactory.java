/*
 * Extends DESKeyFactory to DESede: it also accepts DESedeKeySpec and requires at least 16 bytes.
 * newKey splits the bytes into three DES keys, so K1 K2 becomes K1 K2 K1, and K1 K2 K3 stays as
 * is.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;

/**
 * SecretKeyFactory for DESede: DESedeKeySpec or a RAW SecretKeySpec (24 bytes, or 16 for two keys).
 */
public class DESedeKeyFactory extends DESKeyFactory
{
	public DESedeKeyFactory()
	{
		keyLength = 16;
	}

	protected byte[] keyBytes(KeySpec keySpec)
	{
		if (keySpec instanceof DESedeKeySpec)
			return ((DESedeKeySpec)keySpec).getKey();
		return super.keyBytes(keySpec);
	}

	protected SecretKey newKey(byte[] key)
	{
		// With fewer than 24 bytes, the third key is the first one, read from the start of key.
		return new DESedeKey(key, Arrays.copyOfRange(key, 8, 16), key.length < 24 ? key : Arrays.copyOfRange(key, 16, 24));
	}

	protected KeySpec keySpec(byte[] key) throws InvalidKeyException
	{
		return new DESedeKeySpec(key);
	}
}
