/*
 * SEED in CBC mode as set up by Seedcbc, with PKCS5Padding selected in the constructor.
 */
package com.lordara.provider.crypto.cipher.sun;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import com.lordara.provider.crypto.cipher.Seedcbc;

/**
 * SEED/CBC/PKCS5Padding.
 */
public class Seedcbcpk5 extends Seedcbc
{
	public Seedcbcpk5() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		engineSetPadding("PKCS5Padding");
	}
}
