package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the length in bytes of a MAC value.
 */
public class MacParameterSpec implements AlgorithmParameterSpec {
	private int macLength;

	public MacParameterSpec(int macLength) {
		this.macLength = macLength;
	}

	/** Returns the MAC length in bytes. */
	public int getMacLength() {
		return macLength;
	}
}
