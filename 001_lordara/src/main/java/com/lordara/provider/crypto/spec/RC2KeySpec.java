package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies an RC2 key with the key value.
 */
public class RC2KeySpec implements KeySpec {
	private byte RC2Key[];
 
	/** This variable specifies RC2 minimal key size.  */
	public static final int RC2_KEY_LEN_MIN =  1; 

	/** This variable specifies RC2 maximum key size.  */
	public static final int RC2_KEY_LEN_MAX =  128; 

	/** 
	 *  Constructor for a Key Spec of RC2
	 */ 
	public RC2KeySpec(byte RC2Key[]) throws InvalidKeyException {

		// The full array is copied at whatever length it has, so later changes to the caller's
		// array leave this key unchanged.
		this.RC2Key = new byte[RC2Key.length];
		System.arraycopy(RC2Key, 0, this.RC2Key, 0, RC2Key.length);
	}
	/** Returns the key value. 
	 */
	public byte[] getKey() { return (byte[]) RC2Key.clone(); }

	/**
	 * Zeroes only the stored copy; arrays already handed out by getKey are separate clones.
	 */
	protected void finalize() throws Throwable {
		for(int i=0; i<RC2Key.length; i++) {
			RC2Key[i] = 0;
		}
	}
}
