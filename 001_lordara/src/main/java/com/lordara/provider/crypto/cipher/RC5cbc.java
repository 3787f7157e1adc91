/*
 * CBC mode over the RC5 core, built by CBCWrapper from the name "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC5cbc extends CBCWrapper
{
	public RC5cbc() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC5");
	}
}
