/*
 * DESede variant of OFBWrapper, which receives the core name DESede.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESedeofb extends OFBWrapper
{
	public DESedeofb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DESede");
	}
}
