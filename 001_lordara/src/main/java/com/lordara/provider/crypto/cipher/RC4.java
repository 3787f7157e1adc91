/*
 * Implements the RC4 stream cipher as a CipherSpi. engineInit takes the key's encoded bytes and
 * runs initializeS to build a 256-entry permutation in Skey. Each byte passed through engineUpdate
 * or engineDoFinal is XORed with the next keystream byte from nextPseudoRandom. That call advances
 * the Si and Sj fields, so the keystream continues across calls until the next init. Encryption
 * and decryption are the same operation, and opmode, parameters and random source are ignored.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RC4 extends CipherSpi
{
    private static final int CODESPACE = 256;
    private byte[] key;
    /**
     * Permutation state shared by the key schedule and keystream generation; it is overwritten on
     * every init.
     */
    private int[] Skey = new int[CODESPACE];
    /**
     * Si and Sj are the two permutation indices; Stemp is swap scratch.
     */
    private int Si, Sj, Stemp;
    
    private void initializeS()
    {
        int i = 0;
        // K repeats the key cyclically: with a 5-byte key, K[i] is key[i%5]; an empty key makes
        // the modulo divide by zero.
        int[] K = new int[CODESPACE];
        /* S-box initialize */
        for (i=0; i<CODESPACE; i++)
        {
        	Skey[i] = i;
        	// Masking with 0xFF maps signed bytes to 0..255.
        	K[i] = (int)(key[i%key.length]&0xFF);
        }
        
        /* S-box permutation */
        for (i=0, Sj=0; i<CODESPACE; i++)
        {
            // Sj accumulates the permutation and key bytes modulo 256 to choose each swap partner.
            Sj = (Sj + Skey[i] + K[i])%CODESPACE;
            Stemp = Skey[i];
            Skey[i] = Skey[Sj];
            Skey[Sj] = Stemp;
        }
        // Indices are reset so every init starts the keystream from the same point for the same
        // key.
        Sj = 0;
        Stemp = 0;
        Si = 0;
    }
    
    private byte nextPseudoRandom()
    {
        byte temp;
        // Si steps first, so the first keystream byte uses Skey[1].
        Si = (Si+1)%CODESPACE;
        Sj = (Sj+Skey[Si])%CODESPACE;
        Stemp = Skey[Si];
        Skey[Si] = Skey[Sj];
        Skey[Sj] = Stemp;
        // The sum of the two swapped entries, modulo 256, selects the output byte.
        temp = (byte) Skey[(Skey[Si]+Skey[Sj])%CODESPACE];
        return temp;
    }
    
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // Any mode name is rejected, since RC4 has none.
        throw new NoSuchAlgorithmException("No mode nedded for RC4");
    }
    
    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        throw new NoSuchPaddingException("No padding nedded for RC4");
    }
    
    protected int engineGetBlockSize()
    {
        // As a stream cipher, it reports a block size of 1, and the output length equals the input
        // length.
        return 1;
    }
    
    protected int engineGetOutputSize(int inputLen)
    {
        return inputLen;
    }
    
    protected byte[] engineGetIV()
    {
        return null;
    }
    
    protected AlgorithmParameters engineGetParameters()
    {
        return null;
    }
    
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
        // Decryption runs the same keystream as encryption, so opmode is not consulted.
        this.key = key.getEncoded();
    	initializeS();
    }
    
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) 
    	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
    	engineInit(opmode, key, random);
    }
    
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) 
    	throws InvalidKeyException, InvalidAlgorithmParameterException
    {
    	engineInit(opmode, key, random);
    }
    
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        int i=0;
        // Each input byte consumes exactly one keystream byte, in order.
        byte[] cipherText = new byte[inputLen];
        for (i=0; i<inputLen; i++)
        	cipherText[i] = (byte) (nextPseudoRandom() ^ input[i + inputOffset]);
        return cipherText;
    }
    
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) 
    	throws ShortBufferException
    {
        int i=0, j=0;
        for (j=inputOffset, i=outputOffset; j<(inputOffset+inputLen); j++, i++)
        	output[i] = (byte) (nextPseudoRandom() ^ input[j]);
        // Returns the number of bytes written, always equal to inputLen.
        return inputLen;
    }
    
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) 
    	throws IllegalBlockSizeException, BadPaddingException
    {
        // Final calls do not reset the state, so later data continues the same keystream; only a
        // new init restarts it.
        return engineUpdate(input, inputOffset, inputLen);
    }
    
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int ouputOffset)
    	throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return engineUpdate(input, inputOffset, inputLen, output, ouputOffset);
    }
    
}
