package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

/**
 * Abstract class which all ASN.1 objects should extend. This enforces that
 * all ASN.1 objects can be encoded and decoded. This class also provides the
 * <code>getEncoded</code> method to create the DER representation of the 
 * object.
 */
public abstract class ASN1Object 
	implements ASN1Type
{
	/**
	 * True if this ASN1Object has already been modified since it was last
	 * encoded.
	 */
	protected boolean modified = true;
	/**
	 * The DER representation of the object.
	 */
	protected byte[] encoded = null;

	/**
	 * Returns the DER encoded representation of this ASN1Object.
	 */
	public byte[] getEncoded()
		throws ASN1Exception
	{
		if (modified || encoded == null)
		{
			DEREncoder der = new DEREncoder();
			encode(der);
			encoded = der.toByteArray();
			der.finish();
			modified = false;
		}
		return encoded;
	}

	/**
	 * Method to encode this ASN1Object.
	 * @param encoder An ASN1Encoder for the encoding of this object.
	 */
	abstract public void encode(ASN1Encoder encoder)
		throws ASN1Exception;

	/**
	 * Method to decode this ASN1Object.
	 * @param decoder An ASN1Decoder for the encoding of this object.
	 */
	abstract public void decode(ASN1Decoder decoder)
		throws ASN1Exception;
}
