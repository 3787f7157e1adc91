package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * ECB mode (with the padding of PaddableWrapper) over a core: the <X>ecb classes.
 */
public abstract class ECBWrapper extends PaddableWrapper
{
	protected ECBWrapper(String core) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super(BlockCipher.core(core));
	}

	protected int engineTransformBlock(byte[] in, int inOffset, int length, byte[] out, int outOffset)
		throws ShortBufferException
	{
		return delegationCipher.update(in, inOffset, blockSize, out, outOffset);
	}
}
