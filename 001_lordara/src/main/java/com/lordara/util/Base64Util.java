package com.lordara.util;

import java.util.Base64;

/**
 * Base64 encoding; decoding skips line breaks.
 */
public class Base64Util
{
	public static byte[] encode(byte[] data)
	{
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return Base64.getMimeDecoder().decode(data);
	}
}
