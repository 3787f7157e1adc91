package com.lordara.provider.crypto.pkcs5;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements PBKDF1 defined in PKCS#5.
 */
public class PBKDF1 extends PBKDF {
	protected MessageDigest messageDigest = null;

    /**
     * PBKDF1 constructor.
     * @param key The password.
     * @param spec The salt and the number of hash count.
     * @param messageDigest A message digest such as SHA1(160 bit), MD2, MD5 
     * @param dkLen The dkLen.
     * @exception InvalidParameterException
     */
    public PBKDF1(	PBEKey key, 
	        		PBEParameterSpec spec,
	        		MessageDigest messageDigest, 
	        		int dkLen
	        	) 
        throws InvalidParameterException
    {

        setSalt(spec.getSalt());
        setIterationCount(spec.getIterationCount());
        setDerivedKeyLength(dkLen);
		setMD(messageDigest);	     	
	    setPassword(key);
    }

    /**
     * PBKDF1 constructor. DKLen doesn't specified. <br>
     * DKLen is setted a message digest algorithm's hash length.
     * @param key The password.
     * @param spec The salt and the number of hash count.
     * @param messageDigest A message digest such as SHA1(160 bit), MD2, MD5 
     * @exception InvalidParameterException If given parameter is invalid.
     */
    public PBKDF1(PBEKey key,
	        PBEParameterSpec spec,
	        MessageDigest messageDigest)
            throws InvalidParameterException
    {
        setSalt(spec.getSalt());
        setIterationCount(spec.getIterationCount());
        setDerivedKeyLength(0);
		setMD(messageDigest);
    	setPassword(key);
    }
    
    /**
     * Set the Message Digest algorithm.
     * @param messageDigest The message digest algorithm.
     * @throws InvalidParameterException If dkLen is inappropriate.
     */
    protected void setMD(MessageDigest messageDigest) throws InvalidParameterException {
        this.messageDigest = messageDigest;
		if (dkLen == 0) {
			 dkLen = messageDigest.getDigestLength();
		}
		else if (dkLen > messageDigest.getDigestLength()) {
			throw new InvalidParameterException("Derived Key length must be shorter than message digest algorithm output");
		}
	}
    
    /**
     * Process PBKDF1 algorithm 
     * @return Generated key
     */ 
    public byte[] process() {

		messageDigest.update(password);	
		messageDigest.update(salt);	
		byte[] a = messageDigest.digest();	
		
		for(int i = 1; i < iterationCount; i++)
			a = messageDigest.digest(a);

		byte[] dk = new byte[dkLen];
		System.arraycopy(a, 0, dk, 0, dkLen);

		/*
		 * Cleanup 
		 */
		for(int i = 0; i < a.length; i++) {
			a[i] = 0;
		}

		for(int i = 0; i < password.length; i++) {
			password[i] = 0;
		}

		return dk;
    }
}
