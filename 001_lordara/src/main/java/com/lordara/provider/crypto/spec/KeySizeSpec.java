package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the size of a key in bytes.
 */
public class KeySizeSpec implements AlgorithmParameterSpec {
	protected int keySize;

	public KeySizeSpec(int keySize) {
		this.keySize = keySize;
	}
}
