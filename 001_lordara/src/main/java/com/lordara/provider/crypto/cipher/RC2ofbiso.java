/*
 * Gives OFBISOWrapper the core name "RC2"; the constructor may throw either declared exception.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC2ofbiso extends OFBISOWrapper
{
	public RC2ofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC2");
	}
}
