/*
 * SEED core on Bouncy Castle's SEEDEngine, accepting only 16-byte keys.
 */
package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * The Seed core (ECB/NoPadding).
 */
public class Seed extends EngineCipher
{
	public Seed()
	{
		super(new SEEDEngine(), 16, 16);
	}
}
