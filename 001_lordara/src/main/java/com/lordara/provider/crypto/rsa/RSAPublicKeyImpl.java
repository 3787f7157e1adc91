/*
 * Holds an RSA public key, a modulus and a public exponent, inside a PublicKeyInfo structure
 * reported as X.509 format. Parsing checks the algorithm identifier and reads the two integers
 * from the inner sequence. getEncoded writes the algorithm name, a null parameter and a fresh
 * modulus-exponent sequence into kinfo whenever modified is set. toString(StringBuffer,int) builds
 * an indented text description that the plain toString uses at level 0.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.util.Hex;
import com.lordara.util.StringUtil;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

public class RSAPublicKeyImpl implements RSAPublicKey {

    private PublicKeyInfo kinfo;
    /**
     * Starts false, but both constructors leave it true, so the first getEncoded on any new key
     * rebuilds kinfo's contents.
     */
    private boolean modified=false;

    private BigInteger mod;
    private BigInteger pubExp;

    public RSAPublicKeyImpl(BigInteger mod,
			    BigInteger pubExp)
    {
	// kinfo must exist before getEncoded runs, because getEncoded writes into it.
	kinfo=new PublicKeyInfo();
	setModulus(mod);
	setPublicExponent(pubExp);
    }

    public RSAPublicKeyImpl(byte[] key) throws InvalidKeyException {
        try {
            kinfo = new PublicKeyInfo(key);
            if (!kinfo.getAlg().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
	    BERDecoder dec=new DERDecoder(kinfo.getPublicKeyAsByteArray());
	    int mark;
	    mark=dec.decodeSequence();
	    mod=dec.decodeInteger();
	    pubExp=dec.decodeInteger();
	    dec.endOf(mark);
	    // Unlike the private keys, parsing leaves modified true, so the first getEncoded
	    // re-encodes modulus and exponent instead of returning the parsed bytes.
	    modified=true;
	}
	catch (Exception e) {
	    // Any failure, including a non-RSA identifier, becomes an InvalidKeyException carrying the
	    // caught exception's text.
	    throw new InvalidKeyException(e.toString());
	}
    }

    public void setModulus(BigInteger mod)
    {
	this.modified=true;
	this.mod=mod;
    }

    public void setPublicExponent(BigInteger pubExp)
    {
	this.modified=true;
	this.pubExp=pubExp;
    }

    public BigInteger getModulus() { return mod; }
    public BigInteger getPublicExponent() { return pubExp; }

    public String getFormat() { return "X.509"; }
    public String getAlgorithm() { return "RSA"; }

    /**
     * When modified, it overwrites kinfo's algorithm, parameter and key bytes and then clears the
     * flag; it returns null after printing the stack trace on failure.
     */
    public byte[] getEncoded()
    {
        try {
            if (modified) 
		{
		    kinfo.setAlgName("1.2.840.113549.1.1.1");
		    kinfo.setAlgParameter(null);
		    DEREncoder enc=new DEREncoder();
		    int mark=enc.encodeSequence();
		    enc.encodeInteger(mod);
		    enc.encodeInteger(pubExp);
		    enc.endOf(mark);
		    byte[] pkwrapper=enc.toByteArray();
		    kinfo.setPublicKey(pkwrapper);
		    byte[] retval=kinfo.getEncoded();
		    modified=false;
		    return retval;
		}
            else
                return kinfo.getEncoded();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends lines indented by level, with the modulus dump two levels deeper; for an exponent of
     * 65537 the last line reads "Exponent: 65537(0x10001)". The decimal part comes from intValue,
     * which keeps only the low 32 bits.
     */
    public void toString(StringBuffer text,int level)
    {
	StringUtil.indent(text,level);
	text.append("Public Key Algorithm : rsaEncryption\n");
	StringUtil.indent(text,level);
	text.append("RSA Public Key: (");
	text.append(mod.bitLength());
	text.append(" bit)\n");
	StringUtil.indent(text,level+1);
	text.append("Modulus (");
	text.append(mod.bitLength());
	text.append(" bit)\n");
	text.append(Hex.prettyDump(mod.toByteArray(),48,':',level+2));
	text.append('\n');
	StringUtil.indent(text,level+1);
	text.append("Exponent: ");
	text.append(pubExp.intValue());
	text.append("(0x");
	text.append(pubExp.toString(16));
	text.append(")\n");
    }
    /**
     * Starts at level 0 with a buffer of initial capacity 80, which grows as needed.
     */
    public String toString()
    {
	StringBuffer text=new StringBuffer(80);
	toString(text,0);
	return new String(text);
    }
}
