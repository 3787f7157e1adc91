/*
 * ECB mode with ECBWrapper's padding over the core named "SEED".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Seedecb extends ECBWrapper
{
	public Seedecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("SEED");
	}
}
