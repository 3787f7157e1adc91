/*
 * Holds an RSA private key as only a modulus and a private exponent, wrapped in PKCS#8. The inner
 * sequence has exactly two integers, modulus then exponent, with no version field. It uses the
 * same modified-flag scheme as the CRT key: setters mark it dirty, and getEncoded rebuilds the
 * inner bytes only when it is set.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateKeyImpl implements RSAPrivateKey {

    private PrivateKeyInfo pkinfo=new PrivateKeyInfo();
    /**
     * Starts true so a key built from values is encoded on its first getEncoded call.
     */
    private boolean modified=true;

    private BigInteger mod;
    private BigInteger privExp;

    public RSAPrivateKeyImpl(BigInteger mod,
			      BigInteger privExp)
    {
	setModulus(mod);
	setPrivateExponent(privExp);
    }

    public RSAPrivateKeyImpl(byte[] key) throws InvalidKeyException {
        try {
            pkinfo = new PrivateKeyInfo(key);
            if (!pkinfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
	    BERDecoder dec=new DERDecoder(pkinfo.getPrivateKey());
	    int mark;
	    // Only two integers are read, so input must carry exactly modulus and exponent in that
	    // order, as getEncoded writes them.
	    mark=dec.decodeSequence();
	    mod=dec.decodeInteger();
	    privExp=dec.decodeInteger();
	    dec.endOf(mark);
            // The fields now match pkinfo, so getEncoded reuses it unchanged.
            modified=false;
	}
	catch (Exception e) {
	    // Any failure, including a non-RSA algorithm identifier, becomes an InvalidKeyException
	    // carrying the caught exception's text.
	    throw new InvalidKeyException(e.toString());
	}
    }

    public void setModulus(BigInteger mod)
    {
	this.modified=true;
	this.mod=mod;
    }

    public void setPrivateExponent(BigInteger exp)
    {
	this.modified=true;
	this.privExp=exp;
    }

    public BigInteger getModulus() { return mod; }
    public BigInteger getPrivateExponent() {return privExp; }

    public String getFormat() { return "PKCS#8"; }
    public String getAlgorithm() { return "RSA"; }

    /**
     * Re-encodes the two integers only after a change and clears the flag; it returns null after
     * printing the stack trace if encoding fails.
     */
    public byte[] getEncoded()
    {
        try {
            if (modified) 
		{
		    pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1",null));
		    DEREncoder enc=new DEREncoder();
		    int mark=enc.encodeSequence();
		    enc.encodeInteger(mod);
		    enc.encodeInteger(privExp);
		    enc.endOf(mark);
		    byte[] pkwrapper=enc.toByteArray();
		    pkinfo.setPrivateKey(pkwrapper);
		    byte[] retval=pkinfo.getEncoded();
		    modified=false;
		    return retval;
		}
            else
                return pkinfo.getEncoded();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null modulus or exponent makes toByteArray throw NullPointerException.
     */
    public String toString()
    {
	String retval="";
	retval+="Modules :\n";
	retval+=Hex.prettyDump(mod.toByteArray(),40,':');
	retval+="\n\nPrivateExponent :\n";
	retval+=Hex.prettyDump(privExp.toByteArray(),40,':');
	return retval;
    }
}
