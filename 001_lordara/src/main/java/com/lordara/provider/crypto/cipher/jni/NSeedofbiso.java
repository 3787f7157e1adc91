package com.lordara.provider.crypto.cipher.jni;

/**
 * Native SEED/OFBISO of libinijce.
 */
public class NSeedofbiso extends NativeBlockCipher
{
	public NSeedofbiso()
	{
		super("SEED/OFBISO", 16);
	}
}
