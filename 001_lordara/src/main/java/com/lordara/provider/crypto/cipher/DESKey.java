package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

/**
 * A DES key (8 bytes, RAW).
 */
public class DESKey extends SecretKeySpec
{
	static final long serialVersionUID = 1L;

	public DESKey(byte[] key)
	{
		super(key, 0, 8, "DES");
	}
}
