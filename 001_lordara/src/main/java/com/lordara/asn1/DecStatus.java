/*
 * Holds one decoded element's tag, value length and start position, so a decoder can tell when its
 * contents are used up.
 */
package com.lordara.asn1;

class DecStatus
{
	int tag;
	int valLen;
	int startPos;
	boolean isIndef;	// not used

	public DecStatus(int ptag, int plen, int pstartPos)
	{
		tag = ptag;
		valLen = plen;
		startPos = pstartPos;
	}

	public int getTag()
	{
		return tag;
	}

	public boolean isIndefinite()
	{
		return valLen == -1;
	}

	public boolean isEnd(int curPos) throws ASN1Exception
	{
		// With startPos 10 and valLen 5, curPos 15 ends the value and 16 throws.
		if(curPos - startPos > valLen)
		{
			throw new ASN1Exception("Fatal decoding error. read too much");
		}

		return (curPos - startPos == valLen);
	}
}
