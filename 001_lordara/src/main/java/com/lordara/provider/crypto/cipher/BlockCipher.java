/*
 * Runs a block cipher core in ECB mode without padding behind the JCE CipherSpi interface.
 * Subclasses supply setKey, encryptBlock and decryptBlock, and they must call setBlockSize before
 * any data arrives, because the update path divides by blockSize. Input passes through one buffer
 * of a single block: each full block goes to the core at once and the remainder waits for the next
 * call. doFinal insists that the total is a whole number of blocks. The static core method lets
 * the mode wrappers obtain such a core by name.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import com.lordara.provider.crypto.LordaraProvider;

/**
 * ECB/NoPadding template of the block cipher cores (Seed, DES, DESede, RC2, RC5, Rijndael).
 * A core gives setKey, encryptBlock and decryptBlock; this class buffers the partial block.
 */
public abstract class BlockCipher extends CipherSpi
{
	protected int blockSize;
	protected int opmode;
	/**
	 * Holds the bytes of the current partial block. buffered counts them and stays below blockSize
	 * between calls.
	 */
	private byte[] buffer = new byte[0];
	private int buffered;

	protected abstract void setKey(Key key) throws InvalidKeyException;

	protected abstract int encryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
		throws IllegalBlockSizeException;

	protected abstract int decryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
		throws IllegalBlockSizeException;

	/**
	 * The core named "<name>/ECB/NoPadding" of the Lordara provider, for the mode classes.
	 */
	static Cipher core(String name) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		// Uses the registered Lordara provider when present and otherwise a new LordaraProvider
		// instance, so the cores work even if the provider was never added to Security.
		Provider p = Security.getProvider("Lordara");
		return Cipher.getInstance(name + "/ECB/NoPadding", p != null ? p : new LordaraProvider());
	}

	protected void setBlockSize(int size)
	{
		blockSize = size;
		// Allocating a new buffer drops any partial block.
		buffer = new byte[size];
		buffered = 0;
	}

	protected int engineGetBlockSize()
	{
		return blockSize;
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		if (!mode.equalsIgnoreCase("ECB"))
			throw new NoSuchAlgorithmException("This is ECB mode. Cannot change to " + mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		if (!padding.equalsIgnoreCase("NoPadding"))
			throw new NoSuchPaddingException("This is NoPadding. Cannot change to " + padding);
	}

	protected int engineGetOutputSize(int inputLen)
	{
		// Counts buffered input without rounding to whole blocks, although engineUpdate writes
		// only full blocks.
		return buffered + inputLen;
	}

	protected byte[] engineGetIV()
	{
		return null;
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException
	{
		// The size comes from the encoded length in bits; for example, a 24 byte key gives 192.
		return key.getEncoded().length * 8;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		try {
			// An InvalidAlgorithmParameterException from the spec overload is reported as
			// InvalidKeyException, the only checked exception this overload may throw.
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		this.opmode = opmode;
		// Clears any partial block left from earlier use, even when the key check below then
		// fails.
		buffered = 0;
		if (key == null)
			throw new InvalidKeyException("No key");
		setKey(key);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The AlgorithmParameters are ignored, since ECB takes no IV.
		engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// Output is sized to whole blocks. With blockSize 8, 3 bytes buffered and 10 new bytes, 13
		// / 8 * 8 = 8 bytes come out and 5 stay buffered.
		byte[] out = new byte[(buffered + inputLen) / blockSize * blockSize];
		try {
			engineUpdate(input, inputOffset, inputLen, out, 0);
		} catch (ShortBufferException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return out;
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException
	{
		// Checked before any byte is consumed, so a short output buffer leaves the internal buffer
		// unchanged.
		if (output.length - outputOffset < (buffered + inputLen) / blockSize * blockSize)
			throw new ShortBufferException("Output buffer too short");
		int produced = 0;
		while (inputLen > 0) {
			// Fills the buffer only up to one block, so each core call sees exactly blockSize
			// bytes.
			int n = Math.min(inputLen, blockSize - buffered);
			System.arraycopy(input, inputOffset, buffer, buffered, n);
			buffered += n;
			inputOffset += n;
			inputLen -= n;
			if (buffered == blockSize) {
				buffered = 0;
				try {
					// Unwrap counts as decryption; wrap and encrypt both encrypt.
					if (opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE)
						produced += decryptBlock(buffer, 0, blockSize, output, outputOffset + produced);
					else
						produced += encryptBlock(buffer, 0, blockSize, output, outputOffset + produced);
				} catch (IllegalBlockSizeException e) {
					throw new IllegalStateException(e.getMessage());
				}
			}
		}
		return produced;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException
	{
		checkFinal(inputLen);
		return engineUpdate(input, inputOffset, inputLen);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException
	{
		checkFinal(inputLen);
		return engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	private void checkFinal(int inputLen) throws IllegalBlockSizeException
	{
		// Buffered plus new bytes must make whole blocks. With blockSize 8, 3 buffered plus 13 new
		// makes 16 and passes, while 3 plus 12 fails. On failure the partial block is dropped, so
		// the next call starts empty.
		if ((buffered + inputLen) % blockSize != 0) {
			buffered = 0;
			throw new IllegalBlockSizeException("Input length not multiple of " + blockSize + " bytes");
		}
	}
}
