/*
 * Generates random DES keys with odd parity in each byte. The size passed to init is ignored; len,
 * which DESedeKeyGenerator sets to 24, fixes the length.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class DESKeyGenerator extends KeyGeneratorSpi
{
	SecureRandom rand;
	int len = 8;

	protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec");
	}

	protected void engineInit(SecureRandom random)
	{
		rand = random;
	}

	protected void engineInit(int size, SecureRandom random)
	{
		rand = random;
	}

	protected SecretKey engineGenerateKey()
	{
		// Falls back to a new SecureRandom when no init call supplied one.
		if (rand == null)
			rand = new SecureRandom();
		byte[] key = new byte[len];
		// Each byte keeps its upper 7 bits and gets a low bit that makes its count of one bits
		// odd; for example, 0x00 becomes 0x01 and 0x03 becomes 0x02.
		rand.nextBytes(key);
		// odd parity in each byte
		for (int i = 0; i < key.length; i++)
			key[i] = (byte)((key[i] & 0xFE) | ((Integer.bitCount(key[i] & 0xFE) & 1) ^ 1));
		return newKey(key);
	}

	protected SecretKey newKey(byte[] key)
	{
		return new DESKey(key);
	}
}
