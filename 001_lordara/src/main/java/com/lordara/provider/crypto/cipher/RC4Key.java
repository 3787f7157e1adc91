package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class RC4Key implements SecretKey, Externalizable {

    private byte[] key;

    /**
     * Default constructor, for use with Externalization.
     */
    public RC4Key()
    {
    }

    /**
     * Creates this object with the specified byte[] as key.
     * @param rc4 byte array of key
     */
    public RC4Key(byte[] rc4)
    {
        key = (byte[])rc4.clone();
    }

    /**
     * Returns the name of this algorithm.
     *
     * @return the name of this algorithm.
     */
    public String getAlgorithm()
    {
        return "RC4";
    }

    /**
     * Returns the name of the format of this key, "RAW".
     * @return the name of the format of this key
     */
    public String getFormat()
    {
        return "RAW";
    }

    /**
     * Returns a copy of the raw bytes of this key.
     * @return the raw bytes of this key.
     */
    public byte[] getEncoded()
    {
        return (byte[])key.clone();
    }

    public void writeExternal(ObjectOutput os) throws IOException
    {
        os.write((byte)key.length);
        os.write(key);
    }

    public void readExternal(ObjectInput is) throws IOException
    {
        int len = is.read();
        key = new byte[len];
        is.readFully(key,0,len);
    }

    protected void finalize() throws Throwable
    {
        //invalidate
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte)0;
        }
    }

}
