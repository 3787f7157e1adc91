/*
 * Implements the PKCS#5 v1.5 RC2/CBC scheme on top of RC2cbc. PBKDF1 with SHA1 derives 16 bytes
 * from the password. The first 8 bytes form the RC2 key and the last 8 the IV. The superclass is
 * then initialised with PKCS5Padding and an effective key size of 64 bits. Init without a
 * PBEParameterSpec always throws.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * This class implements 64bit RC2/CBC with SHA1 algorithm specified 
 * in PKCS#5 v1.5
 *
 */


public class PBEWithSHA1AndRC2 extends RC2cbc{
    public PBEWithSHA1AndRC2()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    }
	
    public void engineInit (int opmode, Key key, 
			    AlgorithmParameterSpec param, SecureRandom rand)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {			
	byte[] rc2Key = new byte[8];
	byte[] iv     = new byte[8];
	
	try{
	    // The casts require a PBEKey and a PBEParameterSpec, and the 16 requests exactly key plus
	    // IV.
	    PBKDF1 pbkdf = new PBKDF1((PBEKey)key, (PBEParameterSpec) param, 
				      MessageDigest.getInstance("SHA1"), 16);
	    byte[] derivedKey = pbkdf.process();
	    System.arraycopy(derivedKey, 0, rc2Key, 0, 8);
	    System.arraycopy(derivedKey, 8, iv, 0, 8);
	    // Zeroes the full derived output after copying, leaving the material only in rc2Key and
	    // iv.
	    for(int i=0; i<derivedKey.length; i++) derivedKey[i] = 0;
	}catch(NoSuchAlgorithmException nsae){
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}
		    
	try{
	    // Forced on every init regardless of earlier padding settings.
	    engineSetPadding("PKCS5Padding");
	}catch (NoSuchPaddingException nspe){
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
		    
	// The 64 in RC2ParameterSpec is the effective key bits, matching the 8-byte key. iv supplies
	// the CBC starting block.
	super.engineInit (opmode, new RC2Key(rc2Key), 
			  new RC2ParameterSpec(64, iv), rand);
    }

    public void engineInit(int opmode, Key key, SecureRandom random)
	throws InvalidKeyException
    {
	throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    public void engineInit(int opmode, Key key, AlgorithmParameters params, 
			   SecureRandom random) 
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

}
