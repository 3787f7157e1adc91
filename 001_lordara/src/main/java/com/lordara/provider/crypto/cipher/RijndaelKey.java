package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * Rijndael Secret key implementation
 *
 */
public class RijndaelKey implements SecretKey, Externalizable
{
    private byte key[];

    public RijndaelKey() {
    }

    public RijndaelKey(byte[] keyBytes) {
      key=new byte[keyBytes.length];
      System.arraycopy(keyBytes,0,key,0,keyBytes.length);
    }

    /**
     * Gets algorithm name of the key.
     *
     * @return the algorithm name of the key, which is always "Rijndael".
     */
    public String getAlgorithm() {
        return "Rijndael";
    }

    /**
     * Gets the encoding format of the key.
     *
     * @return the format of the key, which is always "RAW".
     */
    public String getFormat() {
        return "RAW";
    }

    /**
     * Gets the key itself.
     *
     * @return a clone of the actual key.
     */
    public byte[] getEncoded() {
        return (byte[]) key.clone();
    }

    /**
     * Implementation used for serialization. Writes the key.
     *
     * @param out the ObjectOutput
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.write((byte) key.length);
        out.write(key);
    }

    /**
     * Implementation used for serialization. Reads the key.
     *
     * @param in the ObjectInput
     */
    public void readExternal(ObjectInput in) throws IOException {
        int keyLength;

        keyLength = in.read();
        key = new byte[keyLength];
        in.readFully(key, 0, keyLength);
    }

    protected void finalize() throws Throwable {
        for (int i = 0; i < key.length; i++) {
            key[i] = 0;
        }
    }
}
