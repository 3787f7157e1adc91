package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * A KCDSA private key: x, the public value y and the domain parameters.
 */
public interface KCDSAPrivateKey extends PrivateKey {
	public KCDSAParams getParams();

	public BigInteger getX();

	public BigInteger getY();
}
