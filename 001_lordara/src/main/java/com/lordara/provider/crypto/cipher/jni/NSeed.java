package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED of libinijce.
 */
public class NSeed extends NativeBlockCipher
{
	public NSeed()
	{
		super("SEED", 16);
	}
}
