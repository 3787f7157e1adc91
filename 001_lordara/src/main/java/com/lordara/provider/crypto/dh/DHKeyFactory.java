/*
 * Converts Diffie-Hellman keys between key objects and key specifications. Public keys are built
 * from a DHPublicKeySpec (Y, P, G) or an X.509 encoding, and private keys from a DHPrivateKeySpec
 * (X, P, G) or a PKCS#8 encoding, through DHPublicKeyImpl and DHPrivateKeyImpl. engineGetKeySpec
 * goes the other way: it picks a spec by the key's interface and the requested class. It looks
 * those classes up through classForName and caches them in static fields.
 */
package com.lordara.provider.crypto.dh;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactory extends KeyFactorySpi
{
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
  {
		// The catch wraps everything in the block, including the InvalidKeySpecException thrown
		// below and any constructor failure. Callers therefore always get the same message, with
		// no cause attached.
		try {
			if (keySpec instanceof DHPrivateKeySpec) {
				DHPrivateKeySpec DH_keySpec = (DHPrivateKeySpec)keySpec;
				return new DHPrivateKeyImpl(DH_keySpec.getX(), DH_keySpec.getP(), DH_keySpec.getG());
			}
			else if (keySpec instanceof PKCS8EncodedKeySpec) {
				PKCS8EncodedKeySpec keySpec_ = (PKCS8EncodedKeySpec)keySpec;
				return new DHPrivateKeyImpl(keySpec_.getEncoded());
			}

			throw new InvalidKeySpecException("Bad key specification");
		} catch (Exception e) {
			throw new InvalidKeySpecException("Bad key specification");
		}
  }
	
  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
  {
		// Same pattern as engineGeneratePrivate: unsupported spec types and construction failures
		// both end as "Bad key specification".
		try {
			if (keySpec instanceof DHPublicKeySpec) {
				DHPublicKeySpec DH_keySpec = (DHPublicKeySpec)keySpec;
				return new DHPublicKeyImpl(DH_keySpec.getY(), DH_keySpec.getP(), DH_keySpec.getG());
			}
			else if (keySpec instanceof X509EncodedKeySpec) {
				X509EncodedKeySpec keySpec_ = (X509EncodedKeySpec)keySpec;
				return new DHPublicKeyImpl(keySpec_.getEncoded());
			}
			
			throw new InvalidKeySpecException("Bad key specification");
		} catch (Exception e) {
			throw new InvalidKeySpecException("Bad key specification");
		}
  }
	
  protected KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException
  {
    if (key instanceof DHPublicKey) {
      // isAssignableFrom matches when the requested class is DHPublicKeySpec or a subclass of it.
      // The X.509 branch is tried only when this test fails.
      if ((dhPublicKeySpecClass == null ? (dhPublicKeySpecClass = classForName("javax.crypto.spec.DHPublicKeySpec")) : dhPublicKeySpecClass).isAssignableFrom(keySpecClass)) {
				DHPublicKey DHKey = (DHPublicKey) key;
				DHParameterSpec params = DHKey.getParams();
				return new DHPublicKeySpec (DHKey.getY(), params.getP(), params.getG());
      }
      else if ((x509EncodedKeySpecClass == null ? (x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec")) : x509EncodedKeySpecClass).isAssignableFrom(keySpecClass)) {
				// The key's own encoding is wrapped as given, without checking its format.
				return new X509EncodedKeySpec (key.getEncoded());
			}
		}
    else if (key instanceof DHPrivateKey) {
      // Mirrors the public-key branch, using X in place of Y and PKCS#8 in place of X.509.
      if ((dhPrivateKeySpecClass == null ? (dhPrivateKeySpecClass = classForName("javax.crypto.spec.DHPrivateKeySpec")) : dhPrivateKeySpecClass).isAssignableFrom(keySpecClass)) {
				DHPrivateKey DHKey = (DHPrivateKey) key;
				DHParameterSpec params = DHKey.getParams();
				return new DHPrivateKeySpec (DHKey.getX(), params.getP(), params.getG());
      }
      else if ((pkcs8EncodedKeySpecClass == null ? (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec")) : pkcs8EncodedKeySpecClass).isAssignableFrom(keySpecClass)) {
				return new PKCS8EncodedKeySpec (key.getEncoded());
			}
		}
		
		// Reached for keys of other types and for requested classes that no branch matches, such
		// as a DH public key asked for a PKCS8EncodedKeySpec.
		throw new InvalidKeySpecException("Invalid Key or KeySpec.");
  }
	
  protected Key engineTranslateKey(Key key) throws InvalidKeyException
  {
    return null;
  }
	
  /**
   * Caches filled on first use by engineGetKeySpec. The check-then-set is unsynchronised, so
   * classForName may run more than once, but it only repeats the same lookup.
   */
  static Class dhPublicKeySpecClass;
  static Class dhPrivateKeySpecClass;
  static Class x509EncodedKeySpecClass;
  static Class pkcs8EncodedKeySpecClass;
	
  static Class classForName (String name)
  {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing standard class becomes an Error, so callers face no checked exception from
			// the lookup.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
