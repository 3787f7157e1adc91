/*
 * Converts between key specs and Rijndael secret keys for the JCA SecretKeyFactory framework.
 * engineGenerateSecret builds a RijndaelKey from a RijndaelKeySpec or from a RAW SecretKeySpec
 * named Rijndael. engineGetKeySpec turns a RijndaelKey back into either spec type, and
 * engineTranslateKey rewraps any key that reports the Rijndael algorithm. The spec Class objects
 * are looked up lazily through classForName and cached in static fields.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.RijndaelKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelKeyFactory extends SecretKeyFactorySpi {

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof RijndaelKeySpec) {
            byte[] newKey = ((RijndaelKeySpec) keySpec).getKey();
            return new RijndaelKey(newKey);
        } else if (keySpec instanceof SecretKeySpec) {
            SecretKeySpec spec = (SecretKeySpec) keySpec;
            if (!"Rijndael".equals(spec.getAlgorithm())) {
                throw new InvalidKeySpecException("SecretKeySpec not for Rijndael");
            }
            if (!"RAW".equals(spec.getFormat())) {
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
            }
            return new RijndaelKey(spec.getEncoded());
        } else
            throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid for Rijndael.");
    }

    /**
     * These are null until engineGetKeySpec first needs them, and are then shared by all
     * instances.
     */
    static Class secretKeySpecClass;
    static Class rijndaelKeySpecClass;

    /**
     * The requested class must be SecretKeySpec, RijndaelKeySpec or a subclass of one, tested in
     * that order. KeySpec.class itself matches neither and is rejected, as is any key that is not
     * a RijndaelKey.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (key instanceof RijndaelKey) {
            Class cls;
            cls = (secretKeySpecClass == null
                   ? secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")
                   : secretKeySpecClass
                   );
            if (cls.isAssignableFrom(keySpec)) {
                return new SecretKeySpec(key.getEncoded(), "Rijndael");
            }
            cls = (rijndaelKeySpecClass == null
                   ? rijndaelKeySpecClass = classForName("com.lordara.provider.crypto.spec.RijndaelKeySpec")
                   : rijndaelKeySpecClass
                   );
            if (cls.isAssignableFrom(keySpec)) {
                try {
                    return new RijndaelKeySpec(key.getEncoded());
                } catch (InvalidKeyException ike) {
                    throw new InvalidKeySpecException(ike.toString());
                }
            }
        }
        throw new InvalidKeySpecException("not implemented");
    }

    protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException {
        if (!key.getAlgorithm().equals("Rijndael")) throw new InvalidKeyException("not a Rijndael key");
        return new RijndaelKey(key.getEncoded());
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so the lazy lookups need no
     * checked handling.
     */
    static Class classForName(String pClassName) {
        try {
            return Class.forName(pClassName);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
