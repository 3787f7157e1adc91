/*
 * Byte-feedback OFB over the Rijndael core, built by OFBWrapper from "Rijndael".
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Rijndaelofb extends OFBWrapper
{
	public Rijndaelofb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("Rijndael");
	}
}
