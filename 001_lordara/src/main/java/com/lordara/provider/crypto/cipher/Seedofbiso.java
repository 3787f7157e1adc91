/*
 * Full-block OFB over the SEED core, built by OFBISOWrapper from the name "SEED".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Seedofbiso extends OFBISOWrapper
{
	public Seedofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("SEED");
	}
}
