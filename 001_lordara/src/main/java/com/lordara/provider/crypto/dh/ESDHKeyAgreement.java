/*
 * Extends DH agreement so that generateSecret(algorithm) yields a key encryption key. ZZ is
 * left-padded to the byte length of p. For counter 1, 2 and so on, SHA-1 is taken over ZZ followed
 * by the DER OtherInfo, and the digests are concatenated and cut to the wrap key's length.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ephemeral-Static Diffie-Hellman (X9.42, RFC 2631). The agreement is DH;
 * generateSecret(algorithm) derives the key encryption key for the CMS key
 * wrap of "DESede" or "RC2" from ZZ with SHA-1 over ZZ and OtherInfo.
 */
public class ESDHKeyAgreement extends DHKeyAgreement
{
	private int pLength;

	protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException
	{
		super.engineInit(key, random);
		// Byte length of p, rounded up: a 1024-bit p gives 128, and so does a 1023-bit p.
		pLength = (((DHPrivateKey)key).getParams().getP().bitLength() + 7) / 8;
	}

	protected SecretKey engineGenerateSecret(String algorithm)
	throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
	{
		String oid;
		int bits;
		if (algorithm.equalsIgnoreCase("DESede")) {
			oid = "1.2.840.113549.1.9.16.3.6";
			bits = 192;
		} else if (algorithm.equalsIgnoreCase("RC2")) {
			oid = "1.2.840.113549.1.9.16.3.7";
			bits = 128;
		} else throw new NoSuchAlgorithmException("no key wrap for " + algorithm);

		// ZZ keeps the length of p
		byte[] secret = engineGenerateSecret();
		byte[] zz = new byte[pLength];
		// Right-aligned copy: with a 128-byte p, a 127-byte secret lands at offset 1 behind one
		// zero byte.
		System.arraycopy(secret, 0, zz, pLength - secret.length, secret.length);

		MessageDigest sha = MessageDigest.getInstance("SHA1");
		// Rounds up to whole 20-byte SHA-1 outputs: DESede's 24 bytes need 40 (two rounds), and
		// RC2's 16 bytes need 20 (one round).
		byte[] km = new byte[(bits / 8 + 19) / 20 * 20];
		try {
			for (int counter = 1; counter <= km.length / 20; counter++) {
				KeySpecificInfo keyInfo = new KeySpecificInfo();
				keyInfo.setAlgorithm(oid);
				keyInfo.setCounter(BigInteger.valueOf(counter));
				OtherInfo otherInfo = new OtherInfo();
				otherInfo.setKeyInfo(keyInfo);
				otherInfo.setSuppPubInfo(BigInteger.valueOf(bits));
				sha.update(zz);
				sha.update(otherInfo.getEncoded());
				// digest() resets sha, so each round hashes only ZZ and that round's OtherInfo.
				System.arraycopy(sha.digest(), 0, km, (counter - 1) * 20, 20);
			}
		} catch (ASN1Exception e) {
			throw new InvalidKeyException(e.toString());
		}
		return new SecretKeySpec(km, 0, bits / 8, algorithm);
	}
}
