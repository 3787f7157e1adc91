/*
 * Checks the provider's secret key generators and factories, its algorithm parameter encodings,
 * and its X9.17 random generator. The random test also covers addAsProvider making that generator
 * the default SecureRandom. The provider is registered once before the tests. The random test
 * removes it and re-adds it in finally, so tests that run later still find it.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.*;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.provider.crypto.LordaraProvider;

public class KeysAndRandomTest
{
	@BeforeClass
	public static void addProvider()
	{
		if (Security.getProvider("Lordara") == null)
			Security.addProvider(new LordaraProvider());
	}

	@Test
	public void generatedAndRebuiltKeysEncryptAlike() throws Exception
	{
		// Each generated key is rebuilt through its factory. One key encrypts and the other
		// decrypts.
		String[] algs = { "SEED", "DES", "DESede", "RC2", "RC4", "RC5", "Rijndael", "AES" };
		for (String alg : algs) {
			SecretKey key = KeyGenerator.getInstance(alg, "Lordara").generateKey();
			SecretKey rebuilt = SecretKeyFactory.getInstance(alg, "Lordara")
				.generateSecret(new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
			assertArrayEquals(alg, key.getEncoded(), rebuilt.getEncoded());
			// RC4 is a stream cipher and takes no mode or padding.
			String t = alg.equals("RC4") ? "RC4" : alg + "/ECB/NoPadding";
			Cipher c = Cipher.getInstance(t, "Lordara");
			// Only RC5 gets a spec. The cast lets both init calls compile against the
			// AlgorithmParameterSpec overload, with null for every other algorithm.
			Object p = alg.equals("RC5") ? new RC5ParameterSpec(16, 12, 32, new byte[8]) : null;
			c.init(Cipher.ENCRYPT_MODE, key, (RC5ParameterSpec)p);
			// 16 zero bytes form whole blocks for both 8-byte and 16-byte ciphers.
			byte[] ct = c.doFinal(new byte[16]);
			c.init(Cipher.DECRYPT_MODE, rebuilt, (RC5ParameterSpec)p);
			assertArrayEquals(alg, new byte[16], c.doFinal(ct));
		}
		// DESedeKeySpec needs at least 24 bytes. The same 24 bytes must come back through the
		// factory.
		byte[] k = new byte[24];
		k[0] = 5;
		SecretKeyFactory f = SecretKeyFactory.getInstance("DESede", "Lordara");
		assertArrayEquals(k, ((DESedeKeySpec)f.getKeySpec(f.generateSecret(new DESedeKeySpec(k)), DESedeKeySpec.class)).getKey());
	}

	@Test
	public void parametersEncodeAndDecode() throws Exception
	{
		AlgorithmParameters des = AlgorithmParameters.getInstance("DEScbc", "Lordara");
		des.init(new IvParameterSpec("initvect".getBytes()));
		// The encoding is a DER OCTET STRING, tag 04 and length 08, followed by the 8 IV bytes.
		assertEquals("0408696e697476656374", toHex(des.getEncoded()));
		// An encoding written by DEScbc parameters is accepted by DESede parameters, since both
		// hold only an IV.
		AlgorithmParameters again = AlgorithmParameters.getInstance("DESede", "Lordara");
		again.init(des.getEncoded());
		assertArrayEquals("initvect".getBytes(), again.getParameterSpec(IvParameterSpec.class).getIV());

		AlgorithmParameters rc5 = AlgorithmParameters.getInstance("RC5", "Lordara");
		rc5.init(new RC5ParameterSpec(16, 12, 32, "initvect".getBytes()));
		AlgorithmParameters rc5b = AlgorithmParameters.getInstance("RC5", "Lordara");
		rc5b.init(rc5.getEncoded());
		// Relies on RC5ParameterSpec.equals comparing version, rounds, word size and IV.
		assertEquals(new RC5ParameterSpec(16, 12, 32, "initvect".getBytes()), rc5b.getParameterSpec(RC5ParameterSpec.class));

		// The generated salt and iteration count must both survive the encoding, and the salt is 8
		// bytes.
		AlgorithmParameters pbe = AlgorithmParameterGenerator.getInstance("PBE", "Lordara").generateParameters();
		AlgorithmParameters pbe2 = AlgorithmParameters.getInstance("PBE", "Lordara");
		pbe2.init(pbe.getEncoded());
		PBEParameterSpec a = pbe.getParameterSpec(PBEParameterSpec.class), b = pbe2.getParameterSpec(PBEParameterSpec.class);
		assertArrayEquals(a.getSalt(), b.getSalt());
		assertEquals(8, b.getSalt().length);
		assertEquals(a.getIterationCount(), b.getIterationCount());
	}

	@Test
	public void x917RandomAlsoAsDefaultAfterAddAsProvider() throws Exception
	{
		SecureRandom r = SecureRandom.getInstance("X9.17", "Lordara");
		byte[] a = new byte[20], b = new byte[20];
		r.nextBytes(a);
		r.nextBytes(b);
		// Two draws must differ, and the first must not be all zero.
		assertFalse(Arrays.equals(a, b));
		assertFalse(Arrays.equals(new byte[20], a));
		// Removed first, so the registration is done by addAsProvider itself.
		Security.removeProvider("Lordara");
		try {
			LordaraProvider.addAsProvider();
			SecureRandom def = new SecureRandom();
			// A plain new SecureRandom() now resolves to X9.17, so the provider added by
			// addAsProvider is the one the default lookup reaches.
			assertEquals("X9.17", def.getAlgorithm());
			def.nextBytes(a);
			assertFalse(Arrays.equals(new byte[20], a));
		} finally {
			// Restores registration with a plain addProvider for the tests that follow.
			Security.removeProvider("Lordara");
			Security.addProvider(new LordaraProvider());
		}
	}

	static String toHex(byte[] b)
	{
		return org.bouncycastle.util.encoders.Hex.toHexString(b);
	}
}
