/*
 * Gives CBCWrapper the core name "RC2"; the constructor may throw either declared exception.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC2cbc extends CBCWrapper
{
	public RC2cbc() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC2");
	}
}
