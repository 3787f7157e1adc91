package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * The domain parameters p, q and g of KCDSA.
 */
public interface KCDSAParams {
	public BigInteger getP();

	public BigInteger getQ();

	public BigInteger getG();
}
