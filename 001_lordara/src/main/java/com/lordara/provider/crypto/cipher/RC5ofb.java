/*
 * Byte-feedback OFB over the RC5 core, built by OFBWrapper from "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC5ofb extends OFBWrapper
{
	public RC5ofb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC5");
	}
}
