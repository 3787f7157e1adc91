/*
 * Checks the provider's MACs. HMACs are compared with fixed hex vectors and with an HMAC assembled
 * by hand over the provider's HAS160 digest. DES MACs are compared with a fixed vector and with
 * the last CBC block from SunJCE. The tests also check that doFinal and reset leave the MAC ready
 * for another message. PBMAC1 is compared with SunJCE's PBKDF2 followed by HmacSHA1. The mac
 * helper performs one init and doFinal and returns lowercase hex.
 */
package com.lordara.provider.crypto.mac;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;
import com.lordara.provider.crypto.spec.PBEKeySpec8;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;

public class MacTest
{
	@BeforeClass
	public static void addProvider()
	{
		if (Security.getProvider("Lordara") == null)
			Security.addProvider(new LordaraProvider());
	}

	static String mac(String alg, byte[] key, byte[] data) throws Exception
	{
		Mac m = Mac.getInstance(alg, "Lordara");
		m.init(new SecretKeySpec(key, alg));
		return Hex.toHexString(m.doFinal(data));
	}

	@Test
	public void hmacsGiveRfc2202VectorsAndHas160Construction() throws Exception
	{
		// Twenty bytes of 0x0b; the MD5 case below uses only the first 16 of them.
		byte[] key = new byte[20];
		Arrays.fill(key, (byte)0x0b);
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", mac("HMACwithSHA1", key, "Hi There".getBytes()));
		assertEquals("9294727a3638bb1c13f48ef8158bfc9d", mac("HMACwithMD5", Arrays.copyOf(key, 16), "Hi There".getBytes()));
		// At 80 bytes the key is longer than the 64-byte block, so the HMAC must hash it before
		// padding.
		byte[] longKey = new byte[80];
		Arrays.fill(longKey, (byte)0xaa);
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
			mac("HMACwithSHA1", longKey, "Test Using Larger Than Block-Size Key - Hash Key First".getBytes()));

		MessageDigest has160 = MessageDigest.getInstance("HAS160", "Lordara");
		// Builds the HMAC pads for a 64-byte block: the 20 key bytes are zero-extended and XORed
		// with 0x36 or 0x5c, so byte 0 becomes 0x3d and byte 30 becomes 0x36 in ipad.
		byte[] ipad = new byte[64], opad = new byte[64];
		for (int i = 0; i < 64; i++) {
			ipad[i] = (byte)((i < 20 ? 0x0b : 0) ^ 0x36);
			opad[i] = (byte)((i < 20 ? 0x0b : 0) ^ 0x5c);
		}
		has160.update(ipad);
		// digest(input) finishes and resets the digest, so inner is H(ipad ‖ message) and the next
		// update starts fresh for H(opad ‖ inner).
		byte[] inner = has160.digest("Hi There".getBytes());
		has160.update(opad);
		assertEquals(Hex.toHexString(has160.digest(inner)), mac("HMACwithHAS160", key, "Hi There".getBytes()));
	}

	@Test
	public void desMacsGiveX99VectorAndCbcOfSunJCE() throws Exception
	{
		// The text is 28 bytes, not a multiple of the 8-byte DES block, so the MAC has to pad it.
		byte[] text = "7654321 Now is the time for ".getBytes();
		assertEquals("f1d30f6849312ca4", mac("MACwithDES", Hex.decode("0123456789abcdef"), text));

		byte[] key = Hex.decode("0123456789abcdeffedcba987654321089abcdef01234567");
		// Reference: three-key DESede in CBC mode with a zero IV and no padding, run over the text
		// zero-extended to 32 bytes.
		Cipher cbc = Cipher.getInstance("DESede/CBC/NoPadding", "SunJCE");
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		byte[] ct = cbc.doFinal(Arrays.copyOf(text, 32));
		Mac m = Mac.getInstance("MACwithTDES", "Lordara");
		// With a length of 4 in the spec, the result must equal the first 4 bytes (offsets 24 to
		// 27) of the reference's last ciphertext block.
		m.init(new SecretKeySpec(key, "DESede"), new MacParameterSpec(4));
		assertArrayEquals(Arrays.copyOfRange(ct, 24, 28), m.doFinal(text));
	}

	@Test
	public void hmacHashesLongKeyWithItsOwnHashAndDesMacRestartsAfterReset() throws Exception
	{
		byte[] longKey = new byte[80];
		Arrays.fill(longKey, (byte)0xaa);
		byte[] text = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes();
		Mac sha1 = Mac.getInstance("HMACwithSHA1", "Lordara"), md5 = Mac.getInstance("HMACwithMD5", "Lordara");
		sha1.init(new SecretKeySpec(longKey, "HMACwithSHA1"));
		md5.init(new SecretKeySpec(longKey, "HMACwithMD5"));
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", Hex.toHexString(sha1.doFinal(text)));
		// The 80-byte key must also be hashed first with MD5, giving a different tag from the
		// SHA-1 one.
		assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd", Hex.toHexString(md5.doFinal(text)));

		Mac des = Mac.getInstance("MACwithDES", "Lordara");
		des.init(new SecretKeySpec(Hex.decode("0123456789abcdef"), "DES"));
		// Three bytes fed before reset must be discarded; the loop then checks that doFinal also
		// leaves the MAC ready to compute the same tag again.
		des.update(text, 0, 3);
		des.reset();
		for (int i = 0; i < 2; i++)
			assertEquals("f1d30f6849312ca4", Hex.toHexString(des.doFinal("7654321 Now is the time for ".getBytes())));
	}

	@Test
	public void hmacServesASecondMessageAfterDoFinal() throws Exception
	{
		byte[] key = new byte[20];
		Arrays.fill(key, (byte)0x0b);
		Mac m = Mac.getInstance("HMACwithSHA1", "Lordara");
		m.init(new SecretKeySpec(key, "HMACwithSHA1"));
		// Computing twice with one init checks that doFinal restores the keyed initial state.
		for (int i = 0; i < 2; i++)
			assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", Hex.toHexString(m.doFinal("Hi There".getBytes())));
	}

	@Test
	public void pbmac1MatchesJdkPbkdf2AndHmac() throws Exception
	{
		PBEParameterSpec pbe = new PBEParameterSpec("saltsalt".getBytes(), 100);
		Mac m = Mac.getInstance("PBMAC1", "Lordara");
		m.init(SecretKeyFactory.getInstance("PKCS5", "Lordara").generateSecret(new PBEKeySpec8("secret".toCharArray())),
			new PBMAC1ParameterSpec(pbe, "HMACwithSHA1", 20, null));
		byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE").generateSecret(
			new PBEKeySpec("secret".toCharArray(), pbe.getSalt(), 100, 160)).getEncoded();
		Mac ref = Mac.getInstance("HmacSHA1", "SunJCE");
		ref.init(new SecretKeySpec(dk, "HmacSHA1"));
		assertArrayEquals(ref.doFinal("message".getBytes()), m.doFinal("message".getBytes()));
	}
}
