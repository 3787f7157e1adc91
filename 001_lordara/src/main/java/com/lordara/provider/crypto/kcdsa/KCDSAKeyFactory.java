/*
 * Converts KCDSA keys between key objects and key specifications for the JCA key-factory service.
 * Private keys are built from a KCDSAPrivateKeySpec (x, y, p, q, g) or PKCS#8 bytes, and public
 * keys from a KCDSAPublicKeySpec (y, p, q, g) or X.509 bytes; engineGetKeySpec goes the other way.
 * engineTranslateKey chains the two, turning another implementation of the KCDSA key interfaces
 * into a spec and rebuilding it as this package's implementation. The spec classes are looked up
 * once, at class initialization, and shared by all instances.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KCDSAKeyFactory extends KeyFactorySpi {
	/**
	 * The cache fields are declared below and are still null when these initializers run, so each
	 * initializer loads its class through classForName and also stores it in the matching cache
	 * field.
	 */
	static Class kcdsaPublicKeySpecClass = (KCDSAKeyFactory.kcdsaPublicKeySpecCache == null) ? (KCDSAKeyFactory.kcdsaPublicKeySpecCache = classForName("com.lordara.provider.crypto.spec.KCDSAPublicKeySpec")) : KCDSAKeyFactory.kcdsaPublicKeySpecCache;
	static Class kcdsaPrivateKeySpecClass = (KCDSAKeyFactory.kcdsaPrivateKeySpecCache == null) ? (KCDSAKeyFactory.kcdsaPrivateKeySpecCache = classForName("com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec")) : KCDSAKeyFactory.kcdsaPrivateKeySpecCache;
	static Class x509EncodedKeySpecClass = (KCDSAKeyFactory.x509EncodedKeySpecCache == null) ? (KCDSAKeyFactory.x509EncodedKeySpecCache = classForName("java.security.spec.X509EncodedKeySpec")) : KCDSAKeyFactory.x509EncodedKeySpecCache;
	static Class pkcs8EncodedKeySpecClass = (KCDSAKeyFactory.pkcs8EncodedKeySpecCache == null) ? (KCDSAKeyFactory.pkcs8EncodedKeySpecCache = classForName("java.security.spec.PKCS8EncodedKeySpec")) : KCDSAKeyFactory.pkcs8EncodedKeySpecCache;
	static Class kcdsaPublicKeySpecCache;
	static Class kcdsaPrivateKeySpecCache;
	static Class x509EncodedKeySpecCache;
	static Class pkcs8EncodedKeySpecCache;

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			// Only these two spec types are accepted; any other KeySpec, including a public-key
			// spec, is rejected with InvalidKeySpecException.
			if (keySpec instanceof KCDSAPrivateKeySpec) {
				KCDSAPrivateKeySpec privSpec = (KCDSAPrivateKeySpec)keySpec;
				// Key-construction failures arrive as InvalidKeyException, which the catch below
				// rewraps so callers only ever see InvalidKeySpecException.
				return new KCDSAPrivateKeyImpl(privSpec.getX(), privSpec.getY(), privSpec.getP(), privSpec.getQ(), privSpec.getG());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				return new KCDSAPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}

	/**
	 * Mirrors engineGeneratePrivate: it accepts a raw-component spec or X.509 bytes and rewraps
	 * InvalidKeyException the same way.
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof KCDSAPublicKeySpec) {
				KCDSAPublicKeySpec pubSpec = (KCDSAPublicKeySpec)keySpec;
				return new KCDSAPublicKeyImpl(pubSpec.getY(), pubSpec.getP(), pubSpec.getQ(), pubSpec.getG());
			} else if (keySpec instanceof X509EncodedKeySpec) {
				return new KCDSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof KCDSAPublicKey) {
			// isAssignableFrom is true when the requested class is KCDSAPublicKeySpec or a
			// subclass of it, so asking for a general type such as KeySpec.class fails both checks
			// and throws.
			if (kcdsaPublicKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPublicKey pubKey = (KCDSAPublicKey)key;
				KCDSAParams params = pubKey.getParams();
				// The domain values come from the key's params object rather than from the key
				// itself, so the returned spec pairs y with those p, q and g.
				return new KCDSAPublicKeySpec(pubKey.getY(), params.getP(), params.getQ(), params.getG());
			} else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
				return new X509EncodedKeySpec(key.getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} else if (key instanceof KCDSAPrivateKey) {
			if (kcdsaPrivateKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPrivateKey priKey = (KCDSAPrivateKey)key;
				KCDSAParams params = priKey.getParams();
				// The private spec also carries y, which matches the five-argument
				// KCDSAPrivateKeyImpl constructor used in engineGeneratePrivate.
				return new KCDSAPrivateKeySpec(priKey.getX(), priKey.getY(), params.getP(), params.getQ(), params.getG());
			} else if (pkcs8EncodedKeySpecClass.isAssignableFrom(keySpec)) {
				return new PKCS8EncodedKeySpec(key.getEncoded());
			} else throw new InvalidKeySpecException("Inappropriate key specification");
		} else throw new InvalidKeySpecException("Inappropriate key specification");
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			if (key instanceof KCDSAPublicKey) {
				// A key that is already this package's implementation is returned unchanged, not
				// copied.
				if (key instanceof KCDSAPublicKeyImpl) {
					return key;
				} else {
					// Another KCDSA public key is rebuilt by round-tripping it through its
					// raw-component spec; the cast holds because requesting that spec class can
					// only reach the raw-component branch.
					return engineGeneratePublic((KCDSAPublicKeySpec)engineGetKeySpec(key, kcdsaPublicKeySpecClass));
				}
			} else if (key instanceof KCDSAPrivateKey) {
				if (key instanceof KCDSAPrivateKeyImpl) {
					return key;
				} else {
					return engineGeneratePrivate((KCDSAPrivateKeySpec)engineGetKeySpec(key, kcdsaPrivateKeySpecClass));
				}
			} else {
				throw new InvalidKeyException("Wrong algorithm type");
			}
		} catch (InvalidKeySpecException e) {
			// Spec failures are rewrapped so that this method throws only InvalidKeyException, as
			// its signature requires.
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so that this method can be called
	 * from the static field initializers above.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
