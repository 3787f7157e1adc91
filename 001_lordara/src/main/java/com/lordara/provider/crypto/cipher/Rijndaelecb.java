/*
 * Gives ECBWrapper the core name "Rijndael", which it resolves through BlockCipher.core() and runs
 * block by block.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Rijndaelecb extends ECBWrapper
{
	public Rijndaelecb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("Rijndael");
	}
}
