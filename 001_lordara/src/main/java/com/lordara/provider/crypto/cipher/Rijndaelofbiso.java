/*
 * Gives OFBISOWrapper the core name "Rijndael"; the constructor may throw NoSuchAlgorithmException
 * or NoSuchPaddingException.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Rijndaelofbiso extends OFBISOWrapper
{
	public Rijndaelofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("Rijndael");
	}
}
