package com.lordara.provider.crypto.spec;

import java.security.spec.EncodedKeySpec;

/**
 * This class represents an RSA private key encoded as the PKCS#1
 * RSAPrivateKey structure.
 */
public class PKCS1EncodedPrivateKeySpec extends EncodedKeySpec {

	public PKCS1EncodedPrivateKeySpec(byte[] encodedKey) {
		super(encodedKey);
	}

	public String getFormat() {
		return "PKCS#1";
	}
}
