/*
 * Builds and parses an ASN.1 SEQUENCE of three parts: a KeySpecificInfo, an optional partyAInfo
 * OCTET STRING under explicit tag 0, and a suppPubInfo OCTET STRING under tag 2. encode embeds
 * keyInfo's own encoding as it stands. decode hands the shared decoder to keyInfo, which reads its
 * fields in place.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object{
    KeySpecificInfo keyInfo = new KeySpecificInfo();
    byte[] partyAInfo=null;
    byte[] suppPubInfo=null;

    public OtherInfo() {}

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int se=enc.encodeSequence();
        enc.encodeAny(this.keyInfo.getEncoded());

        if(partyAInfo != null) {
            int tmp=enc.encodeExplicit(0);
            enc.encodeOctetString(partyAInfo);
            enc.endOf(tmp);
        }

        // Unlike partyAInfo, suppPubInfo is always written, so it is expected to be set before
        // encoding.
        int tmp=enc.encodeExplicit(ASN1Tag.makeContextTag(2));
        enc.encodeOctetString(suppPubInfo);
        enc.endOf(tmp);
        enc.endOf(se);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int al=dec.decodeSequence();
        keyInfo.decode(dec);

        // When nextIsOptional reports the tag-0 element absent, partyAInfo becomes null; otherwise
        // the octet string is read inside its explicit wrapper.
        if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) 
            partyAInfo=null;
        else {
            int tmp=dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            partyAInfo=dec.decodeOctetString();
            dec.endOf(tmp);
        }


        int tmp=dec.decodeExplicit(ASN1Tag.makeExplicitTag(2));
        suppPubInfo=dec.decodeOctetString();
        dec.endOf(tmp);

        dec.endOf(al);
    }

    public void setKeyInfo(KeySpecificInfo value) {
        modified = true;
        // Copies the algorithm and counter into the existing keyInfo instead of keeping value, so
        // later changes to value do not reach this object.
        keyInfo.setAlgorithm(value.getAlgorithm());
        keyInfo.setCounter(value.getCounter());
    }

    public KeySpecificInfo getKeyInfo() {
        return keyInfo;
    }
    
    public void setPartyAInfo(byte[] value) {
        try {
            if(value==null) 
                partyAInfo=null;
            else
                partyAInfo=(byte[])value.clone();
        } catch(Throwable e) {
            throw rethrow(e);
        }
    }
    
    public byte[] getPartyAInfo() {
        try {
            if(partyAInfo==null)
                return null;
            return (byte[])partyAInfo.clone();
        } catch(Throwable e) {
            throw rethrow(e);
        }
    }
    
    // stores the low four bytes of the value, left-padded with zeros
    public void setSuppPubInfo(BigInteger counter) {
        // For example, 128 has toByteArray 00 80 and is stored as 00 00 00 80. getSuppPubInfo
        // reads it back as a signed number, giving 128.
        byte[] tmp=new byte[4];
        byte[] tmp1=counter.toByteArray();

        if(tmp1.length > tmp.length) {
            System.arraycopy(tmp1, tmp1.length-tmp.length, tmp, 0, tmp.length);
        } else {
            System.arraycopy(tmp1, 0, tmp, tmp.length-tmp1.length, tmp1.length);
        }

        this.suppPubInfo=tmp;
        modified = true;
    }
    
    public BigInteger getSuppPubInfo() {
        if (this.suppPubInfo == null) return null;
        else return new BigInteger(this.suppPubInfo);
    }

    /**
     * Casts to the unchecked type T, so any Throwable, checked or not, is rethrown unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    static private <T extends Throwable> RuntimeException rethrow
        (Throwable t) throws T{
        throw (T)t;
    }
}
