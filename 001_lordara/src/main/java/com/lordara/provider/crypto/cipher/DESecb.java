/*
 * DES variant of ECBWrapper, which receives the core name DES.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESecb extends ECBWrapper
{
	public DESecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DES");
	}
}
