/*
 * Derives a three-key Triple DES key and a CBC IV from a password key plus salt and iteration
 * count, using the PKCS #12 key derivation with SHA-1, and passes them to the DESede CBC cipher it
 * extends. Only the AlgorithmParameterSpec form of engineInit does this; the other two overloads
 * always throw, so callers must supply a PBEParameterSpec.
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
 * This class implements PBE/SHA1/DESede
 * Reference : DesedeCBC
 */
public class PBEWithSHAAnd3KeyTripleDES
	extends DESedecbc
{
	public PBEWithSHAAnd3KeyTripleDES()
	throws NoSuchAlgorithmException, NoSuchPaddingException
	{
	}

	protected final int engineGetKeySize(Key key)
	throws InvalidKeyException
	{
		// Three DES keys of 56 effective bits each give 168, whatever key is passed.
		return 168;
	}

	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		byte[] eIV;
		byte[] temp;
		
		byte[] k1 = new byte[8];
		byte[] k2 = new byte[8];
		byte[] k3 = new byte[8];		

		try
		{				
			PBKDFForPKCS12 kdf = new PBKDFForPKCS12();
			// The key must be a PBEKey and params a PBEParameterSpec, or the casts fail. ID byte 1
			// asks for key material; its 24 bytes are split at offsets 0, 8 and 16 into the three
			// DES keys.
			temp = kdf.process((PBEKey)key, (PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 24, (byte)0x01);
			System.arraycopy(temp, 0, k1, 0, 8); 
			System.arraycopy(temp, 8, k2, 0, 8);
			System.arraycopy(temp, 16, k3, 0, 8);		
			// ID byte 2 asks for IV material; 8 bytes match the DES block size.
			eIV = kdf.process((PBEKey)key, (PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 8, (byte)0x02);	
		}
		catch (NoSuchAlgorithmException e)
		{
			// engineInit cannot throw NoSuchAlgorithmException, so a missing SHA-1 is reported as
			// a parameter error.
			throw new InvalidAlgorithmParameterException("No SHA1");
		}

		try
		{
			// Padding is forced on every init, replacing any earlier setting.
			engineSetPadding("PKCS5Padding");
		}
		catch (NoSuchPaddingException e)
		{
			throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
		}

		super.engineInit(opmode, new DESedeKey(k1, k2, k3), new IvParameterSpec(eIV), random);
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
