/*
 * Implements the PKCS#12 SHA1 scheme for two-key DESede/CBC on top of DESedecbc. PBKDFForPKCS12
 * with ID byte 1 gives 16 bytes, split into two 8-byte DES keys. The first key is used again as
 * the third. ID byte 2 gives an 8-byte IV. PKCS5Padding is forced before the superclass is
 * initialised, and the key-size query is fixed at 112.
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements 112bit DESede/CBC with SHAAnd2KeyTripleDES algorithm
 * specified in PKCS#12
 *
 */

public class PBEWithSHAAnd2KeyTripleDES extends DESedecbc{

    public PBEWithSHAAnd2KeyTripleDES()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    }
	
    /**
     * 112 counts the two distinct 56-bit DES keys, since the third key repeats the first.
     */
    protected final int engineGetKeySize(Key key)
	throws InvalidKeyException
    {
	return 112;
    }

    public void engineInit (int opmode, Key key, 
			    AlgorithmParameterSpec param, SecureRandom rand)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {			
		
	byte[] encryptionKey      = new byte[8];
	byte[] initialVector      = new byte[8];
	byte[] intermediateKey;
		
	try{
	    PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();
	    // One 16-byte derivation gives both DES keys. For bytes r0..r15, r0..r7 go to
	    // encryptionKey and r8..r15 to initialVector.
	    byte[] result = pbkdf.process((PBEKey)key, (PBEParameterSpec) param, 
					  MessageDigest.getInstance("SHA1"), 
					  16, (byte)1);
	    System.arraycopy(result, 0, encryptionKey, 0, 8);
	    System.arraycopy(result, 8, initialVector, 0, 8);

	    // This ID-2 output of 8 bytes, one DES block, is what the superclass receives as the CBC
	    // IV.
	    intermediateKey = pbkdf.process((PBEKey)key, (PBEParameterSpec) param, 
					    MessageDigest.getInstance("SHA1"), 
					    8, (byte)2);
	}catch(NoSuchAlgorithmException nsae){
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}
		    
	try{
	    // Forced on every init, which overrides any padding set earlier.
	    engineSetPadding("PKCS5Padding");
	}catch (NoSuchPaddingException nspe){
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
		    
	// The key order is first, second, first, giving the two-key form of triple DES.
	super.engineInit (opmode, 
			  new DESedeKey(encryptionKey, initialVector, encryptionKey),
			  new IvParameterSpec(intermediateKey), 
			  rand);
    }

    /**
     * A PBEParameterSpec is required for the salt and iteration count, so this form always fails.
     */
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
