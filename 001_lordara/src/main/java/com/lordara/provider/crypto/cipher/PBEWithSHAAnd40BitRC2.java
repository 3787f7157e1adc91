/*
 * Turns a password key with salt and iteration count into a 5-byte RC2 key and an 8-byte IV
 * through the PKCS #12 derivation with SHA-1, then initialises the inherited RC2 CBC cipher with
 * PKCS5 padding. Only the AlgorithmParameterSpec overload accepts input; the others always throw.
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

public class PBEWithSHAAnd40BitRC2
	extends RC2cbc
{
	public PBEWithSHAAnd40BitRC2()
	throws NoSuchAlgorithmException, NoSuchPaddingException
	{
	}

	protected final int engineGetKeySize(Key key)
	throws InvalidKeyException
	{
		// 5 derived bytes times 8 gives 40 bits.
		return 40;
	}

	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		byte[] eKey;
		byte[] eIV;
		try
		{				
			PBKDFForPKCS12 kdf = new PBKDFForPKCS12();
			// ID byte 1 yields key material and ID byte 2 yields IV material from the same
			// password, salt and count.
			eKey = kdf.process((PBEKey)key, (PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 5, (byte)0x01);
			eIV = kdf.process((PBEKey)key, (PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 8, (byte)0x02);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new InvalidAlgorithmParameterException("No SHA1");
		}

		try
		{
			engineSetPadding("PKCS5Padding");
		}
		catch (NoSuchPaddingException e)
		{
			throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
		}

		// The 40 passed here sets RC2's effective key bits to match the 5-byte key.
		super.engineInit(opmode, new RC2Key(eKey), new RC2ParameterSpec(40, eIV), random);
	}

	public void engineInit(int opmode, Key key, SecureRandom random)
	throws InvalidKeyException
	{
		throw new InvalidKeyException("PBEParameterSpec is needed");
	}

	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
	}	
}
