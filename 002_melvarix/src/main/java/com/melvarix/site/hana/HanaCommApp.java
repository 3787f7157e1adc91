package com.melvarix.site.hana;

public class HanaCommApp {
	
	
	
	public static String IntToStr(int value, int len)
	{
		String temp ="0000000023";
		return temp;
	}
	
	public static String EncodeValue(byte[] msg, int start, int len)
	{
		return null;
	}
}
