/*
 * Builds DH parameters by running the "Lordara" DSA parameter generator at the chosen prime size
 * and reusing its p and g. The exponent size comes from a DHGenParameterSpec or stays 0. Either
 * engineInit() replaces the size and the random source. Without an init call, the size is 2048 and
 * the random source stays null.
 */
package com.lordara.provider.crypto.dh;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * DH parameter generator (X9.42 style): p = jq + 1 and a generator g of
 * the subgroup of order q, made by this provider's DSA parameter generator.
 */
public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi
{
	private int primeSize = 2048;
	private int exponentSize = 0;
	private SecureRandom random;

	protected void engineInit(int size, SecureRandom random)
	{
		primeSize = size;
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		if (!(genParamSpec instanceof DHGenParameterSpec))
			throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
		primeSize = ((DHGenParameterSpec)genParamSpec).getPrimeSize();
		exponentSize = ((DHGenParameterSpec)genParamSpec).getExponentSize();
		this.random = random;
	}

	protected AlgorithmParameters engineGenerateParameters()
	{
		try {
			AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA", "Lordara");
			gen.init(primeSize, random);
			// Only p and g are kept; the q of the DSA parameters is dropped, since DHParameterSpec
			// has no field for it.
			DSAParameterSpec dsa = (DSAParameterSpec)gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
			AlgorithmParameters params = AlgorithmParameters.getInstance("DH", "Lordara");
			params.init(new DHParameterSpec(dsa.getP(), dsa.getG(), exponentSize));
			return params;
		} catch (Exception e) {
			// Any failure, including a missing "Lordara" provider, becomes a RuntimeException
			// whose message includes the cause.
			throw new RuntimeException("Failed to generate DH parameters: " + e);
		}
	}
}
