/*
 * KCDSA signature that passes "MD5" to KCDSA as its digest name.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

/**
 * KCDSA signature with MD5.
 */
public class MD5withKCDSA extends KCDSA {
	public MD5withKCDSA() throws NoSuchAlgorithmException {
		super("MD5");
	}
}
