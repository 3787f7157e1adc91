/*
 * Holds raw RC2 key bytes, copying them in the constructor and in getEncoded so the stored array
 * is never handed out. The externalized form is one length byte followed by the key bytes; the
 * public no-argument constructor lets deserialization create the object before readExternal fills
 * it.
 */
package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class RC2Key
	implements javax.crypto.SecretKey, java.io.Externalizable
{
	private byte[] key;

	public RC2Key()
	{
	}

	public RC2Key(byte[] key)
	{
		this.key = new byte[key.length];
		System.arraycopy(key, 0, this.key, 0, key.length);
	}

	public String getAlgorithm() { return "RC2"; }
	public String getFormat() { return "RAW"; }
	public byte[] getEncoded()
	{
		byte[] out = new byte[key.length];
		System.arraycopy(key, 0, out, 0, key.length);
		return out;
	}

	public void writeExternal(ObjectOutput out)
	throws IOException
	{
		// write(int) keeps only the low 8 bits, and read() returns it as 0 to 255.
		out.write((byte)key.length);
		out.write(key);
	}

	public void readExternal(ObjectInput in)
	throws IOException
	{
		int length = in.read();
		key = new byte[length];
		in.readFully(this.key, 0, length);
	}

	protected void finalize()
	throws Throwable
	{
		for (int i=0; i<key.length; i++)
			key[i] = (byte)0;
	}
}
