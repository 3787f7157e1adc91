/*
 * Generates KCDSA key pairs, creating new domain parameters p, q and g or reusing existing ones.
 * After initialize is called with a key size, every generateKeyPair call gets fresh parameters of
 * that size from the KCDSA AlgorithmParameterGenerator. After initialize is called with a
 * KCDSAParameterSpec, the given parameters are reused. Without any initialize call, 1024-bit
 * parameters are generated on the first call and then kept, because genParam stays false. The
 * private value x is a HAS-160 compression of random words reduced mod Q, and the public value is
 * y = G^(x^-1 mod Q) mod P.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class KCDSAKeyPairGenerator extends KeyPairGenerator {
	int modlen = 1024;
	/**
	 * When true, every generateKeyPair call regenerates P, Q and G; the key-size initialize
	 * methods set it and the spec initialize method clears it.
	 */
	boolean genParam;
	SecureRandom random;
	BigInteger P, Q, G;
	static Class kcdsaParameterSpecCache;

	public KCDSAKeyPairGenerator() {
		super("KCDSA");
	}

	public KeyPair generateKeyPair() {
		if (random == null) random = new SecureRandom();
		if (P == null || Q == null || G == null || genParam) {
			AlgorithmParameterGenerator genParm;
			try {
				genParm = AlgorithmParameterGenerator.getInstance("KCDSA", "Lordara");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			}
			genParm.init(modlen, random);
			try {
				// The spec class is loaded on first use and cached in the static field. The result
				// overwrites P, Q and G, so later calls reuse them while genParam is false.
				KCDSAParameterSpec kcdsaParm = (KCDSAParameterSpec)genParm.generateParameters().getParameterSpec((kcdsaParameterSpecCache == null) ? (kcdsaParameterSpecCache = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec")) : kcdsaParameterSpecCache);
				P = kcdsaParm.getP();
				Q = kcdsaParm.getQ();
				G = kcdsaParm.getG();
			} catch (InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			}
			
		}

		BigInteger x = generateX(random, Q);
		BigInteger y = generateY(G, x, P, Q);
		try {
			KCDSAPrivateKeyImpl privateKey = new KCDSAPrivateKeyImpl(x, y, P, Q, G);
			KCDSAPublicKeyImpl publicKey = new KCDSAPublicKeyImpl(y, P, Q, G);
			return new KeyPair(publicKey, privateKey);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	// Draws random blocks until the derived x lies in (0, Q).
	private BigInteger generateX(SecureRandom random, BigInteger Q) {
		while (true) {
			int[] seed = new int[20];
			for (int i = 0; i < 20; i++) seed[i] = random.nextInt();
			BigInteger x = generateX(seed, Q);
			// The reduction mod Q already keeps x below Q, so this loop only retries when x is
			// zero.
			if (x.signum() > 0 && x.compareTo(Q) < 0) return x;
		}
	}

	// Compresses the seed block with HAS-160 from its initial chaining values and reduces the digest mod Q.
	private BigInteger generateX(int[] seed, BigInteger Q) {
		int[] vv = new int[] { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };

		HAS160.processBlock(vv, seed);

		// processBlock updates vv in place, so the five chaining words are the digest. Each word
		// is written big-endian (0x01020304 becomes bytes 01 02 03 04), giving 20 bytes that are
		// read as an unsigned number.
		int[] hash = vv;
		byte[] bytes = new byte[hash.length * 4];
		for (int i = 0; i < hash.length; i++) {
			int fromIdx = hash[i];
			for (int j = 0; j < 4; j++) bytes[i * 4 + j] = (byte)(fromIdx >>> (24 - j * 8));
		}
		return (new BigInteger(1, bytes)).mod(Q);
	}

	public BigInteger generateY(BigInteger g, BigInteger x, BigInteger p, BigInteger q) {
		// modInverse throws ArithmeticException if x and q share a factor, which cannot happen
		// when Q is prime and 0 < x < Q.
		return g.modPow(x.modInverse(q), p);
	}

	public void initialize(int keysize) {
		modlen = keysize;
		genParam = true;
		// Replaces any SecureRandom set earlier.
		random = new SecureRandom();
	}

	public void initialize(int keysize, SecureRandom random) {
		modlen = keysize;
		genParam = true;
		this.random = random;
	}

	public void initialize(AlgorithmParameterSpec param, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(param instanceof KCDSAParameterSpec)) {
			throw new InvalidAlgorithmParameterException();
		}
		genParam = false;
		KCDSAParameterSpec p = (KCDSAParameterSpec)param;
		P = p.getP();
		Q = p.getQ();
		G = p.getG();
		this.random = random;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
