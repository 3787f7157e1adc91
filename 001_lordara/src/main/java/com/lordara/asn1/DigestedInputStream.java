/*
 * Wraps a pushback stream so that each octet read while digesting is on updates every
 * MessageDigest in every array on the stack, bottom to top. Each read records in a ring, as long
 * as the pushback buffer, whether its octet was digested. unread() pops that flag into the slot
 * the octet returns to, so read() skips the digests when the octet comes back.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.util.Stack;

/**
 * Feeds the octets read between digestStart() and digestStop() to the stacked
 * message digests. An octet pushed back and read again is digested only once.
 */
public class DigestedInputStream extends PushbackInputStream
{
	private Stack digests = new Stack();
	private boolean digesting = false;
	private boolean[] pushedDigested;	// per pushback slot: digested when first read
	private boolean[] history;		// digested flags of the last octets read
	private int histTop = 0, histCount = 0;

	public DigestedInputStream(InputStream in, int size)
	{
		super(in, size);
		pushedDigested = new boolean[size];
		history = new boolean[size];
	}

	public void pushMessageDigest(MessageDigest[] md)
	{
		digests.push(md);
	}

	public MessageDigest[] popMessageDigest()
	{
		return (MessageDigest[])digests.pop();
	}

	public boolean digestStart()
	{
		digesting = true;
		return true;
	}

	public void digestStop()
	{
		digesting = false;
	}

	public int read() throws IOException
	{
		// Checked before super.read() moves pos: pos < buf.length means the next octet comes from
		// the pushback buffer.
		boolean done = (pos < buf.length) && pushedDigested[pos];
		int c = super.read();
		if (c < 0)
			return c;
		if (digesting && !done)
		{
			for (int i = 0; i < digests.size(); i++)
			{
				MessageDigest[] md = (MessageDigest[])digests.elementAt(i);
				for (int j = 0; j < md.length; j++)
					md[j].update((byte)c);
			}
			done = true;
		}
		history[histTop] = done;
		histTop = (histTop + 1) % history.length;
		if (histCount < history.length)
			histCount++;
		return c;
	}

	/**
	 * Reads one octet at a time through read(), so each octet is digested and gets a history flag;
	 * returns -1 only when no octet came before the end.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = 0;
		while (n < len)
		{
			int c = read();
			if (c < 0)
				return (n == 0) ? -1 : n;
			b[off + n++] = (byte)c;
		}
		return n;
	}

	public long skip(long n) throws IOException
	{
		long k = 0;
		while (k < n && read() >= 0)
			k++;
		return k;
	}

	public void unread(int b) throws IOException
	{
		// super.unread() runs first, so pos already points at the refilled slot; with an empty
		// history the octet counts as undigested.
		super.unread(b);
		boolean done = false;
		if (histCount > 0)
		{
			histTop = (histTop + history.length - 1) % history.length;
			histCount--;
			done = history[histTop];
		}
		pushedDigested[pos] = done;
	}

	public void unread(byte[] b, int off, int len) throws IOException
	{
		for (int i = off + len - 1; i >= off; i--)
			unread(b[i] & 0xff);
	}
}
