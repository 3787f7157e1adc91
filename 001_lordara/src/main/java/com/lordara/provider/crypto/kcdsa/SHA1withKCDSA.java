/*
 * Hands "SHA1" to the KCDSA base constructor, which may throw NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

/**
 * KCDSA signature with SHA1.
 */
public class SHA1withKCDSA extends KCDSA {
	public SHA1withKCDSA() throws NoSuchAlgorithmException {
		super("SHA1");
	}
}
