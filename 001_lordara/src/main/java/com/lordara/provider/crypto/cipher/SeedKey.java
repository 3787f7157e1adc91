/*
 * Holds a 16-byte SEED key as a RAW SecretKey. It is serialized through Externalizable as a
 * one-byte length followed by the key bytes, and its bytes are overwritten with zeros when it is
 * finalized.
 */
package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class SeedKey implements SecretKey, Externalizable {
    static final long serialVersionUID = 1L;

    private byte[] key;

    public SeedKey() {
    }

    /**
     * Takes a private copy of the first 16 bytes: longer input is truncated, and shorter input
     * makes arraycopy throw.
     */
    public SeedKey(byte[] input) {
        key = new byte[16];
        System.arraycopy(input, 0, key, 0, 16);
    }

    public String getAlgorithm() {
        return "SEED";
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * Returns a fresh copy on each call.
     */
    public byte[] getEncoded() {
        byte[] ret = new byte[16];
        System.arraycopy(key, 0, ret, 0, 16);
        return ret;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.write((byte) key.length);
        out.write(key);
    }

    public void readExternal(ObjectInput in) throws IOException {
        int len = in.read();
        key = new byte[len];
        in.readFully(key, 0, len);
    }

    protected void finalize() throws Throwable {
        for (int i = 0; i < key.length; i++) {
            key[i] = 0;
        }
    }
}
