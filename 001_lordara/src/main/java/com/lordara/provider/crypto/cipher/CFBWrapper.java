/*
 * Turns a core into an 8-bit CFB stream cipher: each byte is XORed with the first byte of the
 * encrypted register iv.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * CFB mode with 8-bit feedback over a core: the <X>cfb classes.
 */
public abstract class CFBWrapper extends StreamWrapper
{
	protected CFBWrapper(String core) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super(BlockCipher.core(core));
	}

	protected byte encryptByte(byte input)
	{
		byte c = (byte)(input ^ delegationCipher.update(iv)[0]);
		shiftBuffer(c);
		return c;
	}

	protected byte decryptByte(byte input)
	{
		byte p = (byte)(input ^ delegationCipher.update(iv)[0]);
		// The register is always fed the ciphertext byte: here the input, in encryptByte the
		// output.
		shiftBuffer(input);
		return p;
	}
}
