/*
 * Works as a DER encoder that can also feed every output byte into stacked groups of MessageDigest
 * objects while digesting is switched on. digestStart and digestStop toggle one flag that covers
 * all groups. pushMessageDigest and popMessageDigest add and remove groups.
 */
package com.lordara.asn1;

import java.security.MessageDigest;
import java.util.Stack;

public class DigestedDEREncoder extends DEREncoder
{
	private Stack filterStack;
	private boolean flag;

	public DigestedDEREncoder()
	{
		super();
		filterStack = new Stack();
		flag = false;
	}

	protected void putOctet(int d) throws ASN1Exception
	{
		// Every group on the stack is updated, from bottom to top, not only the top group. Each
		// byte is digested before it is passed on to DEREncoder's output.
		if(flag == true)
		{
			try
			{
				for(int i=0; i<filterStack.size(); i++)
				{
					MessageDigest[] digestAry = (MessageDigest[])filterStack.elementAt(i);
					for(int j=0; j<digestAry.length; j++)
					{
						digestAry[j].update( (byte)(d & 0xFF) );
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw new ASN1Exception(ex.toString());
			}
		}

		super.putOctet(d);
	}

	/**
	 * This covers the same digests as putOctet, but updates them with the whole slice at once.
	 */
	protected void putOctets(byte[] data, int start, int length) throws ASN1Exception
	{
		if(flag == true)
		{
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

		super.putOctets(data, start, length);
	}

	public void pushMessageDigest(MessageDigest[] ex) { filterStack.push(ex); }

	public MessageDigest[] popMessageDigest()
	{
		return (MessageDigest[])filterStack.pop();
	}

	/**
	 * This only sets the flag, so no start position is recorded. Bytes written before this call
	 * are never digested.
	 */
	public boolean digestStart()
	{
		flag = true;
		return true;
	}

	public void digestStop()
	{
		flag = false;
	}
}
