/*
 * Gives CFBWrapper the core name "RC2"; the constructor may throw either declared exception.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC2cfb extends CFBWrapper
{
	public RC2cfb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC2");
	}
}
