/*
 * DES core built on Bouncy Castle's DESEngine through EngineCipher.
 */
package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES core (ECB/NoPadding).
 */
public class DES extends EngineCipher
{
	public DES()
	{
		super(new DESEngine(), 8, 8);
	}
}
