/*
 * Holds a KCDSA signature as an ASN.1 SEQUENCE of a BIT STRING R and an INTEGER S, and encodes or
 * decodes it through the ASN1Object decode and encode hooks.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

class KCDSASignedData extends ASN1Object{
	private ASN1BitString R;
	private BigInteger S;

	KCDSASignedData(byte[] hash, BigInteger S) 
	{
		this.R = new ASN1BitString();
		this.R.setByteArray(hash);
		// R is made of whole bytes, so no padding bits are declared in its last octet.
		this.R.setUnusedBits(0);
		this.S = S;
	}

	public KCDSASignedData(byte[] encoded) throws ASN1Exception
	{
		R = new ASN1BitString();
		decode(new DERDecoder(encoded));
		// A copy of the input is stored as the current encoding and modified is cleared.
		super.encoded = (byte[])encoded.clone();
		super.modified = false;
	}
	
	public byte[] getR() {
		return R.getAsByteArray();
	}

	public BigInteger getS() {
		return S;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int tag = dec.decodeSequence();
		R = dec.decodeBitString();
		S = dec.decodeInteger();
		dec.endOf(tag);
	}
	
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int tag = enc.encodeSequence();
		enc.encodeBitString(R);
		enc.encodeInteger(S);
		enc.endOf(tag);
	}

}
