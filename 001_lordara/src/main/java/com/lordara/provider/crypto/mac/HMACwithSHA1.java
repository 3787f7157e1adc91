/*
 * Passes "SHA1" to the HMAC base constructor as its only setting.
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA1 extends HMAC
{
	public HMACwithSHA1()
	{
		super("SHA1");
	}
}
