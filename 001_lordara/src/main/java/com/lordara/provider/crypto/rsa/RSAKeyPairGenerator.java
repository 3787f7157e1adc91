/*
 * Generates RSA key pairs by delegating to the SunRsaSign generator. Each result, including all
 * CRT values, is copied into RSAPublicKeyImpl and RSAPrivateCrtKeyImpl.
 */
package com.lordara.provider.crypto.rsa;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA key pair generator. The primes come from the JDK's generator (SunRsaSign);
 * the keys are returned as this provider's key classes.
 */
public class RSAKeyPairGenerator extends KeyPairGenerator {

    private KeyPairGenerator gen;

    public RSAKeyPairGenerator()
    {
	super("RSA");
	try {
	    gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
	}
	catch (Exception e) {
	    // Without SunRsaSign the object cannot be constructed; the checked lookup failure is
	    // rethrown unchecked.
	    throw new RuntimeException("RSA key generation is not available: " + e);
	}
    }

    public void initialize(int keysize, SecureRandom random)
    {
	// Both initialize overloads pass straight through, so size and parameter checks are those of
	// the delegate.
	gen.initialize(keysize, random);
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidAlgorithmParameterException
    {
	gen.initialize(params, random);
    }

    public KeyPair generateKeyPair()
    {
	KeyPair kp = gen.generateKeyPair();
	RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
	// The cast relies on the delegate returning a CRT private key.
	RSAPrivateCrtKey priv = (RSAPrivateCrtKey)kp.getPrivate();
	return new KeyPair(new RSAPublicKeyImpl(pub.getModulus(), pub.getPublicExponent()),
	    new RSAPrivateCrtKeyImpl(priv.getModulus(), priv.getPublicExponent(),
		priv.getPrivateExponent(), priv.getPrimeP(), priv.getPrimeQ(),
		priv.getPrimeExponentP(), priv.getPrimeExponentQ(), priv.getCrtCoefficient()));
    }
}
