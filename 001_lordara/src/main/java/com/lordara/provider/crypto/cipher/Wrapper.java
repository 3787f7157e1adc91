/*
 * Base class for CipherSpi implementations that forward all work to a Cipher supplied at
 * construction, while keeping their own IV, mode, random source and block size. The SecureRandom
 * and AlgorithmParameters init overloads both end in the AlgorithmParameterSpec overload. A null
 * spec or an IvParameterSpec initializes the delegate without parameters and records the IV
 * locally. Any other spec goes to the delegate, and the delegate's IV is adopted. originalIV is
 * what engineGetIV returns and what each doFinal restores into iv.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class Wrapper extends javax.crypto.CipherSpi {

	protected javax.crypto.Cipher delegationCipher;
	protected SecureRandom random = null;
	protected AlgorithmParameterSpec parameters;
	protected int cipherMode = 0;
	protected byte[] iv;
	protected byte[] originalIV;
	protected int blockSize;

	public Wrapper(Cipher cipher) {
		delegationCipher = cipher;
	}

	/**
	 * An IvParameterSpec is never passed to the delegate; only its first block-size bytes are kept
	 * in iv. A null spec leaves iv untouched here.
	 */
	protected void engineInit(int mode, java.security.Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherMode = mode;
		this.random = random;

		if (params == null
				|| (params instanceof javax.crypto.spec.IvParameterSpec))
			delegationCipher.init(mode, key, random);
		else {
			delegationCipher.init(mode, key, params, random);
			iv = this.delegationCipher.getIV();
			originalIV = (byte[]) iv.clone();
			blockSize = delegationCipher.getBlockSize();
			return;
		}

		if (params != null) {
			// For example, with a 16-byte block, an IV of 16 bytes or more contributes its first
			// 16 bytes, while an 8-byte IV makes arraycopy throw, which is reported as too short.
			int ivSize = delegationCipher.getBlockSize();
			if (params instanceof javax.crypto.spec.IvParameterSpec) {
				iv = new byte[delegationCipher.getBlockSize()];

				try {
					System
							.arraycopy(
									((javax.crypto.spec.IvParameterSpec) params)
											.getIV(), 0, iv, 0, ivSize);
					originalIV = (byte[]) iv.clone();
				} catch (ArrayIndexOutOfBoundsException ae) {
					throw new InvalidAlgorithmParameterException(
							"Given initial vector is too short");
				}
				this.parameters = params;
			} else
				throw new InvalidAlgorithmParameterException(
						"Wrapper receives only IvParameterSpec");
		}

		// This line is reached only by the null and IvParameterSpec paths, because the other
		// branch sets blockSize itself before returning.
		blockSize = delegationCipher.getBlockSize();
	}

	protected void engineInit(int mode, java.security.Key key,
			java.security.SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(mode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException ae) {
			throw new InvalidKeyException("Wrapper: InvalidAlgorithmParameterException: "
					+ ae.getMessage());
		}

		// The spec overload leaves iv unset for a null spec, so a random one-block IV is generated
		// here and kept as originalIV. This requires a non-null random.
		iv = new byte[blockSize];
		random.nextBytes(iv);
		originalIV = (byte[]) iv.clone();
	}

	/**
	 * If the IvParameterSpec cannot be extracted, the delegate is initialized with params and its
	 * IV is adopted. Control then still reaches the final call with ivSpec left null, which takes
	 * the parameterless branch of the spec overload.
	 */
	protected void engineInit(int mode, java.security.Key key,
			java.security.AlgorithmParameters params, SecureRandom random) throws
			InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec ivSpec = null;
		if (params != null) {
			try {
				ivSpec = params
						.getParameterSpec((ivParameterSpecClass == null
								? (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec"))
								: ivParameterSpecClass));
			} catch (Exception ae1) {
				// try to init again
				try {
					cipherMode = mode;
					this.random = random;

					delegationCipher.init(mode, key, params, random);
					iv = this.delegationCipher.getIV();
					originalIV = (byte[]) iv.clone();
				} catch (Exception ae2) {
					throw new InvalidAlgorithmParameterException(
							"Wrapper: IvParameterSpec convert error: "
									+ ae1 + "|" + ae2);
				}
			}
		}

		engineInit(mode, key, ivSpec, random);
	}

	/**
	 * Returns a copy, so callers cannot alter the stored IV.
	 */
	protected byte[] engineGetIV() {
		return (byte[]) originalIV.clone();
	}

	protected int engineGetOutputSize(int inputLength) {
		return delegationCipher.getOutputSize(inputLength);
	}

	protected int engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws javax.crypto.IllegalBlockSizeException,
			javax.crypto.BadPaddingException {
		// Resets the locally tracked IV to its starting value for the next operation; the delegate
		// is not re-initialized here.
		if (originalIV != null)
			iv = (byte[]) originalIV.clone();
		return delegationCipher.doFinal(input, inputOffset, inputLen);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.IllegalBlockSizeException,
			javax.crypto.BadPaddingException {
		if (originalIV != null)
			iv = (byte[]) originalIV.clone();
		try {
			return delegationCipher.doFinal(input, inputOffset, inputLen,
					output, outputOffset);
		} catch (ShortBufferException sbe) {
			throw new IllegalBlockSizeException(sbe.toString());
		}
	}

	protected AlgorithmParameters engineGetParameters() {
		throw new RuntimeException("Not implemented....");
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset,
			int inputLen) {
		return delegationCipher.update(input, inputOffset, inputLen);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		return delegationCipher.update(input, inputOffset, inputLen, output,
				outputOffset);
	}

	protected void engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if (padding.equals("NoPadding") ||
				padding == null)
			return;
		else
			throw new NoSuchPaddingException(
					"This is NoPadding mode. Cannot change to " + padding);
	}

	protected void engineSetMode(String mode)
			throws java.security.NoSuchAlgorithmException {
		if (mode.equals("ECB") ||
				mode.equals(""))
			return;
		else
			throw new NoSuchAlgorithmException(
					"This is ECB mode. Cannot change to " + mode);
	}

	/**
	 * Filled lazily by the AlgorithmParameters overload of engineInit, and null until then.
	 */
	static Class ivParameterSpecClass;

	static Class classForName(String pClassName) {
		try {
			return Class.forName(pClassName);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
