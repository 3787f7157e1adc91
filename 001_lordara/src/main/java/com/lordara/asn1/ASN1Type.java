package com.lordara.asn1;

/**
 * A value that encodes and decodes itself.
 */
public interface ASN1Type
{
	public void encode(ASN1Encoder encoder) throws ASN1Exception;

	public void decode(ASN1Decoder decoder) throws ASN1Exception;
}
