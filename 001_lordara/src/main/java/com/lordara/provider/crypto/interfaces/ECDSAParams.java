package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * The curve parameters of ECDSA.
 */
public interface ECDSAParams {
	public BigInteger getA();

	public BigInteger getGx();

	public BigInteger getGy();

	public BigInteger getOrder();
}
