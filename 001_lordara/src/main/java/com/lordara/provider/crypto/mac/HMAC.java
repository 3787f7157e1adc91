/*
 * Computes an HMAC over a 64-byte block with two digests of the same algorithm: the inner one gets
 * the key XOR 0x36 and then the message, and the outer one gets the key XOR 0x5c and then the
 * inner result. engineInit must run before any update or final call. After each final result, both
 * digests are loaded with their pads again, so the same key can be used for another message.
 */
package com.lordara.provider.crypto.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

public class HMAC extends MacSpi{
	
	/**
	 * This field is static, so each constructor call replaces the algorithm name seen by every
	 * instance.
	 */
	public static String algorithm = "SHA";
	private byte[] key;
	private byte[]	ipad = new byte[64];
	private byte[]	opad = new byte[64];
	private byte[] buffer;
	private MessageDigest mdi; // for inner
	private MessageDigest mdo; // for outer
	
	private boolean isInit = false;

    public HMAC(String algorithm) {
		HMAC.algorithm = algorithm;

	try{		
		mdi = MessageDigest.getInstance(HMAC.algorithm);		
		mdo = MessageDigest.getInstance(HMAC.algorithm);
	}catch(Exception e) {
	}

		buffer = new byte[mdo.getDigestLength()];
	}


	// inherited methods
	protected int engineGetMacLength() {
		return mdo.getDigestLength();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec p) throws InvalidKeyException, InvalidAlgorithmParameterException {
		isInit = false;
		engineReset();

		// Only these two key types are accepted, and their encoded bytes are used as the raw key.
		if ( !( key instanceof HMACKey || key instanceof SecretKeySpec ) )
			throw new InvalidKeyException("not hmac key");

		this.key = key.getEncoded();

		setKey(this.key);
		isInit = true;
	}

	private void setKey(byte[] key) {
		// A key longer than the 64-byte block is first hashed down to the digest length.
		if ( key.length  > 64 ) {
			try {
				MessageDigest tmpmd = MessageDigest.getInstance(mdi.getAlgorithm());
				tmpmd.update(key);
				key = tmpmd.digest();
			} catch( Exception e ) {}
		}
		
		// Bytes after the key keep the zeros written by engineReset, so a 20-byte key gives pads
		// whose bytes 20 to 63 are plain 0x36 and 0x5c.
		System.arraycopy(key, 0, ipad, 0,key.length);
		System.arraycopy(key, 0, opad, 0,key.length);

		for ( int i=0; i<64; i++ ) {
			ipad[i]^=0x36;
			opad[i]^=0x5c;
		}

		mdi.update(ipad);
		mdo.update(opad);						
	}

	protected void engineReset() {
		
		mdi.reset();
		mdo.reset();

		// Once a key is set, a reset loads the stored pads again instead of clearing them.
		if ( isInit ) {
			mdi.update(ipad);
			mdo.update(opad);
			return;
		}

		for (int i=0; i < 64; i++) {
			ipad[i] = 0;
			opad[i] = 0;
		}

	}

	protected void engineUpdate(byte input) {
		if ( !isInit )
			throw new IllegalStateException("MAC not initialized.");
		
		// Message bytes go only to the inner digest; the outer digest sees them only as the inner
		// hash.
		mdi.update(input);				
	}	

	protected void engineUpdate(byte[] input, int offset, int len) {
		if ( !isInit )
			throw new IllegalStateException("MAC not initialized.");
		
		mdi.update(input, offset, len);
	}

	protected byte[] engineDoFinal() {
		if ( !isInit )
			throw new IllegalStateException("MAC not initialized.");

		try {	
			// The inner digest is written into buffer, which is sized to the digest length, and
			// the outer digest then hashes it; if this throws, null is returned.
			mdi.digest(buffer,0, buffer.length);

			mdo.update(buffer);

			byte[] out = mdo.digest();
	
			// digest() has reset both digests, so the pads are fed in again for the next message.
			mdi.update(ipad);
			mdo.update(opad);
			
			return out;
		} catch (Exception e ) {
			
		}
		return null;
	}
}
