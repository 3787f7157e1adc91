/*
 * DESede in 8-bit CFB mode over the DESede core, through CFBWrapper.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESedecfb extends CFBWrapper
{
	public DESedecfb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DESede");
	}
}
