package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED/CBC of libinijce.
 */
public class NSeedcbc extends NativeBlockCipher
{
	public NSeedcbc()
	{
		super("SEED/CBC", 16);
	}
}
