package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED/OFB of libinijce.
 */
public class NSeedofb extends NativeBlockCipher
{
	public NSeedofb()
	{
		super("SEED/OFB", 16);
	}
}
