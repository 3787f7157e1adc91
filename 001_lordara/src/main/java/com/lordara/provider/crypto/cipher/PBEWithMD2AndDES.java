/*
 * Implements the PKCS#5 v1.5 DES scheme on top of DEScbc. PBKDF1 with MD2 derives 16 bytes from
 * the password, split into a DES key and an IV. PKCS5Padding is then forced and the superclass is
 * initialised. Only the AlgorithmParameterSpec form of init works, and the other two forms always
 * throw.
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements 64bit DES with MD2 algorithm specified 
 * in PKCS#5 v1.5
 *
 */


public class PBEWithMD2AndDES extends DEScbc {
    public PBEWithMD2AndDES()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    }
	
    /**
     * The key must be a PBEKey and param a PBEParameterSpec. The casts impose this, and the salt
     * and iteration count come from param.
     */
    public void engineInit (int opmode, Key key, 
			    AlgorithmParameterSpec param, SecureRandom rand)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {			
	byte[] desKey = new byte[8];
	byte[] iv     = new byte[8];
	
	try{
	    PBKDF1 pbkdf = new PBKDF1((PBEKey)key, (PBEParameterSpec) param, 
				      MessageDigest.getInstance("MD2"), 16);
	    byte[] derivedKey = pbkdf.process();
	    // For derived bytes d0..d15, d0..d7 become the DES key and d8..d15 the IV.
	    System.arraycopy(derivedKey, 0, desKey, 0, 8);
	    System.arraycopy(derivedKey, 8, iv, 0, 8);
	    // Clears the derived buffer once both halves are copied, so only desKey and iv keep the
	    // material.
	    for(int i=0; i<derivedKey.length; i++) derivedKey[i] = 0;
	}catch(NoSuchAlgorithmException nsae){
	    throw new InvalidAlgorithmParameterException("No MD2");
	}
		    
	try{
	    // Padding is reset on every init, which overrides any earlier engineSetPadding call.
	    engineSetPadding("PKCS5Padding");
	}catch (NoSuchPaddingException nspe){
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
	super.engineInit (opmode, new DESKey(desKey), new IvParameterSpec(iv), rand);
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
