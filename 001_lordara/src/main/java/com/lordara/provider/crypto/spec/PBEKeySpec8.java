package com.lordara.provider.crypto.spec;

import javax.crypto.spec.PBEKeySpec;

/**
 * A password that PKCS5KeyFactory encodes with the 8-bit (ASCII) password encoding of PKCS#5.
 */
public class PBEKeySpec8 extends PBEKeySpec
{
	public PBEKeySpec8(char[] password)
	{
		super(password);
	}
}
