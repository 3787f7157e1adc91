package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestedBERDecoder extends BERDecoder
{
	private DigestedInputStream dis;

	/**
	 * This class should be used to parse ASN.1 DER and BER special structures.
	 *
	 * @param data The byte array to parse.
	 * @param start First positon of data.
	 * @param length The length of data.
	 */
	public DigestedBERDecoder(byte[] data, int start, int length)
	{
		super(data, start, length);

		ByteArrayInputStream bais = new ByteArrayInputStream(data, start, length);
		dis = new DigestedInputStream(new BufferedInputStream(bais), 8);

		this.input = dis;
	}

	/**
	 * This class should be used to parse ASN.1 DER and BER special structures.
	 *
	 * @param data The byte array to parse.
	 */
	public DigestedBERDecoder(byte[] data)
	{
		this(data, 0, data.length);
	}

	/**
	 * This class should be used to parse ASN.1 DER and BER special structures.
	 *
	 * @param inStream the input stream to parse.
	 */
	public DigestedBERDecoder(InputStream inStream)
	{
		super(inStream);

		dis = new DigestedInputStream(new BufferedInputStream(inStream), 8);
		this.input = dis;
	}

	/**
	 * This method sets additional MessageDigest package.
	 * Data read is provided to the MessageDigest objects until they are
	 * removed with #popMessageDigest().
	 *
	 * @param ex additional MessageDigest objects.
	 * @see #popMessageDigest
	 */
	public void pushMessageDigest(MessageDigest[] ex)
	{
		dis.pushMessageDigest(ex);
	}

	/**
	 * This method removes and returns the MessageDigest objects on top of
	 * the current stack.
	 *
	 * @return the MessageDigest[] object
	 */
	public MessageDigest[] popMessageDigest()
	{
		return dis.popMessageDigest();
	}

	/**
	 * This method should be used to specify the starting position for digest.
	 * It will match with the nearest #digestStop() to
	 * actually digest.
	 *
	 * @see #digestStop
	 */
	public boolean digestStart()
	{
		return dis.digestStart();
	}

	/**
	 * This method should be used to stop digesting the input.
	 * It will match with the begin mark from #digestStart()
	 *
	 * @see #digestStart
	 */
	public void digestStop()
	{
		dis.digestStop();
	}
}
