/*
 * Thin wrapper over SiteUtil's a2e and e2a byte conversions, for plain arrays and for ByteBuffers.
 */
package com.melvarix.common.util;

import com.melvarix.common.io.ByteBuffer;
import com.melvarix.site.SiteUtil;

/**
 * ASCII(KSC5601) <-> EBCDIC(Cp933) 변환. 변환은 SiteUtil을 사용한다.
 */
public class CharConvert
{
	public ByteBuffer convertAsciiToEbcdic(ByteBuffer ascii)
	{
		return new ByteBuffer(SiteUtil.a2e(ascii.toBytes()));
	}

	public byte[] convertAsciiToEbcdic(byte[] ascii)
	{
		return SiteUtil.a2e(ascii);
	}

	/**
	 * 주어진 배열 안에서 변환한다.
	 */
	public void convertEbcdicToAscii(byte[] ebcdic)
	{
		byte[] ascii = SiteUtil.e2a(ebcdic);
		// Copies only the overlap, so a shorter result leaves the tail of the input unchanged and
		// a longer one is cut to the input length.
		System.arraycopy(ascii, 0, ebcdic, 0, Math.min(ascii.length, ebcdic.length));
	}
}
