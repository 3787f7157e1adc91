package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * The buffer of DEREncoder and BEREncoder. A constructed value of definite
 * length is kept in the buffer until its endOf(), when its length octets are
 * put in front of its content. An indefinite value is written as tag, 0x80,
 * content and 00 00. With an output stream, the buffer is written out whenever
 * no definite value is open.
 */
public class EncBufTree
{
	private byte[] buf = new byte[256];
	private int count = 0;
	private OutputStream out;
	private Stack nodes = new Stack();	// int[] {content start, indefinite ? 1 : 0}
	private int openDefinite = 0;

	public EncBufTree()
	{
	}

	public EncBufTree(OutputStream out)
	{
		this.out = out;
	}

	public OutputStream setOutputStream(OutputStream out)
	{
		OutputStream prev = this.out;
		this.out = out;
		return prev;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	/**
	 * Writes the tag of a constructed value and opens it.
	 * @return the cue for endOf().
	 */
	public int addConstructedNode(int encodedTag, boolean indefinite) throws ASN1Exception
	{
		putOctet(encodedTag);
		if (indefinite)
			putOctet(0x80);
		else
			openDefinite++;
		nodes.push(new int[] { count, indefinite ? 1 : 0 });
		return nodes.size();
	}

	public void endOf(int cue) throws ASN1Exception
	{
		if (cue != nodes.size())
			throw new ASN1Exception("endOf() out of order: " + cue + ", open " + nodes.size());

		int[] node = (int[])nodes.pop();
		if (node[1] == 1)
		{
			putOctet(0);
			putOctet(0);
			return;
		}

		int len = count - node[0];
		int n = (len < 0x80) ? 0 : (len <= 0xff) ? 1 : (len <= 0xffff) ? 2 : (len <= 0xffffff) ? 3 : 4;
		ensure(n + 1);
		System.arraycopy(buf, node[0], buf, node[0] + n + 1, len);
		if (n == 0)
			buf[node[0]] = (byte)len;
		else
		{
			buf[node[0]] = (byte)(0x80 | n);
			for (int i = 1; i <= n; i++)
				buf[node[0] + i] = (byte)(len >>> (8 * (n - i)));
		}
		count += n + 1;
		openDefinite--;
		flushOpen();
	}

	public void finish() throws ASN1Exception
	{
		flushOpen();
		try
		{
			if (out != null)
				out.flush();
		}
		catch (IOException e)
		{
			throw new ASN1Exception(e);
		}
	}

	public void putOctet(int octet) throws ASN1Exception
	{
		ensure(1);
		buf[count++] = (byte)octet;
		flushOpen();
	}

	public void putOctets(byte[] data, int off, int len) throws ASN1Exception
	{
		ensure(len);
		System.arraycopy(data, off, buf, count, len);
		count += len;
		flushOpen();
	}

	public void reset()
	{
		count = 0;
		nodes.clear();
		openDefinite = 0;
	}

	/** The backing array; the first available() octets are the encoding. */
	public byte[] toByteArray()
	{
		return buf;
	}

	public int available()
	{
		return count;
	}

	private void ensure(int more)
	{
		if (count + more > buf.length)
		{
			byte[] nbuf = new byte[Math.max(buf.length * 2, count + more)];
			System.arraycopy(buf, 0, nbuf, 0, count);
			buf = nbuf;
		}
	}

	// writes the buffer out when no definite length is pending
	private void flushOpen() throws ASN1Exception
	{
		if (out == null || openDefinite > 0 || count == 0)
			return;
		try
		{
			out.write(buf, 0, count);
		}
		catch (IOException e)
		{
			throw new ASN1Exception(e);
		}
		count = 0;
	}
}
