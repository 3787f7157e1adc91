/*
 * Holds an ECDSA signature as its two integers R and S and converts it to and from a DER SEQUENCE
 * of two INTEGERs through encode and decode. A value is built either from the two integers or by
 * decoding a byte array, and a copy of that array is kept as the encoded form.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class ECDSASigValue extends ASN1Object {
    private BigInteger R = null;
    private BigInteger S = null;

    public ECDSASigValue() {}

    public ECDSASigValue(BigInteger r, BigInteger s) {
    	    setR(r);
	 setS(s);
	 modified = true;
    }

    public ECDSASigValue(byte[] seq) throws ASN1Exception {
	    DERDecoder decoder = new DERDecoder(seq);
	    decode(decoder);
	    this.encoded = ((byte[])seq.clone());
	    this.modified = false;
    }
	
	public void setR(java.math.BigInteger R) {
		this.R = R;
    }
	
	public void setS(java.math.BigInteger S) {
		this.S = S;
    }

	public BigInteger getR() {
		return R;
    }

	public BigInteger getS() {
		return S;
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int seq = encoder.encodeSequence();
		encoder.encodeInteger(this.R);
		encoder.encodeInteger(this.S);
		encoder.endOf(seq);
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int seq = decoder.decodeSequence();
		R = decoder.decodeInteger();
		// S is read after R inside the one SEQUENCE, matching the order encode writes them, since
		// nothing else tells the two untagged INTEGERs apart.
		this.S = decoder.decodeInteger();
		decoder.endOf(seq);
	}
}
