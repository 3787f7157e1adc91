/*
 * Collects bytes in an array that grows on demand. The byte, string, buffer and object appends all
 * funnel into append(byte[], int, int), which calls ensure before copying. toBytes and subbyte
 * hand back fresh arrays of the filled part only.
 */
package com.melvarix.common.io;

/**
 * Growable byte buffer; every append returns this. Text is encoded with the platform charset.
 */
public class ByteBuffer {
	private byte[] buf;
	private int count;

	public ByteBuffer() {
		this(256);
	}

	public ByteBuffer(int capacity) {
		buf = new byte[Math.max(capacity, 16)];
	}

	public ByteBuffer(String s) {
		this();
		append(s);
	}

	public ByteBuffer(byte[] b) {
		this(b.length);
		append(b);
	}

	/**
	 * Grows to the larger of twice the capacity or the exact need. For example, capacity 16 with
	 * 10 used and 20 more needed gives max(32, 30) = 32. Bytes past count are not copied.
	 */
	private void ensure(int extra) {
		if (count + extra > buf.length) {
			byte[] nb = new byte[Math.max(buf.length * 2, count + extra)];
			System.arraycopy(buf, 0, nb, 0, count);
			buf = nb;
		}
	}

	/** one byte, as read from an InputStream */
	public ByteBuffer append(int b) {
		ensure(1);
		buf[count++] = (byte) b;
		return this;
	}

	/** a char below 0x100 as one byte, else as text */
	public ByteBuffer append(char c) {
		// Chars from 0x100 up go through the platform charset, so they may become several bytes or
		// a replacement byte.
		return c < 0x100 ? append((int) c) : append(String.valueOf(c));
	}

	public ByteBuffer append(byte[] b) {
		return append(b, 0, b.length);
	}

	public ByteBuffer append(byte[] b, int off, int len) {
		ensure(len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
		return this;
	}

	public ByteBuffer append(String s) {
		// String.valueOf turns a null string into the four bytes of "null" rather than throwing.
		return append(String.valueOf(s).getBytes());
	}

	public ByteBuffer append(ByteBuffer b) {
		return append(b.buf, 0, b.count);
	}

	public ByteBuffer append(Object o) {
		if (o instanceof byte[]) return append((byte[]) o);
		if (o instanceof ByteBuffer) return append((ByteBuffer) o);
		return append(String.valueOf(o));
	}

	public ByteBuffer replace(char from, char to) {
		for (int i = 0; i < count; i++) {
			// Compares only the low byte of each char, so the replacement works per byte, not per
			// encoded character.
			if (buf[i] == (byte) from) buf[i] = (byte) to;
		}
		return this;
	}

	public byte[] toBytes() {
		return subbyte(0, count);
	}

	public int length() {
		return count;
	}

	public void getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin) {
		System.arraycopy(buf, srcBegin, dst, dstBegin, srcEnd - srcBegin);
	}

	public byte[] subbyte(int begin, int end) {
		byte[] b = new byte[end - begin];
		System.arraycopy(buf, begin, b, 0, b.length);
		return b;
	}

	/** converts the EBCDIC (Cp933) content to ASCII in place */
	public ByteBuffer ebcdicToAscii() {
		try {
			byte[] b = new String(buf, 0, count, "Cp933").getBytes();
			// Resetting count before appending reuses the existing array, so the converted bytes
			// replace the old content instead of following it.
			count = 0;
			return append(b);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public String toString() {
		return new String(buf, 0, count);
	}
}
