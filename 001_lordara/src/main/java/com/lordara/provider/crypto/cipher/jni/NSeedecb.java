package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED/ECB of libinijce.
 */
public class NSeedecb extends NativeBlockCipher
{
	public NSeedecb()
	{
		super("SEED/ECB", 16);
	}
}
