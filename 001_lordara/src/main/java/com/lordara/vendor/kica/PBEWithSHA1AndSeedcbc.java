package com.lordara.vendor.kica;

import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.cipher.Seedcbc;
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
 * - Password -> 이용자 암호
 * - PBKDF1과 SEED-CBC 사용
 * - 키 길이 16 octet(s)
 * - Initial Vector는 고정값(16octets)
 */
public class PBEWithSHA1AndSeedcbc extends Seedcbc
{
    /**
     * Constructure which can throw
     * NoSuchaLgorithmException and NoSuchPaddingException
     */
    public PBEWithSHA1AndSeedcbc()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
    }

    /**
     * Initialize Cipher with PBEKey and PBEParameters
     * PBEKey has password and salt
     * PBEParameter has iterationCount
     *
     * @param opmode cipher mode <Cipher.ENCRYPT_MODE, DECRYPT_MODE ... >
     * @param key PBEKey which has password
     * @param aps PBEParamter which has iterationCount
     * @param sr SecureRandom
     */
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec aps,
	    SecureRandom sr)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	byte[] k = new byte[16];
	byte[] iv = "0123456789012345".getBytes();

	try
	{
	    PBKDF1 pbkdf = new PBKDF1((PBEKey)key, (PBEParameterSpec)aps,
		    MessageDigest.getInstance("SHA1"), 16);
	    byte[] retkey = pbkdf.process();
	    System.arraycopy(retkey, 0, k, 0, 16);

	    // clean buffer
	    for(int i = 0; i < retkey.length; i++)
		retkey[i] = 0x00;
	}
	catch (java.security.NoSuchAlgorithmException e)
	{
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}

	try
	{
	    engineSetPadding("PKCS5Padding");
	}
	catch (NoSuchPaddingException nsp)
	{
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
	super.engineInit(opmode, (Key)(new SeedKey(k)),
		(AlgorithmParameterSpec)(new IvParameterSpec(iv)), sr);
    }

    /**
     * This method throws InvalidKeyException all the time
     */
    public void engineInit(int opmode, Key key, SecureRandom sr)
	throws InvalidKeyException
    {
	throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    /**
     * This method throws InvalidAlgorithmParameterException all the time
     */
    public void engineInit(int opmode, Key key,
	    AlgorithmParameters ap,
	    SecureRandom sr)
	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	throw new InvalidAlgorithmParameterException(
	    "PBEParameterSpec is needed");
    }
}
