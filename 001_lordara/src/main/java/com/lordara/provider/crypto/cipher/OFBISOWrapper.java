/*
 * Full-block output feedback: the iv block is encrypted once per block and its bytes are XORed one
 * at a time with the data. Encryption and decryption are therefore the same operation.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

/**
 * OFB mode with full-block feedback (ISO 10116, "OFB128" for 16-byte blocks) over a core:
 * the <X>ofbiso classes.
 */
public abstract class OFBISOWrapper extends StreamWrapper
{
	private int used;

	protected OFBISOWrapper(String core) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super(BlockCipher.core(core));
	}

	protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		super.engineInit(mode, key, params, random);
		// Marks the block as spent, so the first byte triggers an encryption before any keystream
		// is used.
		used = iv.length;
	}

	protected byte encryptByte(byte input)
	{
		if (used == iv.length) {
			// The encrypted block is both the keystream and the next feedback value. With a
			// 16-byte block, bytes 0 to 15 use one encryption and byte 16 starts the next.
			iv = delegationCipher.update(iv);
			used = 0;
		}
		return (byte)(input ^ iv[used++]);
	}

	protected byte decryptByte(byte input)
	{
		return encryptByte(input);
	}
}
