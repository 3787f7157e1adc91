package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies an RC5 key with the key value.
 */
public class RC5KeySpec implements KeySpec {
	private byte RC5Key[];
 
	/** This variable specifies RC5 minimal key size.  */
	public static final int RC5_KEY_LEN_MIN =  0; 

	/** This variable specifies RC5 maximum key size.  */
	public static final int RC5_KEY_LEN_MAX =  8192; 

	/** 
	 *  Constructor for a Key Spec of RC5
	 */ 
	public RC5KeySpec(byte RC5Key[]) throws InvalidKeyException {
	
		// The full array is copied at whatever length it has, so later changes to the caller's
		// array leave this key unchanged.
		this.RC5Key = new byte[RC5Key.length];
		System.arraycopy(RC5Key, 0, this.RC5Key, 0, RC5Key.length);
	}
	/** Returns the key value. 
	 */
	public byte[] getKey() { return (byte[]) RC5Key.clone(); }

	/**
	 * Zeroes only the stored copy; arrays already handed out by getKey are separate clones.
	 */
	protected void finalize() throws Throwable {
		for(int i=0; i<RC5Key.length; i++) {
			RC5Key[i] = 0;
		}
	}	
}
