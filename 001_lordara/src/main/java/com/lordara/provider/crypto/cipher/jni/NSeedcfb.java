package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED/CFB of libinijce.
 */
public class NSeedcfb extends NativeBlockCipher
{
	public NSeedcfb()
	{
		super("SEED/CFB", 16);
	}
}
