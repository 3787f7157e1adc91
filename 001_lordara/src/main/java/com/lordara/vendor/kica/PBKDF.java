/*
 * Derives a dkLen-byte key from a password and salt by iterated digesting, then stretches it past
 * one digest output: the first keyLength bytes come straight from the hash, the rest from hashing
 * the hash's leftover tail.
 */
package com.lordara.vendor.kica;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;
import com.lordara.util.Debug;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF extends PBKDF1
{
    protected int keyLength = 0;

    public PBKDF(PBEKey key, PBEParameterSpec pps, MessageDigest md, int dkLen, int keyLength)
	    throws InvalidParameterException
    {
	super(key, pps, md, dkLen);
	this.keyLength = keyLength;
    }

    public PBKDF(PBEKey key, PBEParameterSpec pps, MessageDigest md, int keyLength)
	    throws InvalidParameterException
    {
	super(key, pps, md);
	this.keyLength = keyLength;
    }

    /**
     * A zero dkLen becomes one digest length, and anything above twice the digest length is
     * rejected.
     */
    protected void setMD(MessageDigest md)
	throws InvalidParameterException
    {
	this.messageDigest = md;
	if (dkLen == 0)
	{
	    dkLen = md.getDigestLength();
	}
	else
	{
	    if (dkLen > (2 * md.getDigestLength()))
	    {
		throw new InvalidParameterException("Derived Key length must be" +
			" shorter than message digest algorithm output" +
			" plus cipher keyLength");
	    }
	}
    }

    public byte[] process()
    {
	messageDigest.update(password);
	messageDigest.update(salt);
	byte[] hash = messageDigest.digest();

	// The first digest counts as an iteration, so an iterationCount of 1 or less digests only
	// once.
	for (int i = 1; i < iterationCount; i++)
	{
	    hash = messageDigest.digest(hash);
	}

	// GET derived key
	int mdlen = messageDigest.getDigestLength();
	byte[] keyBuf = new byte[dkLen];
	System.arraycopy(hash, 0, keyBuf, 0, keyLength);

	// Example: a 20-byte digest, keyLength 16 and dkLen 32 copies hash bytes 0-15, hashes bytes
	// 16-19, and fills key bytes 16-31 from the first 16 bytes of that second hash.
	int cutlen = mdlen - keyLength;
	Debug.err("KTFC-PBKDF", "cutLength: " + cutlen);
	byte[] temp0 = new byte[cutlen];
	System.arraycopy(hash, keyLength, temp0, 0, cutlen);
	byte[] hash0 = messageDigest.digest(temp0);

	System.arraycopy(hash0, 0, keyBuf, keyLength, dkLen - keyLength);

	// Clean hash buffer and password
	for (int i = 0; i < hash.length; i++)
	    hash[i] = 0x00;
	// With the password zeroed, this instance cannot derive the same key again.
	for (int i = 0; i < password.length; i++)
	    password[i] = 0x00;

	return keyBuf;
    }
}
