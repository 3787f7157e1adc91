/*
 * Checks the provider's password-based ciphers against independent implementations. Each case
 * encrypts a fixed message with the provider under the password "secret" and the shared salt and
 * count. The ciphertext is then decrypted three ways: by a reference, by the provider itself, and
 * by the provider with a wrong password. The reference is the JDK's SunJCE provider when it offers
 * the algorithm, otherwise Bouncy Castle, or a hand-derived SEED or PBKDF2 key. lordara builds its
 * key through pbeKey, and addProvider must run before either is used.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.*;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBEKeySpec8;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

public class PBETest
{
	/**
	 * Passed to getInstance as an object, so it serves as a reference without being registered
	 * with Security.
	 */
	static final Provider BC = new BouncyCastleProvider();
	static final byte[] DATA = "password-based encryption".getBytes();
	/**
	 * Every test shares this 8-byte salt and count of 100; the PBKDF2 reference in
	 * pbes2MatchesJdkPbkdf2 repeats the count 100 literally, so both must change together.
	 */
	static final PBEParameterSpec PARAMS = new PBEParameterSpec("saltsalt".getBytes(), 100);

	@BeforeClass
	public static void addProvider()
	{
		// Provider registration is process-wide, so the check stops test classes sharing a JVM
		// from adding a second instance.
		if (Security.getProvider("Lordara") == null)
			Security.addProvider(new LordaraProvider());
	}

	static SecretKey pbeKey(String pw, boolean pkcs12) throws Exception
	{
		// Both key kinds come from the same "PKCS5" factory; only the spec class differs, chosen
		// by the flag.
		return SecretKeyFactory.getInstance("PKCS5", "Lordara").generateSecret(
			pkcs12 ? new PBEKeySpec16(pw.toCharArray()) : new PBEKeySpec8(pw.toCharArray()));
	}

	static byte[] lordara(String alg, int mode, String pw, byte[] in) throws Exception
	{
		Cipher c = Cipher.getInstance(alg, "Lordara");
		// The flag comes from the name prefix: "PBEWithSHAAnd3KeyTripleDES" takes PBEKeySpec16,
		// while "PBEWithSHA1AndDES" and "PBEWithSHA1AndSeedcbc" take PBEKeySpec8 because "SHA1And"
		// is not "SHAAnd".
		c.init(mode, pbeKey(pw, alg.startsWith("PBEWithSHAAnd")), PARAMS);
		return c.doFinal(in);
	}

	@Test
	public void pkcs5AndPkcs12CiphersMatchJdkAndBouncyCastleAndRefuseWrongPassword() throws Exception
	{
		// Each row pairs the provider's name with the reference's name for the same scheme; a null
		// reference name skips the cross-check but keeps the provider's own round trip.
		String[][] algs = { { "PBEWithMD2AndDES", "PBEWITHMD2ANDDES" }, { "PBEWithMD5AndDES", "PBEWithMD5AndDES" },
			{ "PBEWithSHA1AndDES", "PBEWITHSHA1ANDDES" }, { "PBEWithMD2AndRC2", null },
			{ "PBEWithMD5AndRC2", "PBEWITHMD5ANDRC2" }, { "PBEWithSHA1AndRC2", "PBEWITHSHA1ANDRC2" },
			{ "PBEWithSHAAnd3KeyTripleDES", "PBEWithSHA1AndDESede" },
			{ "PBEWithSHAAnd2KeyTripleDES", "PBEWITHSHAAND2-KEYTRIPLEDES-CBC" },
			{ "PBEWithSHAAnd128BitRC2", "PBEWithSHA1AndRC2_128" }, { "PBEWithSHAAnd40BitRC2", "PBEWithSHA1AndRC2_40" } };
		for (String[] a : algs) {
			byte[] ct = lordara(a[0], Cipher.ENCRYPT_MODE, "secret", DATA);
			if (a[1] != null) {
				// Prefers SunJCE whenever it has a Cipher service under the reference name, and
				// falls back to Bouncy Castle otherwise.
				Provider ref = Security.getProvider("SunJCE").getService("Cipher", a[1]) != null
					? Security.getProvider("SunJCE") : BC;
				Cipher c = Cipher.getInstance(a[1], ref);
				c.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance(a[1], ref).generateSecret(new PBEKeySpec("secret".toCharArray())), PARAMS);
				assertArrayEquals(a[0], DATA, c.doFinal(ct));
			}
			assertArrayEquals(a[0], DATA, lordara(a[0], Cipher.DECRYPT_MODE, "secret", ct));
			// A wrong password passes either by failing the padding check or by producing
			// different bytes; any other exception fails the test.
			try {
				assertFalse(a[0], Arrays.equals(DATA, lordara(a[0], Cipher.DECRYPT_MODE, "wrong", ct)));
			} catch (BadPaddingException expected) {
			}
		}
	}

	@Test
	public void seedCbcOfKftcAndKica() throws Exception
	{
		MessageDigest sha1 = MessageDigest.getInstance("SHA1");
		// Reference SEED key: SHA-1 over the password bytes followed by the salt, rehashed until
		// 100 digests in all; the key is the first 16 bytes of the 20-byte result.
		byte[] h = sha1.digest(concat("secret".getBytes(), PARAMS.getSalt()));
		for (int i = 1; i < PARAMS.getIterationCount(); i++)
			h = sha1.digest(h);
		// The first variant's IV is SHA-1 of the last four bytes of h (offsets 16 to 19), cut to
		// 16 bytes.
		byte[] kftcIv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(h, 16, 20)), 16);
		// A null second column selects the derived IV; otherwise the 16 ASCII bytes given here are
		// the IV.
		String[][] algs = { { "PBEWithSHA1AndSeedcbc", null }, { "PBEWithSHA1AndSeedcbcKICA", "0123456789012345" } };
		for (String[] a : algs) {
			byte[] ct = lordara(a[0], Cipher.ENCRYPT_MODE, "secret", DATA);
			Cipher ref = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
			ref.init(Cipher.DECRYPT_MODE, new SecretKeySpec(h, 0, 16, "SEED"),
				new IvParameterSpec(a[1] == null ? kftcIv : a[1].getBytes()));
			assertArrayEquals(a[0], DATA, ref.doFinal(ct));
			assertArrayEquals(a[0], DATA, lordara(a[0], Cipher.DECRYPT_MODE, "secret", ct));
			try {
				assertFalse(a[0], Arrays.equals(DATA, lordara(a[0], Cipher.DECRYPT_MODE, "wrong", ct)));
			} catch (BadPaddingException expected) {
			}
		}
	}

	@Test
	public void pbes2MatchesJdkPbkdf2() throws Exception
	{
		byte[] iv = "initvect".getBytes();
		AlgorithmParameters ap = AlgorithmParameters.getInstance("DESede", "Lordara");
		ap.init(new IvParameterSpec(iv));
		// 24 is the key length in bytes and must equal the 192 bits requested from SunJCE's PBKDF2
		// below (24 × 8).
		PBES2ParameterSpec spec = new PBES2ParameterSpec(PARAMS, "DESedecbc", 24, ap);
		byte[] data = DATA;
		Cipher c = Cipher.getInstance("PBES2", "Lordara");
		c.init(Cipher.ENCRYPT_MODE, pbeKey("secret", false), spec);
		byte[] ct = c.doFinal(data);

		byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE").generateSecret(
			new PBEKeySpec("secret".toCharArray(), PARAMS.getSalt(), 100, 192)).getEncoded();
		Cipher ref = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		ref.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dk, "DESede"), new IvParameterSpec(iv));
		assertArrayEquals(data, ref.doFinal(ct));
		// Re-initialising the same Cipher object for decryption must discard the encryption state.
		c.init(Cipher.DECRYPT_MODE, pbeKey("secret", false), spec);
		assertArrayEquals(data, c.doFinal(ct));

		c.init(Cipher.DECRYPT_MODE, pbeKey("wrong", false), spec);
		try {
			assertFalse(Arrays.equals(data, c.doFinal(ct)));
		} catch (BadPaddingException expected) {
		}
	}

	/**
	 * Returns a new array holding a then b; for example, the 6 password bytes plus the 8 salt
	 * bytes give 14 bytes.
	 */
	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
