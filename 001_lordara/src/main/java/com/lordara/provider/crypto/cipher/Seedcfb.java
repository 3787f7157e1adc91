/*
 * Gives CFBWrapper the core name "SEED"; the constructor may throw NoSuchAlgorithmException or
 * NoSuchPaddingException.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Seedcfb extends CFBWrapper
{
	public Seedcfb() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("SEED");
	}
}
