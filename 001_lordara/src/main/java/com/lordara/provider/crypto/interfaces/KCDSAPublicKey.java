package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A KCDSA public key: y with its domain parameters.
 */
public interface KCDSAPublicKey extends PublicKey {
	public KCDSAParams getParams();

	public BigInteger getY();
}
