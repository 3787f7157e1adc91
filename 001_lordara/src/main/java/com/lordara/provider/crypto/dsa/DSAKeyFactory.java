/*
 * Converts between DSA keys and key specifications. Component specs (x or y plus p, q, g) and
 * encoded specs (PKCS#8 for private keys, X.509 for public keys) are both turned into
 * DSAPrivateKeyImpl or DSAPublicKeyImpl, whose constructors parse the encodings. engineGetKeySpec
 * goes the other way, and engineTranslateKey combines the two to rebuild keys from other providers
 * as this provider's classes.
 */
package com.lordara.provider.crypto.dsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA key factory: DSA key specifications, X.509 and PKCS#8 encodings.
 */
public class DSAKeyFactory extends KeyFactorySpi {

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DSAPrivateKeySpec) {
				DSAPrivateKeySpec spec = (DSAPrivateKeySpec)keySpec;
				return new DSAPrivateKeyImpl(spec.getX(), spec.getP(), spec.getQ(), spec.getG());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				return new DSAPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} catch (InvalidKeyException e) {
			// The key constructors report bad values or encodings as InvalidKeyException, which is
			// rethrown here as the spec exception this method declares.
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DSAPublicKeySpec) {
				DSAPublicKeySpec spec = (DSAPublicKeySpec)keySpec;
				return new DSAPublicKeyImpl(spec.getY(), spec.getP(), spec.getQ(), spec.getG());
			} else if (keySpec instanceof X509EncodedKeySpec) {
				return new DSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof DSAPublicKey) {
			DSAPublicKey pubKey = (DSAPublicKey)key;
			DSAParams params = pubKey.getParams();
			// isAssignableFrom lets a caller ask for a supertype. Because the component spec is
			// tested first, asking for KeySpec.class returns a DSAPublicKeySpec rather than the
			// encoding.
			if (keySpec.isAssignableFrom(DSAPublicKeySpec.class))
				return new DSAPublicKeySpec(pubKey.getY(), params.getP(), params.getQ(), params.getG());
			if (keySpec.isAssignableFrom(X509EncodedKeySpec.class))
				return new X509EncodedKeySpec(key.getEncoded());
		} else if (key instanceof DSAPrivateKey) {
			DSAPrivateKey priKey = (DSAPrivateKey)key;
			DSAParams params = priKey.getParams();
			if (keySpec.isAssignableFrom(DSAPrivateKeySpec.class))
				return new DSAPrivateKeySpec(priKey.getX(), params.getP(), params.getQ(), params.getG());
			if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
				return new PKCS8EncodedKeySpec(key.getEncoded());
		}
		// Reached for non-DSA keys and for spec classes that neither branch matches, such as a
		// PKCS8EncodedKeySpec for a public key.
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Keys that are already this provider's classes are returned as the same object.
		if (key instanceof DSAPublicKeyImpl || key instanceof DSAPrivateKeyImpl)
			return key;
		try {
			// Any other DSA key is rebuilt from its component values, and a failure there becomes
			// InvalidKeyException.
			if (key instanceof DSAPublicKey)
				return engineGeneratePublic(engineGetKeySpec(key, DSAPublicKeySpec.class));
			if (key instanceof DSAPrivateKey)
				return engineGeneratePrivate(engineGetKeySpec(key, DSAPrivateKeySpec.class));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
		throw new InvalidKeyException("Wrong algorithm type");
	}
}
