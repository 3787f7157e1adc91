/*
 * Computes a Diffie-Hellman shared secret from a local private key and one peer public key.
 * engineInit stores the private key and takes P and G from its parameters. engineDoPhase checks
 * that the peer key uses the same P and G and has a Y in range, then sets ready. The
 * engineGenerateSecret variants raise Y to the private X modulo P and clear ready, so each secret
 * needs its own engineDoPhase.
 */
package com.lordara.provider.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.SecretKeySpec;

public class DHKeyAgreement extends KeyAgreementSpi
{
	private DHPrivateKey privkey;
	private DHPublicKey pubkey;
	private BigInteger P;
	private BigInteger G;
	private SecureRandom random;
	/**
	 * Set by a successful engineDoPhase and cleared by engineInit and by every secret generation;
	 * engineGenerateSecret refuses to run while it is false.
	 */
	private boolean ready = false;
	
	protected Key engineDoPhase (Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException
	{
		if (!(key instanceof DHPublicKey)) throw new InvalidKeyException("this key is not DHPublicKey");

		if (lastPhase == false) throw new IllegalStateException("Diffie-Hellman is not multi-phase algorithm");

		pubkey = (DHPublicKey) key;

		// engineInit must come first, because P and G are null until then; a peer key from a
		// different group is cleared and rejected.
		if (P.compareTo(pubkey.getParams().getP()) != 0 || G.compareTo(pubkey.getParams().getG()) != 0) {
			pubkey = null;
			throw new InvalidKeyException("this key is invalid P or G");
		}

		BigInteger Y = pubkey.getY();
		// Accepts only 2 <= Y <= P-2. A Y of 1 or P-1 would confine the secret to 1 or P-1
		// whatever X is.
		if (Y == null || Y.compareTo(BigInteger.ONE) <= 0 || Y.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
			pubkey = null;
			throw new InvalidKeyException("this key has an invalid Y");
		}

		ready = true;

		return null;
	}
	
	protected byte[] engineGenerateSecret() throws IllegalStateException
	{
		BigInteger K;

		if (!ready) throw new IllegalStateException("not initiated");

		K = privkey.getX();

		K = pubkey.getY().modPow(K, P);
		
		// After this, a second call without another engineDoPhase throws IllegalStateException.
		ready = false;

    // toByteArray gives big-endian bytes of minimal length, so the secret is not padded to the
    // length of P and can be shorter when K is small.
    byte[] key = K.toByteArray();

		// drop the sign byte added by toByteArray
		if (key[0] == 0) {
			// Example: for K = 255, toByteArray gives {0x00, 0xFF}, and the copy keeps only
			// {0xFF}.
			byte[] realkey = new byte[key.length-1];
			System.arraycopy(key, 1, realkey, 0, realkey.length);
			key = realkey;
		}

		return key;
	}
	
	protected int engineGenerateSecret(byte[] sharedSecret, int offset)
	throws ShortBufferException, IllegalStateException
	{
		if (sharedSecret == null) {
			throw new ShortBufferException("sharedSecret is null");
		}

		// The secret is computed and ready is cleared before the buffer is checked, so after a
		// ShortBufferException the caller must run engineDoPhase again.
		byte[] key = engineGenerateSecret();

		if (sharedSecret.length < key.length + offset) {
			throw new ShortBufferException("key Length is "+key.length+" but sharedSecret is "+sharedSecret.length+" and offset is "+offset);
		}

		System.arraycopy (key, 0, sharedSecret, offset, key.length);

		return key.length;
	}
	
	protected SecretKey engineGenerateSecret(String algorithm)
	throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
	{
		byte[] key = engineGenerateSecret();

		if (key == null) throw new InvalidKeyException();
		
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
			// The raw bytes go through the SecretKeyFactory for the named algorithm, which throws
			// NoSuchAlgorithmException if no provider supplies one.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
			return keyFactory.generateSecret(keySpec);
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException();
		}
	}
	
	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// params is not consulted, so P and G always come from the private key.
		engineInit(key, random);
	}
	
	protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException
	{
		if (!(key instanceof DHPrivateKey)) throw new InvalidKeyException("this key is not DHPrivateKey");

		this.random = random;

		privkey = (DHPrivateKey) key;
		P = privkey.getParams().getP();
		G = privkey.getParams().getG();

		// Re-initialising makes any peer key accepted earlier unusable until engineDoPhase runs
		// again.
		ready = false;
	}
}
