/*
 * Checks the provider's ciphers in five ways: known-answer vectors, agreement with Bouncy Castle
 * across algorithms and modes, interoperation with SunJCE for padded CBC and RSA, random IVs for
 * the OFB and CFB modes, and refusal of bad padding, wrong key lengths and partial blocks. run()
 * is the shared helper. It gets the transformation from the provider registered as "Lordara", keys
 * it with a SecretKeySpec named by the transformation's first part, and makes a single doFinal
 * call. kat() applies run() in both directions. The provider is registered once per class, and
 * each test builds its own ciphers.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.*;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.provider.crypto.LordaraProvider;

public class CipherTest
{
	static final Provider BC = new BouncyCastleProvider();

	@BeforeClass
	public static void addProvider()
	{
		// Adds the provider only when it is missing, since another test class may already have
		// registered it.
		if (Security.getProvider("Lordara") == null)
			Security.addProvider(new LordaraProvider());
	}

	static byte[] run(String alg, int mode, String key, AlgorithmParameterSpec p, byte[] in) throws Exception
	{
		Cipher c = Cipher.getInstance(alg, "Lordara");
		// The key algorithm is the text before the first slash, so "AES/CBC/NoPadding" gives "AES"
		// and "RC4" stays "RC4".
		c.init(mode, new SecretKeySpec(Hex.decode(key), alg.split("/")[0]), p);
		return c.doFinal(in);
	}

	static void kat(String alg, String key, AlgorithmParameterSpec p, String plain, String cipher) throws Exception
	{
		// The transformation labels the failure, and Hex.toHexString gives lowercase text matching
		// the expected strings.
		assertEquals(alg, cipher, Hex.toHexString(run(alg, Cipher.ENCRYPT_MODE, key, p, Hex.decode(plain))));
		assertEquals(alg, plain, Hex.toHexString(run(alg, Cipher.DECRYPT_MODE, key, p, Hex.decode(cipher))));
	}

	@Test
	public void publishedVectors() throws Exception
	{
		// RFC 4269
		kat("SEED/ECB/NoPadding", "00000000000000000000000000000000", null,
			"009e604a6e419cd6a010ed980eea3d8a", "5ebac6e0054e166819aff1cc6d346cdb");
		kat("DES/ECB/NoPadding", "133457799bbcdff1", null, "0123456789abcdef", "85e813540f0ab405");
		// A 16-byte key made of two equal halves makes encrypt-decrypt-encrypt collapse to single
		// DES, so the result equals the DES line above.
		kat("DESede/ECB/NoPadding", "133457799bbcdff1133457799bbcdff1", null, "0123456789abcdef", "85e813540f0ab405");
		// RFC 2268
		kat("RC2/ECB/NoPadding", "88bca90e90875a7f0f79c384627bafb2", new RC2ParameterSpec(128),
			"0000000000000000", "2269552ab0f85ca6");
		// RC5-32/12/16 (Rivest)
		kat("RC5/ECB/NoPadding", "915f4619be41b2516355a50110a9ce91", new RC5ParameterSpec(16, 12, 32),
			"21a5dbee154b8f6d", "f7c013ac5b2b8952");
		// FIPS-197 and SP 800-38A
		kat("AES/ECB/NoPadding", "009e604a6e419cd6a010ed980eea3d8a", null,
			"00112233445566778899aabbccddeeff", "69c4e0d86a7b0430d8cdb78070b4c55a");
		String k = "2b7e151628aed2a6abf7158809cf4f3c", p = "6bc1bee22e409f96e93d7e117393172a";
		IvParameterSpec iv = new IvParameterSpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"));
		kat("AES/CBC/NoPadding", k, iv, p, "7649abac8119b246cee98e9b12e9197d");
		// OFBISO is full-block output feedback. Elsewhere in this class the provider's plain OFB
		// is compared against Bouncy Castle's OFB8.
		kat("AES/OFBISO/NoPadding", k, iv, p, "3b3fd92eb72dad20333449f8e83cfb4a");
		// This CFB is compared elsewhere against 8-bit feedback, which is why an 18-byte input,
		// not a multiple of 16, needs no padding.
		kat("AES/CFB/NoPadding", k, iv, p + "ae2d", "3b79424c9c0dd436bace9e0ed4586a4f32b9");
	}

	@Test
	public void modesMatchReferenceProviders() throws Exception
	{
		String[][] algs = { { "SEED", "009e604a6e419cd6a010ed980eea3d8a" }, { "DES", "0123456789abcdef" },
			{ "DESede", "0123456789abcdeffedcba987654321089abcdef01234567" }, { "RC2", "0102030405" },
			{ "AES", "009e604a6e419cd6a010ed980eea3d8a1011121314151617" }, { "RC5", "00112233445566778899aabbccddeeff" } };
		// Each pair is the provider's mode name and Bouncy Castle's name for the same mode.
		String[][] modes = { { "ECB", "ECB" }, { "CBC", "CBC" }, { "OFB", "OFB8" }, { "OFBISO", "OFB" }, { "CFB", "CFB8" } };
		// 48 bytes is three 16-byte blocks or six 8-byte blocks, so ECB and CBC run without
		// padding.
		byte[] data = new byte[48];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)(i * 7);
		for (String[] a : algs) {
			// 16-byte blocks for SEED and AES. DES, DESede, RC2 and RC5 with 32-bit words use
			// 8-byte blocks.
			int bs = a[0].equals("SEED") || a[0].equals("AES") ? 16 : 8;
			byte[] ivBytes = new byte[bs];
			ivBytes[0] = 1;
			// RC5 and RC2 carry the IV inside their own parameter specs, and RC2 here uses 40
			// effective key bits.
			AlgorithmParameterSpec iv = a[0].equals("RC5") ? new RC5ParameterSpec(16, 12, 32, ivBytes)
				: a[0].equals("RC2") ? new RC2ParameterSpec(40, ivBytes) : new IvParameterSpec(ivBytes);
			SecretKeySpec key = new SecretKeySpec(Hex.decode(a[1]), a[0]);
			for (String[] m : modes) {
				String what = a[0] + "/" + m[0];
				// ECB gets no parameters, except for the RC ciphers, whose spec also carries the
				// rounds or the effective bits.
				AlgorithmParameterSpec p = m[0].equals("ECB") && !a[0].startsWith("RC") ? null : iv;
				Cipher ref = Cipher.getInstance(a[0] + "/" + m[1] + "/NoPadding", BC);
				ref.init(Cipher.ENCRYPT_MODE, key, p);
				Cipher c = Cipher.getInstance(what + "/NoPadding", "Lordara");
				c.init(Cipher.ENCRYPT_MODE, key, p);
				byte[] ct = c.doFinal(data);
				assertArrayEquals(what, ref.doFinal(data), ct);
				// doFinal resets the cipher to its initial state, so a second run starts from the
				// same IV. Splitting at 20 bytes leaves part of a block buffered between update
				// and doFinal, for example 4 bytes with 16-byte blocks.
				assertArrayEquals(what, ct, Arrays.concatenate(c.update(data, 0, 20), c.doFinal(data, 20, 28)));
				c.init(Cipher.DECRYPT_MODE, key, p);
				assertArrayEquals(what, data, c.doFinal(ct));
			}
		}
	}

	@Test
	public void streamModesInitialisedWithAKeyOnlyRunOnARandomIV() throws Exception
	{
		SecretKeySpec key = new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "SEED");
		byte[] data = "twenty-one bytes long".getBytes();
		for (String alg : new String[] { "SEED/OFB/NoPadding", "SEED/CFB/NoPadding" }) {
			Cipher c = Cipher.getInstance(alg, "Lordara");
			// Without parameters, the stream modes must pick their own IV. Its 16 bytes are read
			// back to decrypt.
			c.init(Cipher.ENCRYPT_MODE, key);
			byte[] ct = c.doFinal(data);
			assertEquals(alg, 16, c.getIV().length);
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(c.getIV()));
			assertArrayEquals(alg, data, c.doFinal(ct));
		}
	}

	@Test
	public void cbcPkcs5InteropWithSunJCE() throws Exception
	{
		String[][] algs = { { "AES", "009e604a6e419cd6a010ed980eea3d8a" }, { "DES", "0123456789abcdef" },
			{ "DESede", "0123456789abcdeffedcba987654321089abcdef01234567" } };
		byte[] data = "twenty-one bytes long".getBytes();
		for (String[] a : algs) {
			String t = a[0] + "/CBC/PKCS5Padding";
			SecretKeySpec key = new SecretKeySpec(Hex.decode(a[1]), a[0]);
			// A zero IV of the block size, with 21 bytes padding to 32 for AES and to 24 for DES
			// and DESede.
			IvParameterSpec iv = new IvParameterSpec(new byte[a[0].equals("AES") ? 16 : 8]);
			Cipher ours = Cipher.getInstance(t, "Lordara"), sun = Cipher.getInstance(t, "SunJCE");
			ours.init(Cipher.ENCRYPT_MODE, key, iv);
			sun.init(Cipher.DECRYPT_MODE, key, iv);
			assertArrayEquals(t, data, sun.doFinal(ours.doFinal(data)));
			sun.init(Cipher.ENCRYPT_MODE, key, iv);
			ours.init(Cipher.DECRYPT_MODE, key, iv);
			assertArrayEquals(t, data, ours.doFinal(sun.doFinal(data)));
		}
	}

	@Test
	public void cbcUpdatesPastTheBufferedTailMatchSunJCE() throws Exception
	{
		SecretKeySpec key = new SecretKeySpec(Hex.decode("0123456789abcdef"), "DES");
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		byte[] data = new byte[266];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)i;
		Cipher ours = Cipher.getInstance("DES/CBC/PKCS5Padding", "Lordara"), sun = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
		ours.init(Cipher.ENCRYPT_MODE, key, iv);
		sun.init(Cipher.ENCRYPT_MODE, key, iv);
		// 12 bytes leave 4 bytes buffered after one block, and the next update must join them with
		// its 254 bytes. The 266 bytes are 33 blocks plus 2, so doFinal pads to 272.
		byte[] ct = Arrays.concatenate(ours.update(data, 0, 12), ours.update(data, 12, 254), ours.doFinal());
		assertArrayEquals(sun.doFinal(data), ct);
	}

	@Test
	public void nativeSeedCbcMatchesJavaSeed() throws Exception
	{
		SecretKeySpec key = new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "SEED");
		IvParameterSpec iv = new IvParameterSpec(Hex.decode("0f0e0d0c0b0a09080706050403020100"));
		byte[] data = "twenty-one bytes long".getBytes();
		Cipher n = Cipher.getInstance("NSEED/CBC/PKCS5Padding", "Lordara"), j = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
		n.init(Cipher.ENCRYPT_MODE, key, iv);
		j.init(Cipher.ENCRYPT_MODE, key, iv);
		// The buffer is sized with getOutputSize while the cipher is still in encrypt mode, which
		// leaves room for the decrypted bytes.
		byte[] ct = n.doFinal(data), out = new byte[n.getOutputSize(ct.length)];
		assertArrayEquals(j.doFinal(data), ct);
		n.init(Cipher.DECRYPT_MODE, key, iv);
		// The return value counts only the unpadded bytes, 21 of them.
		assertEquals(data.length, n.doFinal(ct, 0, ct.length, out, 0));
		assertEquals(new String(data), new String(out, 0, data.length));
	}

	@Test
	public void badPaddingWrongKeyLengthAndPartialBlockAreRefused() throws Exception
	{
		String key = "009e604a6e419cd6a010ed980eea3d8a";
		IvParameterSpec iv = new IvParameterSpec(new byte[16]);
		// The last byte claims 7 bytes of padding, but the six before it are not all 7, so a
		// PKCS#5 decrypt must reject the block.
		byte[] badPad = run("SEED/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, iv, Hex.decode("00000000000000000000000005050507"));
		try {
			run("SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv, badPad);
			fail("bad padding accepted");
		} catch (BadPaddingException expected) {
		}
		// Keys of 15, 20 and 7 bytes must each fail at init with InvalidKeyException.
		for (String[] bad : new String[][] { { "SEED/CBC/NoPadding", "000102030405060708090a0b0c0d0e" },
				{ "AES/ECB/NoPadding", "0001020304050607080910111213141516171819" }, { "DES/ECB/NoPadding", "01020304050607" } }) {
			try {
				run(bad[0], Cipher.ENCRYPT_MODE, bad[1], bad[0].contains("CBC") ? iv : null, new byte[16]);
				fail(bad[0] + " took a key of " + bad[1].length() / 2 + " bytes");
			} catch (java.security.InvalidKeyException expected) {
			}
		}
		// A 15-byte input in a block mode without padding raises IllegalBlockSizeException.
		for (String alg : new String[] { "AES/ECB/NoPadding", "SEED/CBC/NoPadding" }) {
			try {
				run(alg, Cipher.ENCRYPT_MODE, key, alg.contains("CBC") ? iv : null, new byte[15]);
				fail(alg + ": partial block accepted");
			} catch (IllegalBlockSizeException expected) {
			}
		}
	}

	@Test
	public void rc4AndRsa() throws Exception
	{
		assertEquals("bbf316e8d940af0ad3", Hex.toHexString(run("RC4", Cipher.ENCRYPT_MODE,
			Hex.toHexString("Key".getBytes()), null, "Plaintext".getBytes())));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// The bare "RSA" transformation must interoperate with SunJCE's PKCS#1 v1.5 padding in
		// both directions.
		Cipher ours = Cipher.getInstance("RSA", "Lordara"), sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		sun.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals("secret".getBytes(), sun.doFinal(ours.doFinal("secret".getBytes())));
		sun.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals("secret".getBytes(), ours.doFinal(sun.doFinal("secret".getBytes())));
	}

	@Test
	public void rsaTakesItsLargestMessageAndRawKeySizeBlocks() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// Largest inputs for a 128-byte modulus: 128 - 11 = 117 for PKCS#1 v1.5, 128 - 2·20 - 2 =
		// 86 for OAEP with SHA-1, and exactly 128 with no padding.
		String[][] paddings = { { "PKCS1Padding", "117" }, { "OAEPPadding", "86" }, { "NoPadding", "128" } };
		for (String[] p : paddings) {
			String t = "RSA/ECB/" + p[0];
			byte[] m = new byte[Integer.parseInt(p[1])];
			// m[0] stays zero, so the raw 128-byte value is below the modulus, and the set byte
			// keeps it from being all zeros. The comparison expects decryption to return all 128
			// bytes, the leading zero included.
			m[1] = 1;
			Cipher ours = Cipher.getInstance(t, "Lordara"), sun = Cipher.getInstance(t, "SunJCE");
			ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
			sun.init(Cipher.DECRYPT_MODE, kp.getPrivate());
			byte[] ct = ours.doFinal(m);
			assertArrayEquals(t, m, sun.doFinal(ct));
			ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
			assertArrayEquals(t, m, ours.doFinal(ct));
		}
	}
}
