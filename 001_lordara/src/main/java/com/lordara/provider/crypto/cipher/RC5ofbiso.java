/*
 * Full-block OFB over the RC5 core, built by OFBISOWrapper from the name "RC5".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RC5ofbiso extends OFBISOWrapper
{
	public RC5ofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("RC5");
	}
}
