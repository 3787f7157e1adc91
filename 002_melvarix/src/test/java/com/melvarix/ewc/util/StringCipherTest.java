/*
 * Checks that the MD5 string cipher keeps every raw digest byte in the stored string and that
 * authenticate accepts the original password against it.
 */
package com.melvarix.ewc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.Test;

public class StringCipherTest {
	@Test
	public void digestStringKeepsEveryByte() throws Exception {
		StringCipher cipher = new StringCipher.MessageDigestStringCipher(); // MD5
		String stored = cipher.encrypt("password"); // its digest holds bytes that EUC-KR cannot decode
		// ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string compares byte
		// for byte with the digest.
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("password".getBytes()), stored.getBytes("ISO-8859-1"));
		assertTrue(cipher.authenticate(stored, "password"));
	}
}
