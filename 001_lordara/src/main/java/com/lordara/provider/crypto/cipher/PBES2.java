/*
 * Implements PBES2 by deriving a key from a PBEKey with PBKDF2 and handing every cipher operation
 * to a JCE Cipher built for the algorithm named in a PBES2ParameterSpec. Only the
 * AlgorithmParameterSpec form of engineInit sets things up. The other two init forms always throw.
 * After a successful init, each update, doFinal, size, IV and parameter call forwards to
 * delegationCipher, so none of them may run before init. engineSetMode and engineSetPadding only
 * record their strings.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class implements crypto algorithm specified in PKCS#5 v2.0 (PBES2)
 *
 */


public class PBES2 extends CipherSpi{

    /**
     * Replaced on each successful engineInit and null until the first one, so the forwarding
     * methods below depend on init having run.
     */
    protected Cipher delegationCipher;
    protected String mode;
    protected String padding;

    protected void engineSetMode(String mode)
	throws NoSuchAlgorithmException
    {
	this.mode = mode;
    }

    protected void engineSetPadding(String padding)
	throws NoSuchPaddingException
    {
	this.padding = padding;
    }
	
    /**
     * Both type checks run before any derivation, so a wrong key or spec fails without touching
     * PBKDF2. The derived key is dkLen bytes long, computed from the password and the salt and
     * iteration count in the embedded PBEParameterSpec. cipherParams, such as an IV, go to the
     * delegate unchanged.
     */
    protected void engineInit (int opmode, Key key, AlgorithmParameterSpec params, 
			       SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	if (!(params instanceof PBES2ParameterSpec))
	    throw new InvalidAlgorithmParameterException("PBES2ParameterSpec needed");
	if (!(key instanceof PBEKey))
	    throw new InvalidKeyException("PBEKey is needed");
	    
	PBES2ParameterSpec pbes2Params = (PBES2ParameterSpec) params;
	String algorithm = pbes2Params.getAlgorithm();
	PBEParameterSpec pbeParams = pbes2Params.getPBEParameterSpec();
	AlgorithmParameters cipherParams = pbes2Params.getCipherParameters();
	int keysize = pbes2Params.getDkLen();
		
	try{
	    byte[] derivedKey = new PBKDF2((PBEKey)key, pbeParams, keysize).process();
	    SecretKeySpec theDerivedKey = new SecretKeySpec(derivedKey, algorithm);
	    // The same algorithm string names the key factory and the cipher, so it must be registered
	    // for both. Passing the raw bytes through the factory lets the delegate's provider receive
	    // its own key type.
	    SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
	    SecretKey theSecretKey = skf.generateSecret(theDerivedKey);
	    delegationCipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding"); // RFC 8018 pads (PKCS#5); an <X>cbc class keeps its own mode on "ECB"
	    // opmode passes straight through, so the delegate decides between encryption and
	    // decryption. Its own InvalidKeyException or InvalidAlgorithmParameterException propagates
	    // unchanged.
	    delegationCipher.init(opmode, theSecretKey, cipherParams, random);
	}catch(NoSuchAlgorithmException nsae){
	    throw new InvalidAlgorithmParameterException(nsae.toString());
	}catch(InvalidKeySpecException ikse){
	    throw new InvalidAlgorithmParameterException(ikse.toString());
	}catch(NoSuchPaddingException nspe){
	    throw new InvalidAlgorithmParameterException(nspe.toString());
	}
	
    }

    /**
     * PBES2 needs the derivation fields of PBES2ParameterSpec, so an AlgorithmParameters object is
     * always refused.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, 
			      SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	throw new InvalidAlgorithmParameterException("Need PBES2ParameterSpec!!");
    }

    /**
     * There are no default parameters, so this form always fails.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random)
	throws InvalidKeyException
    {
	throw new InvalidKeyException("No default parameters for PBES2, need PBES2ParameterSpec");
    }

    protected byte[] engineDoFinal (byte[] in, int inOffset, int inLen)
	throws IllegalBlockSizeException, BadPaddingException
    {
	return delegationCipher.doFinal(in, inOffset, inLen);
    }

    protected int engineDoFinal (byte[] in, int inOffset, int inLen, byte[] out, 
				 int outOffset)
	throws IllegalBlockSizeException, BadPaddingException
    {
	// This override declares only IllegalBlockSizeException and BadPaddingException, so a
	// too-small output buffer surfaces as IllegalBlockSizeException with the original message.
	try{
	    return (delegationCipher.doFinal(in, inOffset, inLen, out, outOffset));
	}catch(ShortBufferException sbe){
	    throw new IllegalBlockSizeException(sbe.toString());
	}
    }
	
    protected int engineGetBlockSize()
    {
	return delegationCipher.getBlockSize();
    }
	
    protected byte[] engineGetIV()
    {
	return delegationCipher.getIV();
    }
	
    protected int engineGetOutputSize(int inLen)
    {
	return delegationCipher.getOutputSize(inLen);
    }
	
    protected AlgorithmParameters engineGetParameters()
    {
	return delegationCipher.getParameters();
    }

    protected byte[] engineUpdate (byte[] in, int inOffset, int inLen)
    {
	return delegationCipher.update(in, inOffset, inLen);
    }

    protected int engineUpdate (byte[] in, int inOffset, int inLen, byte[] out, 
				int outOffset)
	throws ShortBufferException
    {
	return delegationCipher.update(in, inOffset, inLen, out, outOffset);
    }
}
