/*
 * Holds a DSA signature's r and s and converts them to and from a DER SEQUENCE of two INTEGERs,
 * with r first. The values come from the setters, from the two-argument constructor, or from
 * decoding bytes, which also keeps a copy of the input in encoded and clears the inherited
 * modified flag.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/* ASN.1 SEQUENCE of the DSA signature values r and s. */
public class DSASignedData extends ASN1Object{
    private BigInteger        R = null;
    private BigInteger        S = null;

    public DSASignedData(){
    }

    /**
     * The setters leave modified alone, so this constructor sets it explicitly once both values
     * are stored.
     */
    public DSASignedData(BigInteger r, BigInteger s){
        this.setR(r);
        this.setS(s);

        modified = true;
    }

    public DSASignedData(byte[] bytes) throws ASN1Exception{
        ASN1Decoder                            data = null;

        data = new DERDecoder(bytes);
        decode(data);
        encoded = (byte[])bytes.clone();
        modified = false;
    }

    public void setR(BigInteger r){
        R = r;
    }

    public void setS(BigInteger s){
        S = s;
    }

    public BigInteger getR(){
        return R;
    }

    public BigInteger getS(){
        return S;
    }

    // ASN1Object abstract method implementation(s)
    public void encode(ASN1Encoder data) throws ASN1Exception{
        // r has to be written before s, matching the order decode reads them. endOf closes the
        // SEQUENCE using the offset returned by encodeSequence.
        int offSet = data.encodeSequence();
        data.encodeInteger(R);
        data.encodeInteger(S);
    data.endOf(offSet);
    }

    public void decode(ASN1Decoder data) throws ASN1Exception{
        int offSet = data.decodeSequence();
        R = data.decodeInteger();
        S = data.decodeInteger();
    data.endOf(offSet);
    }
}
