package com.lordara.asn1;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedDEREncoder extends DEREncoder
{
	private Stack filterStack;
	private boolean flag;
	private FileOutputStream fos;

	public DigestedDEREncoder()
	{
		super();
		filterStack = new Stack();
		flag = false;
	}

	protected void putOctet(int d) throws ASN1Exception
	{
		if(flag == true)
		{
			try
			{
				fos.write(d);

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

	protected void putOctets(byte[] data, int start, int length) throws ASN1Exception
	{
		if(flag == true)
		{
			try
			{
				fos.write(data, start, length);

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

	public boolean digestStart()
	{
		try
		{
			fos = new FileOutputStream("/tmp/output");
		} catch(Exception ex) {/* ignore */}

		flag = true;
		return true;
	}

	public void digestStop()
	{
		try
		{
			fos.close();
		} catch(Exception ex) {/* ignore */}

		flag = false;
	}
}
