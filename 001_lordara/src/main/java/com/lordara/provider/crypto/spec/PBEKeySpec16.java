package com.lordara.provider.crypto.spec;

import javax.crypto.spec.PBEKeySpec;

/**
 * A password that PKCS5KeyFactory encodes with the BMPString (big-endian UTF-16 with two zero bytes) password encoding of PKCS#12.
 */
public class PBEKeySpec16 extends PBEKeySpec
{
	public PBEKeySpec16(char[] password)
	{
		super(password);
	}
}
