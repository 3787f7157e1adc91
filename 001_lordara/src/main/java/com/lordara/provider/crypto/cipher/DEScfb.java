/*
 * DES in 8-bit CFB mode over the DES core, through CFBWrapper.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DEScfb extends CFBWrapper
{
	public DEScfb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DES");
	}
}
