/*
 * Rijndael core on Bouncy Castle's AESEngine, accepting keys of 16 to 32 bytes.
 */
package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The Rijndael core (ECB/NoPadding).
 */
public class Rijndael extends EngineCipher
{
	public Rijndael()
	{
		super(new AESEngine(), 16, 32);
	}
}
