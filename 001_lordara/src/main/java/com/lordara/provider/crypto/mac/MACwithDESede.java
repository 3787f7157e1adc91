package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC over DESede (MAC does the chaining over DESede/ECB/NoPadding).
 */
public class MACwithDESede extends MAC
{
	public MACwithDESede()
	{
		super("DESede/ECB/NoPadding", 8);
	}
}
