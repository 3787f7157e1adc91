package com.lordara.provider.crypto.cipher;

import javax.crypto.spec.SecretKeySpec;

/**
 * A DESede key made of three DES keys (24 bytes, RAW).
 */
public class DESedeKey extends SecretKeySpec
{
	static final long serialVersionUID = 1L;

	public DESedeKey(byte[] k1, byte[] k2, byte[] k3)
	{
		super(join(k1, k2, k3), "DESede");
	}

	private static byte[] join(byte[] k1, byte[] k2, byte[] k3)
	{
		byte[] k = new byte[24];
		System.arraycopy(k1, 0, k, 0, 8);
		System.arraycopy(k2, 0, k, 8, 8);
		System.arraycopy(k3, 0, k, 16, 8);
		return k;
	}
}
