package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class names the hash algorithm (such as "SHA1") of a hash value
 * that a non-hashing signature signs.
 */
public class NonHashedSignatureSpec implements AlgorithmParameterSpec {
	private String hashAlgorithm;

	public NonHashedSignatureSpec(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	/** Returns the name of the hash algorithm. */
	public String getHashAlgorithm() {
		return hashAlgorithm;
	}
}
