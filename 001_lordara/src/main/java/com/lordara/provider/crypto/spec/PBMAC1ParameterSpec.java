package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class specifies a set of parameters that are used to password-based
 * message authentication.
 * <P>
 * Since the PBMAC1_params of ASN.1 syntax will be as follows:<br>
 *   PBMAC1_params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier{{PBMAC1-KDFs}},
 * 	        messageAuthScheme AlgorithmIdentifier {{PBMAC1-MACs}}}<br>
 *   PBMAC1-KDFs ALGORITHM-IDENTIFIER ::= { {PBKDF2-params IDENTIFIED BY id-PBKDF2},
 * 	 ...}<br>
 *   PBMAC1-MACs ALGORITHM-IDENTIFIER ::= { ...}<br>
 * This class holds the key derivation parameters, the MAC algorithm with
 * its parameters and the length of the derived key, and provides a set of
 * getter methods for them.
 *
 * @see javax.crypto.spec.PBEParameterSpec
 * @see EnhancedPBEParameterSpec
 */
public class PBMAC1ParameterSpec implements AlgorithmParameterSpec {
	/** the underlying PBKDF instance. */
	protected PBEParameterSpec pbeParameter;

	/** the MAC algorithm. */
	protected String macAlgorithm;

	/** the length of derived key */
	protected int dkLen;

	/** the MAC parameter. */
	protected AlgorithmParameterSpec macParameter;

	/**
	 * Constructs a parameter from underlying PBKDF, MAC algorithm,
	 * length of derived key and parameters of this MAC.
	 *
	 * @param pbeParameter
	 *            the underlying PBKDF instance, and must be defined
	 *            in a object of {@link javax.crypto.spec.PBEParameterSpec}
	 * @param macAlgorithm
	 *            the MAC algorithm.
	 * @param dkLen
	 *            the length of derived key.
	 * @param macParameter the MAC parameter.
	 */
	public PBMAC1ParameterSpec(PBEParameterSpec pbeParameter, String macAlgorithm, int dkLen,
			AlgorithmParameterSpec macParameter) {
		this.pbeParameter = pbeParameter;
		this.macAlgorithm = macAlgorithm;
		this.dkLen = dkLen;
		this.macParameter = macParameter;
	}

	/**
	 * Returns the MAC parameters.
	 */
	public AlgorithmParameterSpec getMacParameterSpec() {
		return macParameter;
	}

	/**
	 * Returns the PBE parameter.
	 */
	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameter;
	}

	/**
	 * Returns the algorithm.
	 */
	public String getAlgorithm() {
		return macAlgorithm;
	}

	/**
	 * Returns the length of derived key.
	 */
	public int getDkLen() {
		return dkLen;
	}
}
