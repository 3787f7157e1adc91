/*
 * Produces 16-byte SEED keys from the SecureRandom stored by the init methods, and creates a
 * default one on first use if none was supplied. Initialization with a parameter spec is refused.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

public class SeedKeyGenerator extends KeyGeneratorSpi {

    SecureRandom rand;

    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec");
    }

    protected void engineInit(SecureRandom random) {
        rand = random;
    }

    /**
     * The requested size is ignored, and every generated key is 16 bytes.
     */
    protected void engineInit(int size, SecureRandom random) {
        rand = random;
    }

    protected javax.crypto.SecretKey engineGenerateKey() {
        // Created lazily, so key generation works without any prior init.
        if (rand == null)
            rand = new SecureRandom();

        byte[] key = new byte[16];
        byte[] serverRand = null;
        rand.nextBytes(key);
        return new SeedKey(key);
    }
}
