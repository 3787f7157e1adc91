/*
 * Byte-wise output feedback: each data byte costs one block encryption of iv, whose first output
 * byte is both the keystream byte and the value shiftBuffer feeds back.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * OFB mode with 8-bit feedback over a core: the <X>ofb classes.
 */
public abstract class OFBWrapper extends StreamWrapper
{
	protected OFBWrapper(String core) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super(BlockCipher.core(core));
	}

	protected byte encryptByte(byte input)
	{
		byte k = delegationCipher.update(iv)[0];
		shiftBuffer(k);
		return (byte)(input ^ k);
	}

	protected byte decryptByte(byte input)
	{
		return encryptByte(input);
	}
}
