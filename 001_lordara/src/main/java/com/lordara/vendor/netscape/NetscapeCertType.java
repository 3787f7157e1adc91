/*
 * Keeps the certificate-type flags as one byte of bit masks and writes them as a four-byte DER BIT
 * STRING: tag 3, length 2, the unused-bit count, then the flag byte with those unused low bits
 * cleared. setUsage, removeUsage and loadExtension change the byte, decoding reads it back from
 * the same layout, and a zero byte makes shouldOmitted true.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

public class NetscapeCertType extends Extension
    implements SettableExtension
{
	public static final String OID = "2.16.840.1.113730.1.1";

	public static final byte SSL_CLIENT = (byte)0x80;
	public static final byte SSL_SERVER	= (byte)0x40;
	public static final byte SMIME 		= (byte)0x20;
	public static final byte OBJECT_SIGNING = (byte)0x10;
	public static final byte RESERVED 	= (byte)0x08;
	public static final byte SSL_CA 		= (byte)0x04;
	public static final byte SMIME_CA 	= (byte)0x02;
	public static final byte OBJECT_SIGNING_CA = (byte)0x01;

	private byte unusedbits = 0;
	private byte usage = 0;
	/**
	 * Entry n clears the low n bits, so unusedbits must lie from 0 to 8 when encoding indexes this
	 * table.
	 */
	private static final byte CLEARMASKS[] = {
		(byte)0xff, (byte)0xfe, (byte)0xfc, (byte)0xf8, (byte)0xf0, (byte)0xe0, (byte)0xc0, (byte)0x80, (byte)0x00
	};

	public NetscapeCertType()
	{
		this(false, (byte)0x00);
	}

	public NetscapeCertType(boolean critical, byte usage)
	{
		setExtensionID(OID);
		setCritical(critical);
		this.unusedbits = 0;
		this.usage = usage;
	}

	public NetscapeCertType(byte[] extvalue)
		throws ASN1Exception
	{
		this();
		extVal = (byte[])extvalue.clone();
		decodeExtValue();
	}

	public boolean isProperUsage(byte mask)
	{
		// True when any bit of mask is set, not only when all are.
		return ((usage & mask) != 0x00);
	}

	public void setUsage(byte mask)
	{
		modified = true;
		unusedbits = 0;
		usage |= mask;
	}

	public void removeUsage(byte mask)
	{
		modified = true;
		unusedbits = 0;
		// XOR with 0xff inverts the mask; for example usage 0xC0 minus SSL_SERVER 0x40 becomes
		// 0xC0 & 0xBF = 0x80.
		usage &= (mask^(byte)0xff);
	}

	protected void encodeExtValue()
		throws ASN1Exception
	{
		int idx = (((usage&0xff) > 0) ? 2 : 1);
		byte[] mask = new byte[4];
		mask[0] = (byte)3; mask[1] = (byte)2;
		mask[2] = unusedbits; mask[3] = (byte)(usage & CLEARMASKS[unusedbits]);
		extVal = mask;
	}

	protected void decodeExtValue()
		throws ASN1Exception
	{
		byte[] data = extVal;
		int len = data[1];
		// Only the tag byte is checked; the unused-bit count and the flags come from fixed
		// positions 2 and 3.
		if ( data[0] != (byte) 3 )
		{
			throw new ASN1Exception("Illegal Encoding");
		}
		this.unusedbits = data[2];
		this.usage = data[3];
	}

	protected boolean shouldOmitted()
	{
		return (usage == (byte) 0x00);
	}

	public boolean loadExtension(boolean critical, String value,
										 X509Certificate cert)
	{
		setCritical(critical);

		// Tokens are split on whitespace and commas, matched case-insensitively and added to the
		// existing flags; unknown words are skipped, so "client, sslca" gives 0x84 from an empty
		// start.
		StringTokenizer st = new StringTokenizer(value, "\t\n\r\f, ");

		while (st.hasMoreTokens())
		{
			String token = st.nextToken().toLowerCase();

			if (token.equals("client"))
				usage |= 0x80;
			else if (token.equals("server"))
				usage |= 0x40;
			else if (token.equals("email"))
				usage |= 0x20;
			else if (token.equals("object"))
				usage |= 0x10;
			else if (token.equals("sslca"))
				usage |= 0x04;
			else if (token.equals("emailca"))
				usage |= 0x02;
			else if (token.equals("objectca"))
				usage |= 0x01;
			else if (token.equals("reserved"))
				usage |= 0x08;
		}

		return true;
	}
}
