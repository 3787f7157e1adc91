/*
 * Converts between key specs and SEED secret keys for the JCA SecretKeyFactory framework.
 * engineGenerateSecret builds a SeedKey from a SeedKeySpec or from a RAW SecretKeySpec.
 * engineGetKeySpec turns a SeedKey back into either spec type, and engineTranslateKey rewraps keys
 * that report SEED. The spec Class objects are looked up lazily and cached in static fields.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class SeedKeyFactory extends SecretKeyFactorySpi {

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof SeedKeySpec) {
            byte[] newKey = ((SeedKeySpec) keySpec).getKey();
            return new SeedKey(newKey);
        } else if (keySpec instanceof SecretKeySpec) {
            SecretKeySpec spec = (SecretKeySpec) keySpec;
            // Three algorithm names are accepted here, while engineTranslateKey accepts only SEED.
            // A RAW spec named SEEDX therefore yields a SeedKey whose getAlgorithm reports SEED.
            if (!"SEED".equals(spec.getAlgorithm()) && !"SEEDX".equals(spec.getAlgorithm()) && !"SSSS".equals(spec.getAlgorithm())) {
                throw new InvalidKeySpecException("SecretKeySpec not for SEED");
            }
            if (!"RAW".equals(spec.getFormat())) {
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
            }
            // SeedKey keeps only the first 16 encoded bytes, so a 32-byte spec yields a 16-byte
            // key and an 8-byte spec fails.
            return new SeedKey(spec.getEncoded());
        } else
            throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid for SEED.");
    }

    static Class secretKeySpecClass;
    static Class seedKeySpecClass;

    /**
     * The requested class must be SecretKeySpec, SeedKeySpec or a subclass of one, tested in that
     * order. KeySpec.class itself matches neither and is rejected, as is any key that is not a
     * SeedKey.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (key instanceof SeedKey) {
            Class cls;
            cls = (secretKeySpecClass == null
                   ? secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")
                   : secretKeySpecClass
                   );
            if (cls.isAssignableFrom(keySpec)) {
                return new SecretKeySpec(key.getEncoded(), "SEED");
            }
            cls = (seedKeySpecClass == null
                   ? seedKeySpecClass = classForName("com.lordara.provider.crypto.spec.SeedKeySpec")
                   : seedKeySpecClass
                   );
            if (cls.isAssignableFrom(keySpec)) {
                try {
                    return new SeedKeySpec(key.getEncoded());
                } catch (InvalidKeyException ike) {
                    throw new InvalidKeySpecException(ike.toString());
                }
            }
        }
        throw new InvalidKeySpecException("not implemented");
    }

    protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException {
        if (!key.getAlgorithm().equals("SEED")) throw new InvalidKeyException("not a SEED key");
        return new SeedKey(key.getEncoded());
    }

    static Class classForName(String pClassName) {
        try {
            return Class.forName(pClassName);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
