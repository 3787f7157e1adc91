package com.lordara.util;

/**
 * Hexadecimal dumps for toString().
 */
public class Hex
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Appends data[off..off+len) as hex octets separated by sep.
	 */
	public static void dumpHex(StringBuffer buf, byte[] data, int off, int len, char sep)
	{
		for (int i = off; i < off + len; i++)
		{
			if (i > off)
				buf.append(sep);
			buf.append(DIGITS[(data[i] >>> 4) & 0xf]).append(DIGITS[data[i] & 0xf]);
		}
	}

	public static String dumpHex(byte[] data)
	{
		if (data == null)
			return "";
		StringBuffer buf = new StringBuffer(data.length * 3);
		dumpHex(buf, data, 0, data.length, ':');
		return buf.toString();
	}

	public static String prettyDump(byte[] data, int width, char sep)
	{
		return prettyDump(data, width, sep, 0);
	}

	/**
	 * Hex octets separated by sep, in lines of at most width characters,
	 * each line indented by indent levels.
	 */
	public static String prettyDump(byte[] data, int width, char sep, int indent)
	{
		if (data == null)
			return "";
		int perLine = Math.max(1, width / 3);
		StringBuffer buf = new StringBuffer(data.length * 3 + 16);
		for (int i = 0; i < data.length; i += perLine)
		{
			if (i > 0)
				buf.append('\n');
			StringUtil.indent(buf, indent);
			dumpHex(buf, data, i, Math.min(perLine, data.length - i), sep);
		}
		return buf.toString();
	}
}
