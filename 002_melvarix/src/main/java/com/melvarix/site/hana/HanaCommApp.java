/*
 * Static helpers; IntToStr left-pads with zeros, so 7 with length 3 gives "007".
 */
package com.melvarix.site.hana;

public class HanaCommApp {
	
	
	
	public static String IntToStr(int value, int len)
	{
		String temp = String.valueOf(value);
		while (temp.length() < len) temp = "0" + temp;
		return temp;
	}
	
	public static String EncodeValue(byte[] msg, int start, int len)
	{
		return new String(msg, start, len);
	}
}
