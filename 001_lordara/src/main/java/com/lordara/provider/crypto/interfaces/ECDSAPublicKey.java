package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * An ECDSA public key: the point (x, y) with its curve parameters.
 */
public interface ECDSAPublicKey extends PublicKey {
	public ECDSAParams getParams();

	public BigInteger getX();

	public BigInteger getY();
}
