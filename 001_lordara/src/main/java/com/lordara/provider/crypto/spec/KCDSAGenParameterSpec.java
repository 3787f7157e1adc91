package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the sizes in bits of the primes p and q
 * that a KCDSA parameter generator makes.
 */
public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {
	private int pSize, qSize;

	public KCDSAGenParameterSpec(int pSize, int qSize) {
		this.pSize = pSize;
		this.qSize = qSize;
	}

	/** Returns the size of p in bits. */
	public int getPsize() {
		return pSize;
	}

	/** Returns the size of q in bits. */
	public int getQsize() {
		return qSize;
	}
}
