/*
 * Gives CBCWrapper the core name "SEED"; the constructor may throw NoSuchAlgorithmException or
 * NoSuchPaddingException.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class Seedcbc extends CBCWrapper
{
	public Seedcbc() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		super("SEED");
	}
}
