/*
 * Buffers every byte written and writes them to the wrapped stream only on flush, as one PEM block
 * whose base64 text is cut into lines of 64 characters between BEGIN and END lines built from the
 * label. Each flush that finds pending bytes emits its own separate block. close flushes first, so
 * bytes still buffered are written before the wrapped stream is closed.
 */
package com.lordara.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects the written bytes; flush() writes them as one PEM block
 * ("-----BEGIN label-----", base64 in lines of 64, "-----END label-----").
 */
public class PEMOutputStream extends OutputStream
{
	private OutputStream out;
	private String label;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	public PEMOutputStream(OutputStream out, String label)
	{
		this.out = out;
		this.label = label;
	}

	public void write(int b) throws IOException
	{
		data.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		data.write(b, off, len);
	}

	public void flush() throws IOException
	{
		// With nothing buffered, no block is written, but the wrapped stream is still flushed.
		if (data.size() > 0)
		{
			String b64 = new String(Base64Util.encode(data.toByteArray()), "ISO8859_1");
			StringBuffer buf = new StringBuffer(b64.length() + 80);
			buf.append("-----BEGIN ").append(label).append("-----\n");
			// Example: 100 bytes give 136 base64 characters, written as lines of 64, 64 and 8,
			// each ending in a newline.
			for (int i = 0; i < b64.length(); i += 64)
				buf.append(b64, i, Math.min(i + 64, b64.length())).append('\n');
			buf.append("-----END ").append(label).append("-----\n");
			out.write(buf.toString().getBytes("ISO8859_1"));
			// Emptying the buffer keeps a later flush from writing the same bytes again.
			data.reset();
		}
		out.flush();
	}

	public void close() throws IOException
	{
		flush();
		out.close();
	}
}
