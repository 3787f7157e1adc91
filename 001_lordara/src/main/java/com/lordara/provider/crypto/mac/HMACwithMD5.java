/*
 * Passes "MD5" to the HMAC base constructor as its only setting.
 */
package com.lordara.provider.crypto.mac;

public class HMACwithMD5 extends HMAC
{
	public HMACwithMD5()
	{
		super("MD5");
	}
}
