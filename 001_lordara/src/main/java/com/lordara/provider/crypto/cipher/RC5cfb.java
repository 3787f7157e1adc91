/*
 * CFB mode over the RC5 core, built by CFBWrapper from the name "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC5cfb extends CFBWrapper
{
	public RC5cfb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC5");
	}
}
