/*
 * DESede in CBC mode, with the DESede core supplied through CBCWrapper.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESedecbc extends CBCWrapper
{
	public DESedecbc() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DESede");
	}
}
