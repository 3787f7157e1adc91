/*
 * Gives OFBWrapper the core name "SEED"; the constructor may throw NoSuchAlgorithmException or
 * NoSuchPaddingException.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Seedofb extends OFBWrapper
{
	public Seedofb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("SEED");
	}
}
