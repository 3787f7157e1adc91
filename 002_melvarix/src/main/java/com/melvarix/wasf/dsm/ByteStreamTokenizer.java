/*
 * Splits a byte array into byte-array tokens on a field delimiter and, optionally, a second row
 * delimiter. The input and the delimiters are copied when the tokenizer is constructed. Callers
 * loop hasMoreTokens/nextToken. nextToken uses FindBytes to locate the next delimiter from
 * iPointer, copies the bytes before it, and then moves iPointer past whichever delimiter matched.
 * Delimiters given as strings of two or more characters are parsed by SpecialCharToByte into
 * escape or hex forms.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.util.WasfUtil;


public final class ByteStreamTokenizer {


	private int iPointer = 0;

	private boolean RowDel = false;

	/**
	 * Set by FindBytes when the match at the returned position was the row delimiter, so nextToken
	 * skips that delimiter's length instead of the field delimiter's.
	 */
	private boolean RowDelCut = false;

	private boolean TotalDelCut = false;


	private byte[] totalDel;


	private byte[] bDelimiter;
	private byte[] bData;
	private byte[] bRowDel;

	private int iDataLength;
	private int iDeliLength;
	private int iRowDLength;

	private int iTotalLength;

	WasfUtil wu = WasfUtil.getInstance();



	public ByteStreamTokenizer (byte[] byts, byte[] delimiter)
	{
		// Copying means later changes to the caller's arrays do not affect tokenizing.
		bDelimiter = BytesCopy(delimiter);
		bData = BytesCopy(byts);

		iDataLength = bData.length;
		iDeliLength = bDelimiter.length;

	}


	public ByteStreamTokenizer (byte[] byts, char delimiter)
	{
		bDelimiter = BytesCopy(charTobytes(delimiter));
		bData = BytesCopy(byts);

		iDataLength = bData.length;
		iDeliLength = bDelimiter.length;
	}


	/**
	 * A one-character string is used literally; longer strings go through SpecialCharToByte, so
	 * "\\t" becomes a tab byte.
	 */
	public ByteStreamTokenizer (byte[] byts, String delimiter)
	{
		if (delimiter.length() == 1)
		{
			bDelimiter = BytesCopy(charTobytes(delimiter.charAt(0)));
		}
		else
			bDelimiter = BytesCopy(SpecialCharToByte(delimiter));

		bData = BytesCopy(byts);
		iDataLength = bData.length;
		iDeliLength = bDelimiter.length;
	}

	public ByteStreamTokenizer(byte[] byts, String delimiter, String row_del)
	{
		if (delimiter.length() == 1)
		{
			bDelimiter = BytesCopy(charTobytes(delimiter.charAt(0)));
		}
		else
			bDelimiter = BytesCopy(SpecialCharToByte(delimiter));

		if (row_del.length() == 1)
		{
			bRowDel = BytesCopy(charTobytes(row_del.charAt(0)));
		}
		else
			bRowDel = BytesCopy(SpecialCharToByte(row_del));

		bData = BytesCopy(byts);

		totalDel = WasfUtil.arrayAppend(bDelimiter,bRowDel);

		iDataLength = bData.length;
		iDeliLength = bDelimiter.length;
		iRowDLength = bRowDel.length;
		iTotalLength = totalDel.length;
		RowDel = true;

	}

	/**
	 * Counts only field-delimiter matches, ignoring the row delimiter and iPointer, plus one if
	 * bytes remain after the last match. For "a|b" with "|" the match at 1 gives 1, and the
	 * remainder adds 1, for 2.
	 */
	public final int countTokens()
	{
		int count 	= 0;
		int iPartPointer = 0;

		boolean check = true;

		for (int i=iPartPointer; i< iDataLength-1; i++)
		{
			check = true;
			int iii = i + iDeliLength;

			for (int j=i; j<iii; j++)
			{
				if (j != 0)
				{
					if (bData[j] != bDelimiter[j - i])
					{
						check = false;
						break;
					}
				}
				else
				{

					if (bData[0] != bDelimiter[0])
					{
						check = false;
						break;
					}
				}
			}

			if (check)
			{
				count++;
				iPartPointer = i + iDeliLength;
			}
		}

		if (iPartPointer < iDataLength)
			count++;

		return count;
	}



	public final boolean hasMoreTokens()
	{
		if (iPointer >= iDataLength) {
			return false;
		} else {
			return true;
		}
	}



	/**
	 * Returns null only when FindBytes finds nothing left. A delimiter at the current position
	 * yields an empty token. A trailing delimiter produces no empty last token: "a|b|" gives "a"
	 * and "b".
	 */
	public final byte[] nextToken()
	{

		int position = FindBytes();
		if (position != -1)
		{
			int ilength = position - iPointer;
			byte[] token  = new byte[ilength];


			if (iPointer != 0)
			{
				for (int i=iPointer; i<position; i++)
					token[i - iPointer] = bData[i];
			}
			else
			{
				for (int i=0; i<position; i++)
					token[i] = bData[i];
			}

			// Advances past the delimiter just matched; after the final remainder, iPointer
			// reaches or passes iDataLength, ending hasMoreTokens.
			if (RowDelCut && RowDel && !TotalDelCut)
			{
				iPointer = position + iRowDLength;
			}
			else if (!RowDelCut && RowDel && TotalDelCut)
			{
				iPointer = position + iTotalLength;
			}
			else
				iPointer = position + iDeliLength;
			return token;
		}
		else
			return null;

   }




	/**
	 * At each position, the field delimiter is tried first and then the row delimiter, and the
	 * first position where either matches is returned. If there is no match but unread bytes
	 * remain, iDataLength is returned so the rest becomes the last token.
	 */
	private final int FindBytes()
	{
		boolean check = false;

		for (int i=iPointer; i<iDataLength; i++)
		{
			if (!check)
			{
				check = true;
				int iii = i + iDeliLength;

				for (int j=i; j<iii; j++)
				{
					if (j != 0)
					{
						if (j >= iDataLength || bData[j] != bDelimiter[j - i])
						{
							check = false;
							break;
						}
					}
					else
					{
						if (bData[0] != bDelimiter[0])
						{
							check = false;
							break;

						}
					}
				}
			}

			if (!check && RowDel)
			{
				RowDelCut = true;
				check = true;
				int iii = i + iRowDLength;
				for (int j=i; j<iii; j++)
				{
					if (j != 0)
					{
						if (j >= iDataLength || bData[j] != bRowDel[j - i])
						{
							check = false;
							RowDelCut = false;
							break;
						}
					}
					else
					{
						if (bData[0] != bRowDel[0])
						{
							check = false;
							RowDelCut = false;
							break;

						}
					}
				}
			}

			if (check)
				return i;
			else if (this.bData[i] > 0x7F)
				i += 1;
		}

		if (iPointer < iDataLength)
			return iDataLength;
		else
			return -1;

	}


	private final byte[] SpecialCharToByte(String str)
	{
		String SpecialsubString = str.substring(0,2);
		char ch = 0;

		if (SpecialsubString.equals("0x") || SpecialsubString.equals("\\u"))
		{
			int ilength = str.length();
			String subString = str.substring(2,ilength);
			int j = Integer.valueOf(subString,16);
			byte[] byt = {new Integer(j).byteValue()};
			return byt;
		}
		else if (SpecialsubString.substring(0,1).equals("\\") && SpecialsubString.substring(1,2).equals("n"))
			ch = '\n';
		else if (SpecialsubString.substring(0,1).equals("\\") && SpecialsubString.substring(1,2).equals("t"))
			ch = '\t';
		else if (SpecialsubString.substring(0,1).equals("\\") && SpecialsubString.substring(1,2).equals("r"))
			ch = '\r';
		else if (SpecialsubString.substring(0,1).equals("\\") && SpecialsubString.substring(1,2).equals("b"))
			ch = '\b';
		else if (SpecialsubString.substring(0,1).equals("\\") && SpecialsubString.substring(1,2).equals("0"))
			ch = '\0';
		else
		{
			return SpecialsubString.getBytes();
		}

		return charTobytes(ch);
	}



	/**
	 * Uses the platform default charset, so a non-ASCII character may become several bytes.
	 */
	private final byte[] charTobytes(char ch)
	{
		char[] cCh = {ch};
		String str = new String(cCh);
		return str.getBytes();
	}

	private final byte[] BytesCopy(byte[] byt)
	{
		byte[] byts = new byte[byt.length];
		System.arraycopy(byt,
						 0,
						 byts,
						 0,
						 byt.length);

		return byts;
	}



	/**
	 * Uses newline as the field delimiter and "|" as the row delimiter. It prints abcd, abc, an
	 * empty token from the adjacent "|\n", then dddf and erer.
	 */
	public static void main(String[] args) {

		String s = "abcd|abc|\ndddf|erer\n";

		String d1 = "\n";
		String d2 = "|";



		ByteStreamTokenizer bt = new ByteStreamTokenizer(s.getBytes(), d1, d2);

		while (bt.hasMoreTokens())
		{
			System.out.println(new String(bt.nextToken()));
		}

		long start = System.currentTimeMillis();
		System.out.println("END-------> " + (System.currentTimeMillis() - start));
		System.exit(0);


	}
}
