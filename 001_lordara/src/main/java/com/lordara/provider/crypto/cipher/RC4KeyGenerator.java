/*
 * Generates random RC4 keys: init sets the length in bytes, 16 by default, and engineGenerateKey
 * draws that many bytes from the given SecureRandom, or a new one, and returns them as an RC4Key;
 * parameter specs are always rejected.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class RC4KeyGenerator extends KeyGeneratorSpi
{
    int strength = 16;
    SecureRandom rand;

    public RC4KeyGenerator()
    {
    }

    protected void engineInit( AlgorithmParameterSpec spec, SecureRandom ran )
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("Does NOT Support AlgotithmParameterSpec");
    }

    protected void engineInit(SecureRandom ran)
    {
        rand = ran;
        strength=16;
    }

    protected void engineInit(int keysize, SecureRandom ran)
    {
        rand = ran;
        // Rounds bits up to whole bytes: 128 gives 16, 40 gives 5, 1 gives 1.
        strength=(keysize + 7) / 8;
    }

    protected SecretKey engineGenerateKey()
    {
        if (rand == null) {
            rand = new SecureRandom();
        }

        int s = strength;
        byte[] key = new byte[s];

        rand.nextBytes( key );

        return(new RC4Key(key));
    }

}
