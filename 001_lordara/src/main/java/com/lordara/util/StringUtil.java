package com.lordara.util;

/**
 * String helpers for the toString() dumps.
 */
public class StringUtil
{
	/**
	 * Appends four spaces for each indentation level.
	 */
	public static void indent(StringBuffer buf, int level)
	{
		for (int i = 0; i < level; i++)
			buf.append("    ");
	}
}
