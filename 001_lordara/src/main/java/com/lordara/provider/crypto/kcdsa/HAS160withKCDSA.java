/*
 * Hands "HAS160" to the KCDSA base constructor, which may throw NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

/**
 * KCDSA signature with HAS160.
 */
public class HAS160withKCDSA extends KCDSA {
	public HAS160withKCDSA() throws NoSuchAlgorithmException {
		super("HAS160");
	}
}
