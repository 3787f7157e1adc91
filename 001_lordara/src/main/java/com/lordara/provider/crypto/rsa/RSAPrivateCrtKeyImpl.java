/*
 * Holds an RSA private key in CRT form and converts it to and from PKCS#8 bytes. The byte
 * constructor unwraps a PrivateKeyInfo, checks its algorithm identifier and reads nine integers
 * from the inner sequence in a fixed order. getEncoded writes the same integers back in the same
 * order. The modified flag is set by every setter and by the value constructor, and it decides
 * whether getEncoded rebuilds the inner sequence or reuses the PrivateKeyInfo already held.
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
import java.security.interfaces.RSAPrivateCrtKey;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {

    /**
     * Its encoding is what getEncoded returns: the parsed structure for a key built from bytes,
     * otherwise an empty one filled in on the first encode.
     */
    private PrivateKeyInfo pkinfo=new PrivateKeyInfo();
    /**
     * True while the fields may differ from what pkinfo holds; it starts true so a key built from
     * values is encoded on its first getEncoded call.
     */
    private boolean modified=true;

    private int version;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * Goes through the setters with version 0, so modified stays true; nothing checks that the
     * values belong to one consistent key.
     */
    public RSAPrivateCrtKeyImpl(BigInteger modulus,
				BigInteger publicExponent,
				BigInteger privateExponent,
				BigInteger primeP,
				BigInteger primeQ,
				BigInteger primeExponentP,
				BigInteger primeExponentQ,
				BigInteger crtCoefficient)
    {
	setVersion(0);
	setModulus(modulus);
	setPublicExponent(publicExponent);
	setPrivateExponent(privateExponent);
	setPrimeP(primeP);
	setPrimeQ(primeQ);
	setPrimeExponentP(primeExponentP);
	setPrimeExponentQ(primeExponentQ);
	setCrtCoefficient(crtCoefficient);
    }

    public RSAPrivateCrtKeyImpl(byte[] key) throws InvalidKeyException {
        try {
            pkinfo = new PrivateKeyInfo(key);
            // Rejects any key whose algorithm identifier differs from the one getEncoded writes
            // for RSA.
            if (!pkinfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
	    BERDecoder dec=new DERDecoder(pkinfo.getPrivateKey());
	    int mark;
	    // The mark from decodeSequence is handed back to endOf once the last integer is read, to
	    // close the sequence.
	    mark=dec.decodeSequence();
	    // The read order must match the write order in getEncoded: version, modulus, public
	    // exponent, private exponent, P, Q, both prime exponents, coefficient.
	    version=dec.decodeIntegerAsInt();
	    modulus=dec.decodeInteger();
	    publicExponent=dec.decodeInteger();
	    privateExponent=dec.decodeInteger();
	    primeP=dec.decodeInteger();
	    primeQ=dec.decodeInteger();
	    primeExponentP=dec.decodeInteger();
	    primeExponentQ=dec.decodeInteger();
	    crtCoefficient=dec.decodeInteger();
	    dec.endOf(mark);
            // The fields now match pkinfo, so getEncoded can return pkinfo's encoding without
            // rebuilding it.
            modified=false;
	}
	catch (Exception e) {
	    // Every failure, including the wrong-algorithm InvalidKeyException above, is rethrown as a
	    // new InvalidKeyException carrying only the caught exception's text.
	    throw new InvalidKeyException(e.toString());
	}
    }
    public void setVersion(int version)
    {
	this.modified=true;
	this.version=version;
    }
    public void setModulus(BigInteger modulus)
    {
	this.modified=true;
	this.modulus=modulus;
    }
    public void setPublicExponent(BigInteger publicExponent)
    {
	this.modified=true;
	this.publicExponent=publicExponent;
    }
    public void setPrivateExponent(BigInteger privateExponent)
    {
	this.modified=true;
	this.privateExponent=privateExponent;
    }
    public void setPrimeP(BigInteger primeP)
    {
	this.modified=true;
	this.primeP=primeP;
    }
    public void setPrimeQ(BigInteger primeQ)
    {
	this.modified=true;
	this.primeQ=primeQ;
    }
    public void setPrimeExponentP(BigInteger primeExponentP)
    {
	this.modified=true;
	this.primeExponentP=primeExponentP;
    }
    public void setPrimeExponentQ(BigInteger primeExponentQ)
    {
	this.modified=true;
	this.primeExponentQ=primeExponentQ;
    }
    public void setCrtCoefficient(BigInteger crtCoefficient)
    {
	this.modified=true;
	this.crtCoefficient=crtCoefficient;
    }
    public BigInteger getModulus() { return modulus; }
    public BigInteger getPublicExponent() { return publicExponent; }
    public BigInteger getPrivateExponent() {return privateExponent; }
    public BigInteger getPrimeP() { return primeP; }
    public BigInteger getPrimeQ() { return primeQ; }
    public BigInteger getPrimeExponentP() { return primeExponentP; }
    public BigInteger getPrimeExponentQ() { return primeExponentQ; }
    public BigInteger getCrtCoefficient() { return crtCoefficient; }

    public String getFormat() { return "PKCS#8"; }
    public String getAlgorithm() { return "RSA"; }

    /**
     * Rebuilds the inner sequence only when modified and then clears the flag, so later calls
     * without setter calls reuse pkinfo; on any exception it prints the stack trace and returns
     * null.
     */
    public byte[] getEncoded()
    {
        try {
            if (modified) 
		{
		    pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1",null));
		    DEREncoder enc=new DEREncoder();
		    int mark=enc.encodeSequence();
		    enc.encodeInteger(version);
		    enc.encodeInteger(modulus);
		    enc.encodeInteger(publicExponent);
		    enc.encodeInteger(privateExponent);
		    enc.encodeInteger(primeP);
		    enc.encodeInteger(primeQ);
		    enc.encodeInteger(primeExponentP);
		    enc.encodeInteger(primeExponentQ);
		    enc.encodeInteger(crtCoefficient);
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
     * Dumps each component as hex with prettyDump, using 40 and ':'; a null component makes
     * toByteArray throw NullPointerException.
     */
    public String toString()
    {
	String retval="";
	retval+="Modules :\n";
	retval+=Hex.prettyDump(modulus.toByteArray(),40,':');
	retval+="\n\nPublicExponent :\n";
	retval+=Hex.prettyDump(publicExponent.toByteArray(),40,':');
	retval+="\n\nPrivateExponent :\n";
	retval+=Hex.prettyDump(privateExponent.toByteArray(),40,':');
	retval+="\n\nPrime P:\n";
	retval+=Hex.prettyDump(primeP.toByteArray(),40,':');
	retval+="\n\nPrime Q:\n";
	retval+=Hex.prettyDump(primeQ.toByteArray(),40,':');
	retval+="\n\nPrime P exponent:\n";
	retval+=Hex.prettyDump(primeExponentP.toByteArray(),40,':');
	retval+="\n\nPrime Q exponent:\n";
	retval+=Hex.prettyDump(primeExponentQ.toByteArray(),40,':');
	retval+="\n\nChReminder coeff:\n";
	retval+=Hex.prettyDump(crtCoefficient.toByteArray(),40,':');
	return retval;
    }
}
