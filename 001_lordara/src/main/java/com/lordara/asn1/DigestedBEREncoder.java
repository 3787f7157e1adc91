/*
 * Makes a BEREncoder that also feeds every octet it writes into stacked MessageDigest arrays.
 * Pushing an array starts digesting later output and popping it stops. Nested pushes let an inner
 * range be hashed while the outer digests continue.
 */
package com.lordara.asn1;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedBEREncoder extends BEREncoder
{
	private Stack filterStack;

	public DigestedBEREncoder(OutputStream x)
	{
		super(x);
		filterStack = new Stack();
	}

	protected void putOctet(int d) throws ASN1Exception
	{
		super.putOctet(d);

		try
		{
			// Every array on the stack is updated, not only the top one, so outer digests also
			// cover bytes written inside inner ranges.
			for(int i=0; i<filterStack.size(); i++)
			{
				MessageDigest[] digestAry = (MessageDigest[])filterStack.elementAt(i);
				for(int j=0; j<digestAry.length; j++)
				{
					digestAry[j].update((byte)(d & 0xFF));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any digest failure is passed on as an ASN1Exception, after the octet has already
			// been written.
			throw new ASN1Exception(ex.toString());
		}
	}

	protected void putOctets(byte[] data, int start, int length) throws ASN1Exception
	{
		super.putOctets(data, start, length);

		try
		{
			for(int i=0; i<filterStack.size(); i++)
			{
				MessageDigest[] digestAry = (MessageDigest[])filterStack.elementAt(i);
				for(int j=0; j<digestAry.length; j++)
				{
					digestAry[j].update(data, start, length);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ASN1Exception(ex.toString());
		}
	}

	public void pushMessageDigest(MessageDigest[] ex) { filterStack.push(ex); }

	public MessageDigest[] popMessageDigest()
	{
		return (MessageDigest[])filterStack.pop();
	}
}
