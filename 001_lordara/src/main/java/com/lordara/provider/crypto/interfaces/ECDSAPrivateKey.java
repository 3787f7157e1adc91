package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * An ECDSA private key: d with its curve parameters.
 */
public interface ECDSAPrivateKey extends PrivateKey {
	public ECDSAParams getParams();

	public BigInteger getD();
}
