/*
 * DESede core built on Bouncy Castle's DESedeEngine through EngineCipher.
 */
package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * The DESede core (ECB/NoPadding).
 */
public class DESede extends EngineCipher
{
	public DESede()
	{
		super(new DESedeEngine(), 16, 24);
	}
}
