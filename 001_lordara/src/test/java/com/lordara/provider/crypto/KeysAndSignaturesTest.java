/*
 * Exercises the provider's key pair generators, key factories, algorithm parameters, signatures,
 * key agreements, digests and PKCS#8 encoding, both against themselves and against JDK providers.
 * A one-time setup registers the provider if it is absent and builds shared RSA, DSA, DH and KCDSA
 * pairs. It also builds a SunEC P-256 pair whose curve values are copied into the provider's own
 * ECDSA key classes. Every test reads these static pairs and MSG. Signature checks go through two
 * helpers: sign signs MSG, and assertVerifiesAndRejectsChanges verifies a signature and then flips
 * one bit of the message and one bit of the signature. hex renders digests and derived keys as
 * lowercase hex so they can be compared with fixed vectors.
 */
package com.lordara.provider.crypto;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.asn1.DERDecoder;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.ecdsa.ECDSA;
import com.lordara.provider.crypto.ecdsa.ECDSA_Fp_PrivateKeyImpl;
import com.lordara.provider.crypto.ecdsa.ECDSA_Fp_PublicKeyImpl;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

/** Keys, signatures, key agreement and digests of the Lordara provider, through getInstance(..., "Lordara"). */
public class KeysAndSignaturesTest
{
	/**
	 * Provider name passed to every getInstance call, so each lookup selects this provider rather
	 * than the first one that offers the algorithm.
	 */
	static final String L = "Lordara";
	/**
	 * The one message every signature covers. The rejection helper flips its first byte, so it
	 * must stay non-empty.
	 */
	static final byte[] MSG = "transfer 1000 KRW to 123-456".getBytes();
	/**
	 * Set once in keys() before any test runs and shared by all tests. jdkEc is the SunEC pair
	 * from which the two ECDSA keys below are built.
	 */
	static KeyPair rsa, dsa, dh, kcdsa, jdkEc;
	/**
	 * The same EC key as jdkEc in the provider's classes. A signature made on one side can
	 * therefore be verified with the other side's key.
	 */
	static ECDSA_Fp_PublicKeyImpl ecPub;
	static ECDSA_Fp_PrivateKeyImpl ecPriv;

	@BeforeClass
	public static void keys() throws Exception
	{
		// Checking first reuses a provider that another test class already registered in the same
		// JVM.
		if (Security.getProvider(L) == null)
			Security.addProvider(new LordaraProvider());
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", L);
		g.initialize(1024);
		rsa = g.generateKeyPair();
		AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance("DSA", L);
		pg.init(512);
		g = KeyPairGenerator.getInstance("DSA", L);
		g.initialize(pg.generateParameters().getParameterSpec(DSAParameterSpec.class));
		dsa = g.generateKeyPair();
		dh = KeyPairGenerator.getInstance("DH", L).generateKeyPair();
		g = KeyPairGenerator.getInstance("KCDSA", L);
		g.initialize(1024);
		kcdsa = g.generateKeyPair();

		g = KeyPairGenerator.getInstance("EC", "SunEC");
		g.initialize(256);
		jdkEc = g.generateKeyPair();
		ECParameterSpec c = ((ECPublicKey)jdkEc.getPublic()).getParams();
		// The cast to ECFieldFp holds because the 256-bit curve from SunEC is over a prime field.
		BigInteger p = ((ECFieldFp)c.getCurve().getField()).getP(), a = c.getCurve().getA(), b = c.getCurve().getB();
		BigInteger gx = c.getGenerator().getAffineX(), gy = c.getGenerator().getAffineY();
		java.security.spec.ECPoint w = ((ECPublicKey)jdkEc.getPublic()).getW();
		ecPub = new ECDSA_Fp_PublicKeyImpl(w.getAffineX(), w.getAffineY(), a, b, gx, gy, c.getOrder(), p);
		ecPriv = new ECDSA_Fp_PrivateKeyImpl(((ECPrivateKey)jdkEc.getPrivate()).getS(), a, b, gx, gy, c.getOrder(), p);
	}

	@Test
	public void keyPairsConvertThroughKeyFactoriesAndParameters() throws Exception
	{
		// RSA: spec and X.509 forms, PKCS#1 form of the private key, JDK reads the X.509 encoding
		KeyFactory kf = KeyFactory.getInstance("RSA", L);
		RSAPublicKey rp = (RSAPublicKey)rsa.getPublic();
		assertEquals(1024, rp.getModulus().bitLength());
		RSAPublicKeySpec rs = kf.getKeySpec(rp, RSAPublicKeySpec.class);
		assertEquals(rp.getModulus(), ((RSAPublicKey)kf.generatePublic(rs)).getModulus());
		assertEquals(rp.getModulus(), ((RSAPublicKey)KeyFactory.getInstance("RSA", "SunRsaSign")
			.generatePublic(new X509EncodedKeySpec(rp.getEncoded()))).getModulus());
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey)rsa.getPrivate();
		// Round trip through the provider's PKCS#1 spec. It is compared on the private exponent.
		PKCS1EncodedPrivateKeySpec pkcs1 = kf.getKeySpec(crt, PKCS1EncodedPrivateKeySpec.class);
		assertEquals(crt.getPrivateExponent(), ((RSAPrivateCrtKey)kf.generatePrivate(pkcs1)).getPrivateExponent());

		// DSA: X.509 form read by the JDK, private spec form
		kf = KeyFactory.getInstance("DSA", L);
		DSAPublicKey dp = (DSAPublicKey)kf.generatePublic(new X509EncodedKeySpec(dsa.getPublic().getEncoded()));
		assertEquals(((DSAPublicKey)dsa.getPublic()).getY(), dp.getY());
		assertEquals(dp.getY(), ((DSAPublicKey)KeyFactory.getInstance("DSA", "SUN")
			.generatePublic(new X509EncodedKeySpec(dp.getEncoded()))).getY());
		DSAPrivateKey dx = (DSAPrivateKey)dsa.getPrivate();
		assertEquals(dx.getX(), ((DSAPrivateKey)kf.generatePrivate(kf.getKeySpec(dx, DSAPrivateKeySpec.class))).getX());

		// DH: spec and X.509 forms, parameters through their encoding
		kf = KeyFactory.getInstance("DH", L);
		DHPublicKey hp = (DHPublicKey)dh.getPublic();
		assertEquals(2048, hp.getParams().getP().bitLength());
		assertEquals(hp.getY(), ((DHPublicKey)kf.generatePublic(kf.getKeySpec(hp, DHPublicKeySpec.class))).getY());
		assertEquals(hp.getY(), ((DHPublicKey)kf.generatePublic(new X509EncodedKeySpec(hp.getEncoded()))).getY());
		AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", L);
		ap.init(new DHParameterSpec(hp.getParams().getP(), hp.getParams().getG()));
		AlgorithmParameters ap2 = AlgorithmParameters.getInstance("DH", L);
		// Initialising from the encoding decodes the parameters written by ap. G must survive that
		// round trip.
		ap2.init(ap.getEncoded());
		assertEquals(hp.getParams().getG(), ap2.getParameterSpec(DHParameterSpec.class).getG());

		// KCDSA: y = g^(x^-1) mod p; spec and X.509 forms, parameters through their encoding
		kf = KeyFactory.getInstance("KCDSA", L);
		KCDSAPublicKey kp = (KCDSAPublicKey)kcdsa.getPublic();
		KCDSAPrivateKey kx = (KCDSAPrivateKey)kcdsa.getPrivate();
		BigInteger P = kp.getParams().getP(), Q = kp.getParams().getQ();
		assertEquals(1024, P.bitLength());
		// P−1 mod Q is zero, so Q divides P−1.
		assertEquals(BigInteger.ZERO, P.subtract(BigInteger.ONE).mod(Q));
		// The inverse of x is taken modulo Q and then used as the exponent of g modulo P.
		assertEquals(kp.getY(), kp.getParams().getG().modPow(kx.getX().modInverse(Q), P));
		assertEquals(kp.getY(), ((KCDSAPublicKey)kf.generatePublic(kf.getKeySpec(kp, KCDSAPublicKeySpec.class))).getY());
		assertEquals(kp.getY(), ((KCDSAPublicKey)kf.generatePublic(new X509EncodedKeySpec(kp.getEncoded()))).getY());
		ap = AlgorithmParameters.getInstance("KCDSA", L);
		ap.init(new KCDSAParameterSpec(P, Q, kp.getParams().getG()));
		ap2 = AlgorithmParameters.getInstance("KCDSA", L);
		ap2.init(ap.getEncoded());
		assertEquals(Q, ap2.getParameterSpec(KCDSAParameterSpec.class).getQ());
	}

	@Test
	public void signaturesVerifyInteroperateAndRejectChanges() throws Exception
	{
		// PKCS#1 v1.5 is deterministic: Lordara and the JDK give the same bytes, both ways
		for (String alg : new String[] { "SHA1withRSA", "MD5withRSA" })
		{
			byte[] sig = sign(Signature.getInstance(alg, L), rsa.getPrivate());
			Signature jdk = Signature.getInstance(alg, "SunRsaSign");
			// The algorithm name is the failure message. The JDK's signature must be
			// byte-identical to the provider's.
			assertArrayEquals(alg, sign(jdk, rsa.getPrivate()), sig);
			jdk.initVerify(rsa.getPublic());
			jdk.update(MSG);
			assertTrue(jdk.verify(sig));
			// The provider must also verify its own signature and reject the altered inputs.
			assertVerifiesAndRejectsChanges(Signature.getInstance(alg, L), rsa.getPublic(), sig);
		}
		// The key pair comes from the JDK, so the provider is shown verifying a signature over a
		// key it did not generate.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		g.initialize(1024);
		KeyPair jdkRsa = g.generateKeyPair();
		assertVerifiesAndRejectsChanges(Signature.getInstance("SHA1withRSA", L), jdkRsa.getPublic(),
			sign(Signature.getInstance("SHA1withRSA", "SunRsaSign"), jdkRsa.getPrivate()));
		// raw "RSA" signs a given SHA-1 hash
		Signature raw = Signature.getInstance("RSA", L);
		raw.setParameter(new NonHashedSignatureSpec("SHA1"));
		raw.initSign(rsa.getPrivate());
		raw.update(MessageDigest.getInstance("SHA-1").digest(MSG));
		assertArrayEquals(sign(Signature.getInstance("SHA1withRSA", "SunRsaSign"), rsa.getPrivate()), raw.sign());

		// DSA, also over a given hash, verified by the JDK
		for (String alg : new String[] { "SHA1withDSA", "MD5withDSA" })
			assertVerifiesAndRejectsChanges(Signature.getInstance(alg, L), dsa.getPublic(),
				sign(Signature.getInstance(alg, L), dsa.getPrivate()));
		// NonHashedDSA receives a precomputed digest. The JDK's SHA1withDSA over MSG accepting the
		// result shows the hash is signed as given.
		Signature nh = Signature.getInstance("NonHashedDSA", L);
		nh.initSign(dsa.getPrivate());
		nh.update(MessageDigest.getInstance("SHA-1").digest(MSG));
		Signature jdk = Signature.getInstance("SHA1withDSA", "SUN");
		jdk.initVerify(dsa.getPublic());
		jdk.update(MSG);
		assertTrue(jdk.verify(nh.sign()));

		// KCDSA with each hash
		for (String alg : new String[] { "SHA1withKCDSA", "MD5withKCDSA", "HAS160withKCDSA" })
			assertVerifiesAndRejectsChanges(Signature.getInstance(alg, L), kcdsa.getPublic(),
				sign(Signature.getInstance(alg, L), kcdsa.getPrivate()));

		// ECDSA over P-256 (direct use, not registered), verified by the JDK
		byte[] sig = sign(new ECDSA("SHA1"), ecPriv);
		// Verifies against the original SunEC public key, which shows the curve values copied in
		// keys() match the JDK's.
		jdk = Signature.getInstance("SHA1withECDSA", "SunEC");
		jdk.initVerify(jdkEc.getPublic());
		jdk.update(MSG);
		assertTrue(jdk.verify(sig));
		assertVerifiesAndRejectsChanges(new ECDSA("SHA1"), ecPub, sig);
	}

	/**
	 * initSign reinitialises the object, so the same Signature can be passed in again. Each call
	 * signs only MSG.
	 */
	static byte[] sign(Signature s, PrivateKey key) throws Exception
	{
		s.initSign(key);
		s.update(MSG);
		return s.sign();
	}

	/**
	 * The genuine pair must verify. Then a changed message with the original signature, and the
	 * original message with a changed signature, must each be rejected.
	 */
	static void assertVerifiesAndRejectsChanges(Signature s, PublicKey key, byte[] sig) throws Exception
	{
		s.initVerify(key);
		s.update(MSG);
		assertTrue(s.getAlgorithm(), s.verify(sig));
		byte[] changedMsg = MSG.clone();
		// Flips the lowest bit of the first message byte.
		changedMsg[0] ^= 1;
		byte[] changedSig = sig.clone();
		// Flips the lowest bit of the last signature byte. An empty signature would throw an index
		// exception here.
		changedSig[sig.length - 1] ^= 1;
		// Each case is a pair of message to feed and signature to check.
		for (byte[][] c : new byte[][][] { { changedMsg, sig }, { MSG, changedSig } })
		{
			// Reinitialised for each case, so no state from the previous verify carries over.
			s.initVerify(key);
			s.update(c[0]);
			// Rejection can arrive either as false or as a SignatureException, since a flipped bit
			// may make the signature impossible to parse. Both outcomes pass.
			try
			{
				assertFalse(s.getAlgorithm(), s.verify(c[1]));
			}
			catch (SignatureException rejected)
			{
			}
		}
	}

	@Test
	public void dhAndEsdhAgreeOnBothSides() throws Exception
	{
		// The second pair must reuse the first pair's p and g, because both sides of an agreement
		// need the same group.
		DHParameterSpec params = ((DHPublicKey)dh.getPublic()).getParams();
		KeyPairGenerator g = KeyPairGenerator.getInstance("DH", L);
		g.initialize(params, null);
		KeyPair other = g.generateKeyPair();
		for (String alg : new String[] { "DH", "ESDH" })
		{
			// Each side combines its own private key with the other side's public key, so both
			// should arrive at the same value.
			KeyAgreement a = KeyAgreement.getInstance(alg, L), b = KeyAgreement.getInstance(alg, L);
			a.init(dh.getPrivate());
			a.doPhase(other.getPublic(), true);
			b.init(other.getPrivate());
			b.doPhase(dh.getPublic(), true);
			// Plain DH is compared on the raw shared secret. ESDH is compared on a derived DESede
			// key, because generateSecret with an algorithm name derives a key instead.
			if (alg.equals("DH"))
				assertArrayEquals(a.generateSecret(), b.generateSecret());
			else
				assertArrayEquals(a.generateSecret("DESede").getEncoded(), b.generateSecret("DESede").getEncoded());
		}

		// RFC 2631 2.1.6, example 1: ZZ = 00 01 .. 13 (x = 1, y = ZZ over a 160-bit prime)
		BigInteger p = BigInteger.ONE.shiftLeft(159).nextProbablePrime(), two = BigInteger.valueOf(2);
		BigInteger zz = new BigInteger("000102030405060708090a0b0c0d0e0f10111213", 16);
		KeyFactory kf = KeyFactory.getInstance("DH", L);
		KeyAgreement esdh = KeyAgreement.getInstance("ESDH", L);
		// With x = 1 the shared value is y mod p. ZZ starts with byte 00 and is 20 bytes long, so
		// it is below 2^153, while p is above 2^159. The input to derivation is therefore exactly
		// ZZ; g = 2 only completes the spec.
		esdh.init(kf.generatePrivate(new DHPrivateKeySpec(BigInteger.ONE, p, two)));
		esdh.doPhase(kf.generatePublic(new DHPublicKeySpec(zz, p, two)), true);
		// The expected value has 48 hex digits, which is a 24-byte DESede key.
		assertEquals("a09661392376f7044d9052a397883246b67f5f1ef63eb5fb",
			hex(esdh.generateSecret("DESede").getEncoded()));
	}

	@Test
	public void digestsGivePublishedVectors() throws Exception
	{
		// Ten-digit groups cut to exactly 80 characters.
		String eighty = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890".substring(0, 80);
		String[][] vectors = {
			{ "SHA-1", "abc", "a9993e364706816aba3e25717850c26c9cd0d89d" },
			{ "SHA-1", "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq", "84983e441c3bd26ebaae4aa1f95129e5e54670f1" },
			{ "HAS160", "", "307964ef34151d37c8047adec7ab50f4ff89762d" },
			{ "HAS160", "abc", "975e810488cf2a3d49838478124afce4b1c78804" },
			{ "HAS160", eighty, "07f05c8c0773c55ca3a5a695ce6aca4c438911b5" },
			{ "MD5", "abc", "900150983cd24fb0d6963f7d28e17f72" },
			{ "MD5", eighty, "57edf4a22be3c955ac49da2e2107b67a" },
			{ "RIPEMD160", "abc", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc" },
			{ "RIPEMD160", eighty, "9b752e45573d4b39f4dbd3323cab82bf63326bfb" },
		};
		for (String[] v : vectors)
		{
			MessageDigest md = MessageDigest.getInstance(v[0], L);
			// US-ASCII keeps the input bytes independent of the platform's default charset.
			md.update(v[1].getBytes("US-ASCII"));
			// The algorithm and input are included in the failure message, so a failing vector can
			// be identified.
			assertEquals(v[0] + " " + v[1], v[2], hex(md.digest()));
		}
	}

	@Test
	public void pkcs8PrivateKeyInfoEncodesAndDecodesEachKeyType() throws Exception
	{
		// Each private key is paired with the algorithm identifier string that PrivateKeyInfo must
		// report for it.
		Object[][] keys = {
			{ rsa.getPrivate(), "1.2.840.113549.1.1.1" }, { dsa.getPrivate(), "1.2.840.10040.4.1" },
			{ dh.getPrivate(), "1.2.840.10046.2.1" }, { kcdsa.getPrivate(), "1.2.410.200004.1.21" },
		};
		for (Object[] k : keys)
		{
			PrivateKey key = (PrivateKey)k[0];
			PrivateKeyInfo info = new PrivateKeyInfo(key);
			assertEquals(k[1], info.getAlgorithm());
			EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(info.getEncoded());
			// The spec supplies the factory for the named provider from the encoding itself, so
			// the test never picks the algorithm.
			PrivateKey back = spec.getKeyFactory(L).generatePrivate(spec);
			assertEquals(key.getAlgorithm(), back.getAlgorithm());
			// The re-encoded key must match byte for byte, not only by algorithm name.
			assertArrayEquals(key.getEncoded(), back.getEncoded());
		}
		// The private-key octets of a DH PrivateKeyInfo hold a single DER INTEGER equal to X.
		assertEquals(((DHPrivateKey)dh.getPrivate()).getX(), new DERDecoder(
			new PrivateKeyInfo(dh.getPrivate().getEncoded()).getPrivateKey()).decodeInteger());
		// the JDK reads the RSA and DSA encodings
		assertEquals(((RSAPrivateCrtKey)rsa.getPrivate()).getPrimeQ(), ((RSAPrivateCrtKey)KeyFactory.getInstance("RSA", "SunRsaSign")
			.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded()))).getPrimeQ());
		// SUN must read the DSA PKCS#8 encoding and keep x.
		assertEquals(((DSAPrivateKey)dsa.getPrivate()).getX(), ((DSAPrivateKey)KeyFactory.getInstance("DSA", "SUN")
			.generatePrivate(new PKCS8EncodedKeySpec(dsa.getPrivate().getEncoded()))).getX());
		// ECDSA: value and curve parameters ("ECDSA" AlgorithmParameters) survive the encoding
		PrivateKeyInfo ec = new PrivateKeyInfo(ecPriv.getEncoded());
		assertEquals("1.2.840.10045.4.1.2.1", ec.getAlgorithm());
		assertEquals(ecPriv.getD(), new DERDecoder(ec.getPrivateKey()).decodeInteger());
		AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA", L);
		// The curve parameters carried inside PrivateKeyInfo are decoded by the provider's ECDSA
		// AlgorithmParameters.
		ap.init(ec.getParameters());
		ECDSA_Fp_ParameterSpec curve = ap.getParameterSpec(ECDSA_Fp_ParameterSpec.class);
		assertEquals(((ECDSA_Fp_ParameterSpec)ecPriv.getParams()).getPrime(), curve.getPrime());
		assertEquals(ecPriv.getParams().getGy(), curve.getGy());
		// The public key must survive a round trip through the constructor that takes its
		// encoding.
		assertEquals(ecPub.getX(), ((ECDSA_Fp_PublicKeyImpl)new ECDSA_Fp_PublicKeyImpl(ecPub.getEncoded())).getX());
	}

	/**
	 * Lowercase, two digits per byte, matching the expected strings. Masking with 0xff turns
	 * (byte)0xA0, which is −96, into 160, which prints as "a0".
	 */
	static String hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
