/*
 * Wraps a copy of raw key bytes as an HMAC SecretKey in RAW format.
 */
package com.lordara.provider.crypto.mac;

import javax.crypto.SecretKey;

public class HMACKey implements SecretKey {

	byte[] key;

    public HMACKey(byte[] key) {
		this.key = (byte[])key.clone();
	}

	public byte[] getEncoded() {
		return key;
	}

	public String getAlgorithm() {
		return "HMAC";
	}


	public String getFormat(){
		return "RAW";
	}
}
