/*
 * Encodes and decodes an ASN.1 SEQUENCE of an algorithm OID and a counter OCTET STRING. Each
 * setter marks the object modified.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KeySpecificInfo extends ASN1Object{
    private ASN1OID algorithm=new ASN1OID();
    /**
     * Holds four bytes after setCounter, but decode keeps whatever length the input carries; it
     * stays null until one of them runs.
     */
    private byte[] counter=null;

    public void setAlgorithm(String oid) {
	modified = true;
        algorithm.set(oid);
    }

    public void setAlgorithm(ASN1OID oid) {
	modified = true;
        algorithm.set(oid);
    }

    public String getAlgorithm() {
        return algorithm.get();
    }

    // stores the low four bytes of the counter, left-padded with zeros
    public void setCounter(BigInteger counter) {
        // For example, 1 gives 00 00 00 01. 2^32, whose toByteArray is 01 00 00 00 00, keeps only
        // its last four bytes, 00 00 00 00.
        byte[] tmp=new byte[4];
        byte[] tmp1=counter.toByteArray();
        if(tmp1.length > tmp.length) {
            System.arraycopy(tmp1, tmp1.length-tmp.length, tmp, 0, tmp.length);
        } else {
            System.arraycopy(tmp1, 0, tmp, tmp.length-tmp1.length, tmp1.length);
        }
        this.counter=tmp;
	modified = true;
    }

    public BigInteger getCounter() {
        // Reads the bytes as unsigned, so 00 00 00 FF returns 255.
        return new BigInteger(1, counter);
    }

    public KeySpecificInfo() {}
    
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int al=enc.encodeSequence();
        enc.encodeObjectIdentifier(this.algorithm);
        enc.encodeOctetString(counter);
        enc.endOf(al);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int al=dec.decodeSequence();
        this.algorithm=dec.decodeObjectIdentifier();
        counter=dec.decodeOctetString();
        dec.endOf(al);
    }
}
