package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies an HMAC key with its key value.
 */
public class HMACKeySpec implements KeySpec {

    /** Key value */
    public byte[] hmacKey;

    public HMACKeySpec(byte[] key) throws InvalidKeyException {
        // Stores its own copy, so later changes to the caller's array leave this key unchanged; a
        // null key throws NullPointerException.
        hmacKey = (byte[]) key.clone();
    }

    /** Returns the key value */
    public byte[] getKey() {
        return (byte[]) hmacKey.clone();
    }

    protected void finalize() throws Throwable {
        for (int i = 0; i < hmacKey.length; i++) {
            hmacKey[i] = 0;
        }
    }
}
