/*
 * DESede variant of ECBWrapper, which receives the core name DESede.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESedeecb extends ECBWrapper
{
	public DESedeecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DESede");
	}
}
