/*
 * Generates random RC2 keys: init sets the byte length, 8 by default, and engineGenerateKey fills
 * that many bytes from the stored SecureRandom, or a new one, and wraps them in an RC2Key.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2KeyGenerator extends KeyGeneratorSpi
{
    
    SecureRandom	rand		= null;
    private int		len				= 8;
    
    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom ran) 
	throws InvalidAlgorithmParameterException
    {
	if(spec instanceof RC2ParameterSpec) {
	    // Effective key bits divided by 8, plus one byte: 64 bits give 9 bytes, 40 bits give 6.
	    len = (((RC2ParameterSpec)spec).getEffectiveKeyBits()/8)+1;
	} else {
	    len = 8;
	    throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec");
	}
    }
    
    protected void engineInit(SecureRandom ran)
    {
	rand = ran;
	len = 8;
    }
    
    protected void engineInit(int keysize, SecureRandom ran)
    {
	rand = ran;
	// Rounds bits up to whole bytes: 40 gives 5, 41 gives 6.
	len = (keysize + 7) / 8;
    }
    
    protected SecretKey engineGenerateKey()
    {
	if (rand == null) rand = new SecureRandom();
	byte[] key = new byte[ len ];
	byte[] newKey = null;
	rand.nextBytes(key);
	return(new RC2Key(key));
    }
}
