/*
 * Adapts a Bouncy Castle block engine to the BlockCipher core. The constructor takes the engine's
 * block size. setKey checks the key length and initializes the engine in the direction the current
 * opmode picks, so opmode must be set before setKey runs. Both block methods then make the same
 * processBlock call, ignore inLength and handle exactly one block.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A BlockCipher core whose block primitive is a Bouncy Castle engine.
 */
public abstract class EngineCipher extends BlockCipher
{
	private final org.bouncycastle.crypto.BlockCipher engine;
	private final int minKey;
	private final int maxKey;

	protected EngineCipher(org.bouncycastle.crypto.BlockCipher engine, int minKey, int maxKey)
	{
		this.engine = engine;
		this.minKey = minKey;
		this.maxKey = maxKey;
		setBlockSize(engine.getBlockSize());
	}

	/**
	 * Hook for subclasses that need more than the raw key bytes; RC2 overrides it to add its
	 * effective key bits.
	 */
	protected CipherParameters keyParameter(byte[] key)
	{
		return new KeyParameter(key);
	}

	protected void setKey(Key key) throws InvalidKeyException
	{
		byte[] k = key.getEncoded();
		// Both bounds are inclusive byte counts, and a key with no encoding is reported as 0
		// bytes.
		if (k == null || k.length < minKey || k.length > maxKey)
			throw new InvalidKeyException("Wrong key length for " + engine.getAlgorithmName()
				+ ": " + (k == null ? 0 : k.length) + " bytes");
		try {
			// ENCRYPT and WRAP select the forward direction; length rejections raised by the
			// engine itself become InvalidKeyException.
			engine.init(opmode != Cipher.DECRYPT_MODE && opmode != Cipher.UNWRAP_MODE, keyParameter(k));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected int encryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
	{
		return engine.processBlock(in, inOffset, out, outOffset);
	}

	protected int decryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
	{
		return engine.processBlock(in, inOffset, out, outOffset);
	}
}
