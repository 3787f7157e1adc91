package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies a SEED key with the key value.
 */
public class SeedKeySpec implements KeySpec {
	private byte seedKey[];
 
	/** This variable specifies the SEED key size.  */
	public static final int SEED_KEY_LEN =  16; 


	/** 
	 *  Constructor for a Key Spec of SEED; only the first 16 bytes are used.
	 */ 
	public SeedKeySpec(byte SeedKey[]) throws InvalidKeyException {
		// Longer arrays are accepted; a 20-byte array keeps bytes 0 to 15, and its last 4 bytes
		// are ignored.
		if (SeedKey.length < SEED_KEY_LEN)
			throw new InvalidKeyException ("Not enough key material");

		this.seedKey = new byte[SEED_KEY_LEN];
		System.arraycopy(SeedKey, 0, this.seedKey, 0, SEED_KEY_LEN);

	}
	/** Returns the key value. 
	 */
	public byte[] getKey() { return (byte[]) seedKey.clone(); }

	/**
	 * Zeroes only the stored copy; arrays already handed out by getKey are separate clones.
	 */
	protected void finalize() throws Throwable {
		for(int i=0; i<seedKey.length; i++) {
			seedKey[i] = 0;
		}
	}
}
