package com.lordara.keystore;

import java.security.KeyStoreException;

/**
 * Thrown by the key store when an entry cannot be stored or read (wrong password, bad encoding).
 */
public class EnhancedKeyStoreException extends KeyStoreException
{
	public EnhancedKeyStoreException()
	{
		super();
	}

	public EnhancedKeyStoreException(String msg)
	{
		super(msg);
	}
}
