/*
 * Hands "SHA1" to the DSA base constructor, which may throw NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;

/**
 * DSA signature with SHA-1.
 */
public class SHA1withDSA extends DSA {
	public SHA1withDSA() throws NoSuchAlgorithmException {
		super("SHA1");
	}
}
