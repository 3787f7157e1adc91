/*
 * RC2 core on Bouncy Castle's RC2Engine with 1- to 128-byte keys. An optional RC2ParameterSpec
 * supplies the effective key size used when the key is set, and the IV that engineGetIV hands
 * back.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;

/**
 * The RC2 core (ECB/NoPadding); RC2ParameterSpec gives the effective key bits and the IV of the modes.
 */
public class RC2 extends EngineCipher
{
	private int effectiveKeyBits;
	private byte[] iv;

	public RC2()
	{
		super(new RC2Engine(), 1, 128);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Both values are cleared on every init, so an earlier spec cannot leak into a call made
		// without one. They are set before super.engineInit so that keyParameter reads this call's
		// value if the key is set during it.
		effectiveKeyBits = 0;
		iv = null;
		if (params instanceof RC2ParameterSpec) {
			effectiveKeyBits = ((RC2ParameterSpec)params).getEffectiveKeyBits();
			iv = ((RC2ParameterSpec)params).getIV();
		} else if (params != null)
			throw new InvalidAlgorithmParameterException("RC2ParameterSpec only");
		super.engineInit(opmode, key, params, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try {
			// A null AlgorithmParameters stays null; otherwise it must yield an RC2ParameterSpec.
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(RC2ParameterSpec.class), random);
		} catch (java.security.spec.InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	protected CipherParameters keyParameter(byte[] key)
	{
		// Zero effective bits means the whole key counts: a 16-byte key with no spec gives 128.
		return new org.bouncycastle.crypto.params.RC2Parameters(key,
			effectiveKeyBits > 0 ? effectiveKeyBits : key.length * 8);
	}

	protected byte[] engineGetIV()
	{
		return iv == null ? null : (byte[])iv.clone();
	}
}
