package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies a Rijndael key with the key value.
 */
public class RijndaelKeySpec implements KeySpec {
	private byte RijndaelKey[];
 
	/** Rijndael key sizes in bytes for 10, 12 and 14 rounds.  */
	public static final int Rijndael_KEY_LEN_10 =  16; 
	public static final int Rijndael_KEY_LEN_12 =  24; 
	public static final int Rijndael_KEY_LEN_14 =  32; 

	/** 
	 *  Constructor for a Key Spec of Rijndael
	 */ 
	public RijndaelKeySpec(byte RijndaelKey[]) throws InvalidKeyException {
	
		// The full array is copied at whatever length it has, so a 16, 24 or 32-byte array gives
		// the matching round count.
		this.RijndaelKey = new byte[RijndaelKey.length];
		System.arraycopy(RijndaelKey, 0, this.RijndaelKey, 0, RijndaelKey.length);
	}
	/** Returns the key value. 
	 */

	public byte[] getKey() { return (byte[]) RijndaelKey.clone(); }
	/**
	 * Zeroes only the stored copy; arrays already handed out by getKey are separate clones.
	 */
	protected void finalize() throws Throwable {
		for(int i=0; i<RijndaelKey.length; i++) {
			RijndaelKey[i] = 0;
		}
	}	
}
