package com.lordara.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte buffer of CaptureInputStream.
 */
public class ASN1ByteArrayOutputStream extends ByteArrayOutputStream
{
	public ASN1ByteArrayOutputStream(int size)
	{
		super(size);
	}
}
