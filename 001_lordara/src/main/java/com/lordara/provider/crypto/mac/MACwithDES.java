package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC over DES (MAC does the chaining over DES/ECB/NoPadding).
 */
public class MACwithDES extends MAC
{
	public MACwithDES()
	{
		super("DES/ECB/NoPadding", 8);
	}
}
