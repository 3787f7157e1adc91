/*
 * DESede variant of OFBISOWrapper, which receives the core name DESede.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESedeofbiso extends OFBISOWrapper
{
	public DESedeofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DESede");
	}
}
