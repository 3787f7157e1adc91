/*
 * Reads bytes from a wrapped stream and splits them into lines ending at LF, CR or CR LF,
 * gathering each line in a growable byte buffer and decoding it with the platform default charset.
 * A CR ends a line and sets skipLF, so a following LF is dropped by read() or the next readLine
 * call, keeping CR LF one terminator.
 */
package com.melvarix.xchannel.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 한 라인을 갖는 문자열을 스트림으로부터 읽어 들인다.
 * 
 * @see FilterInputStream
 */
public class LineInputStream extends FilterInputStream
{
	private static final String STR_NULL = null;
	private byte[] buffer;
	private int bufferLength;
	private boolean skipLF;

	/**
	 * This constructor initializes a newly created
	 * <code>LineInputStream</code> with an internal buffers of 10240 byte
	 * size.
	 * 
	 * @param in
	 *            the underlying input stream.
	 */
	public LineInputStream(InputStream in)
	{
		this(in, 10240);
	}

	public LineInputStream(InputStream in, int bufferLength)
	{
		super(in);
		this.bufferLength = bufferLength;
		this.buffer = new byte[bufferLength];
	}

	public int read() throws IOException
	{
		int b = super.read();
		if (b == -1)
			return b;
		if (skipLF)
		{
			if (b == '\n')
				b = read();
			this.skipLF = false;
		}
		return b;
	}
	
	/**
	 * 스트림으로부터 한 라인의 문자열을 읽어 들인다.
	 * 
	 * @return 입력한 문자열 
	 * @throws IOException
	 */
	public String readLine() throws IOException {
		return readLine(false);
	}

	public String readLine(boolean ignoreLF) throws IOException
	{
		// ignoreLF or a pending CR drops a leading LF, so "a\r\nb" gives "a" then "b", not an
		// empty line between them.
		boolean omitLF = ignoreLF || skipLF;
		int b = 0;
		boolean eof = false;
		synchronized (this)
		{
			ensureOpen();
			int count = 0;
			for (;;)
			{
				b = read();
				if (count == 0 && omitLF)
				{
					if (b == '\n')
						b = read();
					skipLF = false;
					omitLF = false;
					if (b == -1)
					{
						eof = true;
						break;
					}
				}
				if (b == -1)
				{
					eof = true;
					break;
				}
				else if (b == '\n')
				{
					break;
				}
				else if (b == '\r')
				{
					skipLF = true;
					break;
				}
				ensureLength(count + 1);
				// Bytes '\b' and '\020' go into the line as '\n' and '\r', since real LF and CR
				// bytes end the line instead.
				if (b == '\b') /* LF */
				{
					buffer[count++] = '\n';
				}
				else if (b == '\020') /* CR */
				{
					buffer[count++] = '\r';
				}
				else
				{
					buffer[count++] = (byte) b;
				}
			}
			// Null comes back only at end of stream with no bytes read; an empty line gives "".
			if (count == 0)
				return eof ? null : "";
			return new String(buffer, 0, count);
		}
	}

	private void ensureLength(int minLength)
	{
		int oldLength = bufferLength;
		if (minLength > oldLength)
		{
			byte[] oldBuffer = buffer;
			// Grows by about half: 10240 becomes 15361, or minLength if that is larger.
			int newLength = oldLength * 3 / 2 + 1;
			if (newLength < minLength)
				newLength = minLength;
			buffer = new byte[newLength];
			System.arraycopy(oldBuffer, 0, this.buffer, 0, oldLength);
			bufferLength = newLength;
		}
	}

	private void ensureOpen() throws IOException
	{
		if (in == null)
			throw new IOException("\uc785\ub825\ud750\ub984\uc774 \uc885\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
	}
}
