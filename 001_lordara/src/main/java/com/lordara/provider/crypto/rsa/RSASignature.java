/*
 * Signature engine for digest-with-RSA signing. Bytes passed to engineUpdate go into a
 * MessageDigest. getT turns the digest into an encoded DigestInfo tagged with algId, which
 * engineSign runs through an RSA/ECB/PKCS1Padding Cipher with the private key. engineVerify runs
 * the signature through the same transformation with the public key and compares the result byte
 * for byte with getT. An init call must come before any update, because init picks the key, and
 * MessageDigest.digest resets the digest, so each sign or verify starts over.
 */
package com.lordara.provider.crypto.rsa;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public class RSASignature extends Signature {

    MessageDigest md;
    /**
     * Kept so init can fetch the digest again by name if md is null.
     */
    String hashAlg;

    RSAPrivateKey privkey;
    RSAPublicKey pubkey;
    /**
     * Identifier passed to DigestInfo together with each digest.
     */
    String algId;

    /**
     * The name is hashAlg followed by "withRSA"; if the digest is not available, a
     * RuntimeException is thrown instead of a checked exception.
     */
    public RSASignature(String hashAlg,String algId)
    {
	super(hashAlg+"withRSA");
	try {
	    md = MessageDigest.getInstance(hashAlg);
	    this.hashAlg=hashAlg;
	}
	catch (Exception e) {
	    throw new RuntimeException(hashAlg + " is not installed");
	}

	this.algId=algId;
    }

    /**
     * Always throws, so the inherited clone support is never used.
     */
    public Object clone() throws CloneNotSupportedException
    {
	throw new CloneNotSupportedException();
    }

    /**
     * Accepts only RSAPrivateKey; reset discards data left from an earlier sign or verify before
     * new updates begin.
     */
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException
    {
	if (key instanceof RSAPrivateKey) {
	    privkey=(RSAPrivateKey)key;
	    if (md==null) {
		try {
		    md = MessageDigest.getInstance(hashAlg);
		}
		catch (Exception e) {
		    throw new RuntimeException(hashAlg + " is not installed");
		}
	    }
	    md.reset();
	}
	else
	    throw new InvalidKeyException();
    }
    /**
     * Accepts only RSAPublicKey and resets the digest the same way as initSign.
     */
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException 
    {
	if (key instanceof RSAPublicKey) {
	    pubkey=(RSAPublicKey)key;
	    if (md==null) {
		try {
		    md = MessageDigest.getInstance(hashAlg);
		}
		catch (Exception e) {
		    throw new RuntimeException(hashAlg + " is not installed");
		}
	    }
	    md.reset();
	}
	else
	    throw new InvalidKeyException();
    }
    protected void engineUpdate(byte b) throws SignatureException 
    {
	md.update(b);
    }
    protected void engineUpdate(byte[] data, int start, int len) throws SignatureException
    {
	md.update(data,start,len);
    }
    /**
     * Reading the digest also resets md, so each call uses all bytes fed in since the last init,
     * sign or verify.
     */
    private byte[] getT()
    {
	byte[] digest=md.digest();
	DigestInfo digInfo=new DigestInfo(algId,digest);
	return digInfo.getEncoded();
    }
    /**
     * Gets a new Cipher on each call and passes appRandom, the random source that Signature keeps
     * from initialization; any failure becomes a SignatureException.
     */
    protected byte[] engineSign() throws SignatureException
    {
	byte[] T=getT();
	Cipher encAgent=null;
	try {
	    encAgent=Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    encAgent.init(Cipher.ENCRYPT_MODE,privkey,appRandom);
	    return encAgent.doFinal(T);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new SignatureException();
	}
    }
    /**
     * Writes the signature into outbuf from offset and returns the byte count that doFinal
     * reports.
     */
    protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException
    {
	byte[] T=getT();
	Cipher encAgent=null;
	try {
	    encAgent=Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    encAgent.init(Cipher.ENCRYPT_MODE,privkey,appRandom);
	    return encAgent.doFinal(T,0,T.length,outbuf,offset);
	}
	catch (Exception e) {
	    throw new SignatureException();
	}
    }
    /**
     * A decryption failure on a malformed signature ends in a SignatureException rather than a
     * false result.
     */
    protected boolean engineVerify(byte[] signature) throws SignatureException
    {
	Cipher decAgent=null;
	int delta;
	try {
	    decAgent=Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    decAgent.init(Cipher.DECRYPT_MODE,pubkey,appRandom);
	    byte[] digest=decAgent.doFinal(signature);
	    byte[] T=getT();
	    // skip a leading zero byte left by the decryption
	    if (digest[0]==0) delta=1;
	    else              delta=0;
	    // Example: with a 35-byte T and a 36-byte result starting with 0, delta is 1 and bytes 1
	    // to 35 are compared with T; a length mismatch returns false.
	    if (digest.length-delta!=T.length) return false;
	    for (int i=0;i<T.length;i++) {
		if (digest[i+delta]!=T[i])
		    return false;
	    }
	    return true;
	}
	catch (Exception e) {
	    throw new SignatureException();
	}
    }
    /**
     * Parameters are accepted and ignored.
     */
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException 
    {
    }
    /**
     * Always throws, whatever the parameter name.
     */
    protected Object engineGetParameter(String param) throws InvalidParameterException
    {
	throw new InvalidParameterException("this is deprecated method");
    }
}
