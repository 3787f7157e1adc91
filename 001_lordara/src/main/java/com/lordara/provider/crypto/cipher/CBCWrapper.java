/*
 * Chains blocks of a core cipher in CBC mode on top of PaddableWrapper, keeping the previous
 * ciphertext block in iv between calls.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * CBC mode (with the padding of PaddableWrapper) over a core: the <X>cbc classes.
 */
public abstract class CBCWrapper extends PaddableWrapper
{
	protected CBCWrapper(String core) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super(BlockCipher.core(core));
	}

	protected int engineTransformBlock(byte[] in, int inOffset, int length, byte[] out, int outOffset)
		throws ShortBufferException
	{
		byte[] block = new byte[blockSize];
		if (cipherMode == Cipher.DECRYPT_MODE) {
			// The ciphertext is copied before decryption so it survives even if out overlaps in;
			// it then becomes the next iv.
			System.arraycopy(in, inOffset, block, 0, blockSize);
			delegationCipher.update(block, 0, blockSize, out, outOffset);
			for (int i = 0; i < blockSize; i++)
				out[outOffset + i] ^= iv[i];
			iv = block;
		} else {
			for (int i = 0; i < blockSize; i++)
				block[i] = (byte)(in[inOffset + i] ^ iv[i]);
			// Encrypting into iv itself makes the new ciphertext the chaining value for the next
			// block.
			delegationCipher.update(block, 0, blockSize, iv, 0);
			System.arraycopy(iv, 0, out, outOffset, blockSize);
		}
		return blockSize;
	}
}
