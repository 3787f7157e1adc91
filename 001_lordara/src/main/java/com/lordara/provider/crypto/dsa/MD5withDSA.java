/*
 * DSA signature that passes "MD5" to DSA as its digest name.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;

/**
 * DSA signature with MD5.
 */
public class MD5withDSA extends DSA {
	public MD5withDSA() throws NoSuchAlgorithmException {
		super("MD5");
	}
}
