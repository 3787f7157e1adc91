/*
 * Gives ECBWrapper the core name "RC2", which it resolves through BlockCipher.core().
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC2ecb extends ECBWrapper
{
	public RC2ecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC2");
	}
}
