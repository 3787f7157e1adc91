/*
 * Turns Java values into BER tag-length-value octets and hands every octet to the subclass through
 * putOctet and putOctets. Each encode method builds its tag and length with encodeTagAndLength,
 * then writes the content bytes. Two one-shot settings change how the next tag is written.
 * nextIsImplicit swaps in a different tag number, and encodeChoice checks the tag against a list
 * of allowed tags. encodeTag clears both settings once it has used them, so they must be set just
 * before the encode call they are meant for.
 */
package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * BaseBEREncoder
 * @see ASN1Encoder
 */

public abstract class BaseBEREncoder extends ASN1Encoder
{
	/**
	 * Tag number used in place of the next encoded tag while specialTag is set.
	 */
	protected int implicitTag;
	protected boolean specialTag;
	/**
	 * Allowed tags for the next tag written, set by encodeChoice, or null when there is no check.
	 */
	protected int[] expectedTaglist;

	// GeneralizedTime format strings, from millisecond precision down to seconds
	private static final String[] timeFormat = {"yyyyMMddHHmmss.SSS'Z'", "yyyyMMddHHmmss.SS'Z'",
	                                            "yyyyMMddHHmmss.S'Z'", "yyyyMMddHHmmss'Z'"};

	// Constructor
	public BaseBEREncoder()
	{
		implicitTag = 0;
		specialTag = false;
	}

	// Encoding Tag
	protected int encodeTag(boolean constructed, int tag) throws ASN1Exception
	{
		return encodeTag(constructed, tag, true);
	}

	/**
	 * Works out the final tag octet and writes it only when flag is true. An implicit override
	 * replaces the tag number, and then bit 0x20 is added for constructed encodings. The check
	 * against expectedTaglist therefore compares the full octet, including the constructed bit.
	 * Both one-shot settings are cleared here, so they apply to exactly one tag.
	 */
	protected int encodeTag(boolean constructed, int tag, boolean flag) throws ASN1Exception
	{
		if(specialTag == true)
		{
			tag = this.implicitTag;
			specialTag = false;
		}

		int theTag = tag;
		if(constructed) { theTag |= 0x20; }

		if(expectedTaglist != null)
		{
			boolean isExpected = false;
			for(int i=0; i<expectedTaglist.length; i++)
			{
				if(theTag == expectedTaglist[i])
				{
					isExpected = true;
					break;
				}
			}

			// The tag list is cleared before the exception is thrown, so a failed check does not
			// carry over into the next tag.
			expectedTaglist = null;

			if(isExpected == false) { throwASN1Exception("Unexpected Tag : " + ASN1Tag.tagToString(theTag)); }
		}

		if(flag) { putOctet(theTag); }

		return theTag;
	}

	/**
	 * A length of -1 writes 0x80, the indefinite-length marker. Lengths below 128 use the short
	 * form of one octet. Longer lengths use 0x80 plus the number of following big-endian octets.
	 * For example, 300 is 0x12C, so it takes the start 2, size 2 branch and writes 0x82 0x01 0x2C.
	 */
	protected void encodeLength(int length) throws ASN1Exception
	{
		if(length == 0)			putOctet(0);
		else if(length == -1)	putOctet(0x80);
		else if(length < 128)	putOctet(length);
		else
		{
			byte[] temp = new byte[4];
			temp[0] = (byte)(length >>> 24);
			temp[1] = (byte)((length >>> 16) & 0xff);
			temp[2] = (byte)((length >>> 8) & 0xff);
			temp[3] = (byte)(length & 0xff);

			int start = 0, size = 0;

			if(length > 0xff)
			{
				if(length > 0xffff)
				{
					if(length > 0xffffff)
					{
						start = 0;
						size = 4;
					}
					else
					{
						start = 1;
						size = 3;
					}
				}
				else
				{
					start = 2;
					size = 2;
				}
			}
			else
			{
				start = 3;
				size = 1;
			}

			putOctet(0x80 | size);
			putOctets(temp, start, size);
		} // END if
	}

	protected void encodeTagAndLength(boolean constructed, int tag, int length) throws ASN1Exception
	{
		encodeTag(constructed, tag);
		encodeLength(length);
	}

	// Encoding Boolean
	public void encodeBoolean(boolean b) throws ASN1Exception
	{
		encodeTagAndLength(false, 1, 1);

		// DER only allow 0xFF for TRUE
		if(b) { putOctet(0xFF); }
		else	{ putOctet(0x00); }
	}

	// Encoding Integer
	public void encodeInteger(int n) throws ASN1Exception
	{
		BigInteger bn = BigInteger.valueOf(n);
		encodeInteger(bn);
	}

	public void encodeInteger(long n) throws ASN1Exception
	{
		BigInteger bn = BigInteger.valueOf(n);
		encodeInteger(bn);
	}

	/**
	 * BigInteger.toByteArray gives two's complement bytes. Leading octets are skipped while they
	 * only repeat the sign of the next octet. For example, 128 gives 00 80, and the 00 is kept
	 * because 0x80 has its top bit set, so the output is 02 02 00 80.
	 */
	public void encodeInteger(BigInteger n) throws ASN1Exception
	{
		byte[] data = n.toByteArray();

		int start = 0;
		if(data.length>1)
		{
			while (true)
			{
				if( (data[start] == 0) && ((data[start + 1] & 0x80) == 0) ) { start++; }
				else if( (data[start] == 0xff) && ((data[start + 1] & 0x80) != 0) ) { start++; }
				else
				{
					break;
				}
			}
		}

		encodeTagAndLength(false, 2, data.length - start);
		putOctets(data, start, data.length - start);
	}

	public void encodeNull() throws ASN1Exception
	{
		encodeTagAndLength(false, 5, 0);
	}

	/**
	 * Uses the same minimal two's-complement trimming as encodeInteger, but writes tag 10.
	 */
	public void encodeEnumeration(int n) throws ASN1Exception
	{
		BigInteger bn = BigInteger.valueOf(n);
		byte[] data = bn.toByteArray();

		int start = 0;
		if(data.length>1)
		{
			while (true)
			{
				if( (data[start] == 0) && ((data[start + 1] & 0x80) == 0) ) { start++; }
				else if( (data[start] == 0xff) && ((data[start + 1] & 0x80) != 0) ) { start++; }
				else
				{
					break;
				}
			}
		}

		encodeTagAndLength(false, 10, data.length - start);
		putOctets(data, start, data.length - start);
	}

	// Encoding Time
	public void encodeUTCTime(Date time) throws ASN1Exception
	{
		// UTC time use GMT
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		// The year has two digits and the time is shown in GMT with a trailing Z, with no
		// fractional seconds.
		DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
		sdf.setTimeZone(gmt);

		String timeStr = sdf.format(time);

		try
		{
			byte[] tbyte = timeStr.getBytes("ISO8859_1");

			encodeTagAndLength(false, 23, tbyte.length);
			putOctets(tbyte, 0, tbyte.length);
		} catch(UnsupportedEncodingException e) {/* ignore */}
	}

	// DER에서는 millisecond를 사용하지 않아야 한다.
	public void encodeGeneralizedTime(Date time) throws ASN1Exception
	{
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		sdf.setTimeZone(gmt);
		String tstr = sdf.format(time);

		try
		{
			byte[] tbyte = tstr.getBytes("ISO8859_1");

			encodeTagAndLength(false, 24, tbyte.length);
			putOctets(tbyte, 0, tbyte.length);
		} catch(UnsupportedEncodingException e) {/* ignore */}
	}

	/**
	 * Picks a format by the millisecond part and then strips trailing zeros before the Z from any
	 * fraction. For example, 120 ms matches tl % 10 == 0, is formatted with timeFormat[0] as
	 * ".120Z", and then becomes ".12Z". A whole second gets no fraction at all.
	 */
	public void encodeGeneralizedTimeMillis(Date time) throws ASN1Exception
	{
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		long tl = time.getTime() % 1000;

		DateFormat sdf;

		// 한 default value로 설정하지 않고 millisecond를 어디까지 넣는지에 따라...
		if(tl == 0) { sdf = new SimpleDateFormat(timeFormat[3]); }
		else if(tl % 100 == 0) { sdf = new SimpleDateFormat(timeFormat[2]); }
		else if(tl % 10 == 0) { sdf = new SimpleDateFormat(timeFormat[0]); }
		else { sdf = new SimpleDateFormat(timeFormat[0]); }
		sdf.setTimeZone(gmt);
		String timestr = sdf.format(time);
		if(tl != 0) { timestr = timestr.replaceAll("0+Z$", "Z"); }

		try
		{
			byte[] tstr = timestr.getBytes("ISO8859_1");

			encodeTagAndLength(false, 24, tstr.length);
			putOctets(tstr, 0, tstr.length);
		} catch(UnsupportedEncodingException e) {/* ignore */}
	}

	// Encoding Object Identifier(OID)
	public void encodeObjectIdentifier(String oid) throws ASN1Exception
	{
		encodeObjectIdentifier(new ASN1OID(oid));
	}

	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception
	{
		byte[] data = oid.encode();

		if(data == null) { throwASN1Exception("Invalid OID"); }

		encodeTagAndLength(false, 6, data.length);
		putOctets(data, 0, data.length);
	}

	// Encoding Octet String
	public void encodeOctetString(byte[] data, int start, int length) throws ASN1Exception
	{
		encodeTagAndLength(false, 4, length);
		putOctets(data, start, length);
	}

	// Encoding BitString
	public void encodeBitString(ASN1BitString bs) throws ASN1Exception
	{
		// The first content octet is the count of unused bits in the last byte, so the length is
		// one more than the data.
		int padlen = bs.getUnusedBits();

		byte[] data = bs.getAsByteArray();

		encodeTagAndLength(false, 3, 1 + data.length);

		putOctet(padlen);
		putOctets(data, 0, data.length);
	}

	public void encodePrintableString(String value) throws ASN1Exception
	{
		encodeGenericString(19, value);
	}

	public void encodeVisibleString(String value) throws ASN1Exception
	{
		encodeGenericString(26, value);
	}

	public void encodeT61String(String value) throws ASN1Exception
	{
		encodeGenericString(20, value);
	}

	public void encodeIA5String(String value) throws ASN1Exception
	{
		encodeGenericString(22, value);
	}

	public void encodeNumericString(String value) throws ASN1Exception
	{
		encodeGenericString(18, value);
	}

	// Generic String Encoding Method
	protected void encodeGenericString(int type, String value) throws ASN1Exception
	{
		// A null string is written as a zero-length value with the given tag.
		if(value == null)
		{
			encodeTagAndLength(false, type, 0);
		}
		else
		{
			try
			{
				// ISO-8859-1 gives one byte per character. Characters outside that set are
				// replaced by String.getBytes's replacement byte.
				byte[] data = value.getBytes("ISO8859_1");
				encodeTagAndLength(false, type, data.length);
				putOctets(data, 0, data.length);
			} catch(UnsupportedEncodingException e) { /* ignore */ }
		}
	}

	/**
	 * Splits each UTF-16 char into two big-endian bytes, so the output is twice as long as the
	 * input. This is the layout encodeBMPString writes.
	 */
	protected static byte[] charArrayToByteArray(char[] c)
	{
		byte[] b = new byte[c.length*2];
		for(int i=0, j=0; i<c.length; i++, j+=2)
		{
			b[j] = (byte)((c[i] & 0xff00) >>> 8);
			b[j+1] = (byte)(c[i] & 0xff);
		}

		return b;
	}

	public void encodeBMPString(String str) throws ASN1Exception
	{
		byte[] data = charArrayToByteArray(str.toCharArray());
		encodeTagAndLength(false, 30, data.length);
		putOctets(data, 0, data.length);
	}

	public void encodeUTF8String(String str) throws ASN1Exception
	{
		byte[] data = null;
		try
		{
			data = str.getBytes("UTF8");
		} catch (Exception e)
		{
			e.printStackTrace();
			throwASN1Exception(e, "Unsupported Encoding");
		}

		encodeTagAndLength(false, 12, data.length);
		putOctets(data, 0, data.length);
	}

	// Encoding ASN1Any
	// Specified 'any' type including tag and l/v
	public void encodeAny(byte[] data) throws ASN1Exception
	{
		encodeAny(data, 0, data.length);
	}

	public void encodeAny(ASN1Any asn1Any) throws ASN1Exception
	{
		byte[] a = asn1Any.getEncoded();
		encodeAny(a, 0, a.length);
	}

	// Specified 'data[start] ~ data[start + length -1]' is 'any' type data
	// including tag and l/v
	public void encodeAny(byte[] data, int start, int length) throws ASN1Exception
	{
		if(	(start < 0) ||
			(length > data.length) ||
			(length - start < 0) ||
			(length < 0) )
		{
			throwASN1Exception(new IndexOutOfBoundsException());
		}
		else if(length == 0) { return; }

		boolean constructed = ((data[start] & 0x20) != 0);
		int tag = data[start] & 0xff;

		encodeTag(constructed, tag);
		putOctets(data, start + 1, length - 1);
	}

	// Encoding choice element
	public void encodeChoice(int which, int[] taglist) throws ASN1Exception
	{
		// Only the tag list is stored. The next encodeTag call checks its tag against the list and
		// then clears it.
		expectedTaglist = taglist;
	}

	// api for implicit tag encoding
	public void nextIsImplicit(int tag) throws ASN1Exception
	{
		specialTag = true;
		implicitTag = tag;
	}

	// api for default value encoding
	public boolean encodeDefault() throws ASN1Exception
	{
		return false;
	}

	public void nextHasSizeConstraints(long start, long end) throws ASN1Exception
	{
	}

	public void nextHasAlphabetConstraint(String str) throws ASN1Exception
	{
	}

	/* ***********************************************************
	 *                    Abstract methods
	 * ***********************************************************/
	protected abstract void putOctet(int data) throws ASN1Exception;

	protected abstract void putOctets(byte[] data, int start, int length) throws ASN1Exception;


	protected void throwASN1Exception(Exception ex) throws ASN1Exception { throw new ASN1Exception(ex); }

	protected void throwASN1Exception(String msg) throws ASN1Exception { throw new ASN1Exception(msg); }

	protected void throwASN1Exception(Exception ex, String msg) throws ASN1Exception
	{
		throw new ASN1Exception(ex, msg);
	}
}
