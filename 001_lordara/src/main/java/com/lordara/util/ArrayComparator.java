package com.lordara.util;

import java.util.Arrays;

/**
 * Byte array comparison.
 */
public class ArrayComparator
{
	/**
	 * Null-safe content comparison.
	 */
	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * Compares as unsigned octet strings (the order of DER SET OF).
	 */
	public static int compare(byte[] a, byte[] b)
	{
		return Arrays.compareUnsigned(a, b);
	}
}
