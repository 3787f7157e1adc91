/*
 * Passes "HAS160" to the HMAC base constructor as its only setting.
 */
package com.lordara.provider.crypto.mac;

public class HMACwithHAS160 extends HMAC
{
	public HMACwithHAS160()
	{
		super("HAS160");
	}
}
