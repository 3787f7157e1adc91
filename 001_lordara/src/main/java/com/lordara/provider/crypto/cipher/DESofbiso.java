/*
 * DES variant of OFBISOWrapper, which receives the core name DES.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESofbiso extends OFBISOWrapper
{
	public DESofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DES");
	}
}
