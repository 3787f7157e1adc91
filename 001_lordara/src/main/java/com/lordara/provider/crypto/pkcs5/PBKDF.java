package com.lordara.provider.crypto.pkcs5;

import java.security.InvalidParameterException;

/**
 * PBE(Password Based Encryption) Generator Algorithms.
 */
abstract public class PBKDF {
	protected byte[] password;
	protected byte[] salt;
	protected int iterationCount;
	protected int dkLen;
	
	/**
	 * Process key materials by using PBKDF.
	 * @return PBE algorithm's key material in byte array.
	 */
	abstract public byte[] process();
	
	protected void setSalt(byte[] salt) {
	    this.salt = salt;
	}

	protected void setIterationCount(int iterationCount)
	        throws InvalidParameterException {
	    this.iterationCount = iterationCount;

		if(iterationCount <= 0) {
	     	throw new InvalidParameterException("Iteration count must be positive");
		}
	}

	/**
	 * Set the DK Length
	 * @param dkLen The dkLen.
	 * @throws InvalidParameterException If given dkLen parameter is invalid.
	 */
	protected void setDerivedKeyLength(int dkLen) throws InvalidParameterException {
		this.dkLen = dkLen;
		if(dkLen < 0) {
	     	throw new InvalidParameterException("Derived Key length must be positive");
		}
	}

	protected void setPassword(PBEKey key) {
	    password = key.getEncoded();
	}

}
