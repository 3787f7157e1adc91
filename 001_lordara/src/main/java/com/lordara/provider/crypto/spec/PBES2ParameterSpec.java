package com.lordara.provider.crypto.spec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class specifies a set of parameters that are used to password-based
 * encryption.
 * <P>
 * Since the PBES2-params of ASN.1 syntax will be as follows:<br>
 * PBES2params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 * encryptionScheme AlgorithmIdentifier {{PBES2-Encs}}}<br>
 * PBES2KDFs ALGORITHM-IDENTIFIER ::= { {PBKDF2-params IDENTIFIED BY id-PBKDF2},
 * ...}<br>
 * PBES2Encs ALGORITHM-IDENTIFIER ::= { ...}<br>
 * This class holds the key derivation parameters, the symmetric encryption
 * algorithm with its parameters and the length of the derived key, and
 * provides a set of getter methods for them.
 *
 * @see javax.crypto.spec.PBEParameterSpec
 * @see EnhancedPBEParameterSpec
 */
public class PBES2ParameterSpec implements AlgorithmParameterSpec {
	/** the underlying PBKDF instance. */
	protected PBEParameterSpec pbeParameter;

	/** the symmetric encryption algorithm. */
	protected String algorithm;

	/** the symmetric encryption parameter. */
	protected AlgorithmParameters cipherParam;

	/** the length of derived key */
	protected int dkLen;

	/**
	 * Constructs a parameter from underlying PBKDF, symmetric encryption algorithm,
	 * length of derived key and parameters of this encryption.
	 *
	 * @param pbeParameter
	 *            the underlying PBKDF instance, and must be defined
	 *            in a object of {@link javax.crypto.spec.PBEParameterSpec}
	 * @param algorithm
	 *            the symmetric encryption algorithm.
	 * @param dkLen
	 *            the length of derived key.
	 * @param cipherParam
	 *            the symmetric encryption parameter.
	 */
	public PBES2ParameterSpec(PBEParameterSpec pbeParameter, String algorithm, int dkLen,
			AlgorithmParameters cipherParam) {
		this.algorithm = algorithm;
		this.pbeParameter = pbeParameter;
		this.dkLen = dkLen;
		this.cipherParam = cipherParam;
	}

	/**
	 * Returns the algorithm.
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Returns the PBE parameter.
	 */
	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameter;
	}

	/**
	 * Returns the symmetric encryption algorithm parameters.
	 */
	public AlgorithmParameters getCipherParameters() {
		return cipherParam;
	}

	/**
	 * Returns the length of derived key.
	 */
	public int getDkLen() {
		return dkLen;
	}
}
