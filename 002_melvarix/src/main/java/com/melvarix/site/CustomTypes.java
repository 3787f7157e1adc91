package com.melvarix.site;

/**
 * Site-defined column type aliases for map COLUMNs (name to EF type and length).
 * This site defines none, so every TYPE is taken as written.
 */
public class CustomTypes {
	public static boolean isCustomType(String type) {
		return false;
	}

	public static String getEFTypeName(String type) {
		return type;
	}

	public static String getEFTypeLen(String type, String len) {
		return len;
	}
}
