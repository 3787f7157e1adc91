/*
 * ECB mode with ECBWrapper's padding over the core named "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC5ecb extends ECBWrapper
{
	public RC5ecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC5");
	}
}
