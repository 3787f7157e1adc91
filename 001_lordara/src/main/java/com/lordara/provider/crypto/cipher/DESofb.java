/*
 * DES variant of OFBWrapper, which receives the core name DES.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class DESofb extends OFBWrapper
{
	public DESofb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("DES");
	}
}
