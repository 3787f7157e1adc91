/*
 * Generates random Rijndael secret keys. An init call sets the random source and the key length in
 * bytes, and engineGenerateKey fills a fresh array of that length from that source, creating a
 * default SecureRandom if none was given.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

public class RijndaelKeyGenerator extends KeyGeneratorSpi {

    SecureRandom rand;
    private int len = 16;

    /**
     * Any parameter spec is rejected, so callers must initialise with a size and/or a random
     * source.
     */
    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec yet");
    }

    protected void engineInit(SecureRandom random) {
        rand = random;
        len = 16;
    }

    /**
     * The size is given in bits and stored in bytes, so 256 gives a 32-byte key.
     */
    protected void engineInit(int size, SecureRandom random) {
        rand = random;
        len = size / 8;
    }

    protected javax.crypto.SecretKey engineGenerateKey() {
        if (rand == null)
            rand = new SecureRandom();

        byte[] key = new byte[len];
        byte[] serverRand = null;
        rand.nextBytes(key);
        return new RijndaelKey(key);
    }
}
