package com.melvarix.common.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EwcCryptoTest
{
	@Test
	public void roundTripsStringsAndBytesInTheCipherFrame() throws Exception
	{
		String enc = EwcCrypto.encodeData("ewc");
		// hex of "--BEGIN CIPHER--1111" + 3, as in EwcCrypto.main
		assertTrue(enc, enc.startsWith("2d2d424547494e204349504845522d2d3131313100000003"));
		assertTrue(enc.endsWith("30302d2d454e44204349504845522d2d"));
		assertEquals("ewc", EwcCrypto.decodeData(enc));

		EwcCrypto crypto = new EwcCrypto();
		byte[] plain = "계좌 1234-56｜OK".getBytes("UTF-8");
		byte[] cipher = crypto.encodeData(plain, "JSESSIONID-1");
		assertNotEquals(new String(plain, "8859_1"), new String(cipher, "8859_1"));
		assertArrayEquals(plain, crypto.decodeData(cipher, "JSESSIONID-1"));
		assertEquals("abc", crypto.decodeData(crypto.encodeData("abc", "k"), "k"));
	}

	@Test
	public void rejectsWrongKeyAndDamagedFrame() throws Exception
	{
		EwcCrypto crypto = new EwcCrypto();
		String enc = crypto.encodeData("secret", "key-A");
		expectDecodeError(crypto, enc, "key-B");
		char c = enc.charAt(80);
		expectDecodeError(crypto, enc.substring(0, 80) + (c == '0' ? '1' : '0') + enc.substring(81), "key-A");
		expectDecodeError(crypto, enc.substring(0, 90), "key-A");
	}

	private void expectDecodeError(EwcCrypto crypto, String cipher, String key)
	{
		try
		{
			crypto.decodeData(cipher, key);
			fail("decoded with key " + key + ": " + cipher);
		}
		catch (Exception ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("DECODE Erorr"));
		}
	}
}
