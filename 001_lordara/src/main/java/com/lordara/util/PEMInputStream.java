package com.lordara.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the first "-----BEGIN label-----" ... "-----END label-----" block of
 * the given stream and serves its base64-decoded content.
 */
public class PEMInputStream extends InputStream
{
	private InputStream der;

	public PEMInputStream(InputStream in, String label) throws IOException
	{
		String begin = "-----BEGIN " + label + "-----";
		String end = "-----END " + label + "-----";
		String line;

		while ((line = readLine(in)) != null && !line.trim().equals(begin))
			;
		if (line == null)
			throw new IOException("PEM header not found: " + begin);

		StringBuffer body = new StringBuffer();
		while ((line = readLine(in)) != null && !line.trim().equals(end))
			body.append(line.trim());
		if (line == null)
			throw new IOException("PEM footer not found: " + end);

		try
		{
			der = new ByteArrayInputStream(Base64Util.decode(body.toString().getBytes("ISO8859_1")));
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Invalid PEM content: " + e.getMessage());
		}
	}

	// reads one line without the line end, or null at the end of the stream
	private static String readLine(InputStream in) throws IOException
	{
		StringBuffer buf = new StringBuffer(80);
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			buf.append((char)c);
		if (c == -1 && buf.length() == 0)
			return null;
		return buf.toString();
	}

	public int read() throws IOException
	{
		return der.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return der.read(b, off, len);
	}

	public int available() throws IOException
	{
		return der.available();
	}
}
