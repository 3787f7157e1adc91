/*
 * Produces PBE AlgorithmParameters holding a fresh random salt and a fixed iteration count of
 * 1024, built through this provider's "PBE" parameters implementation.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Generates PBE parameters: a random salt (8 bytes, or the size given) and 1024 iterations.
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi
{
	private int saltLength = 8;
	private SecureRandom random;

	protected void engineInit(int size, SecureRandom random)
	{
		// size is taken as the salt length in bytes, so 16 gives a 16-byte salt.
		saltLength = size;
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException("Not Support AlgorithmParameterSpec");
	}

	protected AlgorithmParameters engineGenerateParameters()
	{
		// If init was never called, the default 8-byte salt and a new SecureRandom are used.
		if (random == null)
			random = new SecureRandom();
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "Lordara");
			params.init(new PBEParameterSpec(salt, 1024));
			return params;
		} catch (Exception e) {
			// Lookup and init failures surface unchecked, because engineGenerateParameters
			// declares no checked exceptions.
			throw new IllegalStateException(e.toString());
		}
	}
}
