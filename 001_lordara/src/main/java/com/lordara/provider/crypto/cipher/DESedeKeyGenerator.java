/*
 * Generates 24 byte DESede keys with odd parity, split into three DES keys.
 */
package com.lordara.provider.crypto.cipher;

import javax.crypto.SecretKey;

public class DESedeKeyGenerator extends DESKeyGenerator
{
	public DESedeKeyGenerator()
	{
		len = 24;
	}

	protected SecretKey newKey(byte[] key)
	{
		return new DESedeKey(key, java.util.Arrays.copyOfRange(key, 8, 16), java.util.Arrays.copyOfRange(key, 16, 24));
	}
}
