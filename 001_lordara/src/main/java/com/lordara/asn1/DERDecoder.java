package com.lordara.asn1;

import java.io.InputStream;

/**
 * The DERDecoder class.
 */

public class DERDecoder extends BERDecoder
{
/***************************************************************************************
 * Public methods
 ***************************************************************************************/

	/**
	 * This class should be used to parse input that is DER encoded.
	 * DERDecoder does not allow indefinite length encoding, which
	 * is possible in BER encoding.
	 *
	 * @param data The DER input.
	 * @param start Starting point of data.
	 * @param length Length of data.
	 */
	public DERDecoder(byte[] data, int start, int length)
	{
		super(data, start, length);
		forbidIndef = true;
	}

	/**
	 * This class should be used to parse input that is DER encoded.
	 * DERDecoder does not allow indefinite length encoding, which
	 * is possible in BER encoding.
	 *
	 * @param data The DER input.
	 */
	public DERDecoder(byte[] data)
	{
		this(data, 0, data.length);
	}

	/**
	 * This class should be used to parse input that is DER encoded.
	 *
	 * @param is The input stream for DER input.
	 */
	public DERDecoder(InputStream is)
	{
		super(is);
	}

	/**
	 * Does nothing; the setting cannot be changed on a DERDecoder.
	 * Use BERDecoder instead if you want have more freedom in your input.
	 *
	 * @param flag ignored.
	 * @see BERDecoder
	 */
	public void allowIndefiniteLength(boolean flag) { }

	/**
	 * This API is used to read DER Boolean type
	 *
	 * @return the decoded boolean value
	 * @exception ASN1Exception
	 *            parsing Exception when reading octets
	 */
	public boolean decodeBoolean() throws ASN1Exception
	{
		decodeTagAndLength();
		checkTag(1);

		if(valueLength > 1)
		{
			throw new ASN1Exception("Illegal boolean encoding in DER");
		}

		int acc = getOctet();
		if(acc != 0x00 && acc != 0xFF)
			throw new ASN1Exception("Illegal boolean encoding in DER");

		return acc != 0;
	}
}
