/*
 * Implements the PKCS#12 SHA1 scheme for 128-bit RC2/CBC on top of RC2cbc. PBKDFForPKCS12 runs
 * twice over the same password, salt and iteration count: once for a 16-byte key and once for an
 * 8-byte IV. Each run uses a different ID byte. PKCS5Padding is forced before the superclass is
 * initialised. The key-size query is fixed at 128.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.crypto.pkcs5.PBEKey;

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
 * This class implements 128bit RC2/CBC with SHAAnd128BitRC2 algorithm 
 * specified in PKCS#12
 *
 */

public class PBEWithSHAAnd128BitRC2 extends RC2cbc{

    public PBEWithSHAAnd128BitRC2()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    }
	
    /**
     * Always answers 128 and ignores the key, which matches the 16-byte derived key.
     */
    protected final int engineGetKeySize(Key key)
	throws InvalidKeyException
    {
		return 128;
    }
    
    public void engineInit (int opmode, Key key, 
			    AlgorithmParameterSpec param, SecureRandom rand)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {			
	byte[] rc2Key;
	byte[] iv;	
	try{
	    PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();
	    // ID byte 1 requests key material of 16 bytes. A fresh SHA1 digest is passed to each call,
	    // so the two derivations share no digest state.
	    rc2Key = pbkdf.process((PBEKey)key, (PBEParameterSpec) param, 
				   MessageDigest.getInstance("SHA1"), 16, (byte)1);
	    // ID byte 2 requests IV material of 8 bytes, one RC2 block. Changing only the ID byte
	    // gives output independent of the key.
	    iv = pbkdf.process((PBEKey)key, (PBEParameterSpec) param, 
			       MessageDigest.getInstance("SHA1"), 8, (byte)2);
	}catch(NoSuchAlgorithmException nsae){
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}
		    
	try{
	    engineSetPadding("PKCS5Padding");
	}catch (NoSuchPaddingException nspe){
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
		    
	// 128 effective bits match the 16-byte key, so RC2 uses the full key strength.
	super.engineInit (opmode, new RC2Key(rc2Key), 
			  new RC2ParameterSpec(128, iv), rand);
		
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
