/*
 * DES in CBC mode, with the DES core supplied through CBCWrapper.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DEScbc extends CBCWrapper
{
	public DEScbc() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DES");
	}
}
