/*
 * Holds a PBE salt and iteration count as an EnhancedPBEParameterSpec, filled either from a
 * PBEParameterSpec or from an encoding that the spec class itself parses and produces.
 */
package com.lordara.provider.crypto.cipher;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

import com.lordara.provider.crypto.spec.EnhancedPBEParameterSpec;

/**
 * PKCS#5 PBEParameter (salt, iteration count), encoded by EnhancedPBEParameterSpec.
 */
public class PBEParameters extends DESParameters
{
	protected EnhancedPBEParameterSpec spec;

	protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException
	{
		if (!(spec instanceof PBEParameterSpec))
			throw new InvalidParameterSpecException("Not a PBEParameterSpec");
		PBEParameterSpec p = (PBEParameterSpec)spec;
		// Only the salt and the count are carried over into the new spec.
		this.spec = new EnhancedPBEParameterSpec(p.getSalt(), p.getIterationCount());
	}

	protected void engineInit(byte[] encoded) throws IOException
	{
		try {
			spec = new EnhancedPBEParameterSpec(encoded);
		} catch (InvalidParameterException e) {
			// Parse failures are rethrown as the IOException the AlgorithmParameters contract
			// expects.
			throw new IOException(e.getMessage());
		}
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException
	{
		// Matches any class the stored object is an instance of; before init the field is null, so
		// every request fails.
		if (specClass.isInstance(spec))
			return spec;
		throw new InvalidParameterSpecException("Not a PBEParameterSpec assignable spec");
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		return spec.getEncoded();
	}
}
