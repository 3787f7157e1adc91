/*
 * Derives key, IV or MAC key bytes from a password and salt in the PKCS#12 style. A diversifier
 * block is followed by salt and password, each repeated to a multiple of 64 bytes, and that buffer
 * is hashed repeatedly to produce each output chunk. Between chunks, each 64-byte salt and
 * password block is advanced by adding the last hash (repeated to 64 bytes) plus one, modulo
 * 2^512. The inherited setters run first, and the inherited salt, password and iterationCount
 * fields are read afterwards.
 */
package com.lordara.provider.crypto.pkcs12;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements PBKDF which is defined in PKCS#12.
 */
public class PBKDFForPKCS12 extends PBKDF {
	/**
	 * Diversifier bytes that fill the first block and separate the three kinds of output.
	 */
	public static final byte KEY_MATERIAL = (byte)1;
	public static final byte INITIAL_VECTOR = (byte)2;
	public static final byte MAC_KEY_MATERIAL = (byte)3;
	
	/**
	 * Integer division rounded up for non-negative inputs, e.g. ceil(10, 64) is 1 and ceil(128,
	 * 64) is 2.
	 */
	private int ceil(int a, int b) {
	    int q = a/b;
	    if ((a%b) != 0) q++;
	    return q;
	}
    
    /**
     * Generate I(i) or I(j)
     */
    public void genI(byte[] input, byte[] output, int offset, int count) {
	    // Writes count bytes from output[offset] on, cycling through input; e.g. an 8-byte input
	    // with count 64 is written 8 times. With count 0 nothing is read.
	    for(int j=0,i=offset; i < count+offset; i++) {
	        output[i] = input[j++];
	        if (j >= input.length)
	            j = 0;
	    }
    }

    /**
     * Process deriving key using the specified data.
     * @param key The password
     * @param spec The salt and the iteration count
     * @param messageDigest
     * @param dkLen the derived Key length
     * @param diversifier KEY_MATERIAL/INITIAL_VECTOR/MAC_KEY_MATERIAL
     * @return The derived key value
     */
    public byte[] process(
	        PBEKey key,
	        PBEParameterSpec spec,
	        MessageDigest messageDigest,
	        int dkLen,
	        byte diversifier) throws InvalidParameterException {
        setSalt(spec.getSalt());
        setIterationCount(spec.getIterationCount());
        setDerivedKeyLength(dkLen);
    	setPassword(key);

		int sLen = salt.length;
		int pLen = password.length;
		int hashLen = 0;
		int v = 0;
		int iLen = 0;
		
		// hashLen sets how many rounds are needed; v, the block size, is 64 in every branch.
		if (messageDigest.getAlgorithm().equals("SHA1")) {
		    hashLen = 20;
		    v	= 64;
		}
		else {
			// MD5, MD2
			if (messageDigest.getAlgorithm().equals("MD5") || messageDigest.getAlgorithm().equals("MD2")) {
			    hashLen = 16;
			    v = 64;
			}	
			// others
			else {
			    hashLen = 20;
			    v = 64;
			}
		}
		
		// E.g. an 8-byte salt and 10-byte password give iLen 128 and an i of 192 bytes: 0 to 63
		// diversifier, 64 to 127 the salt eight times, 128 to 191 the password repeated and cut at
		// 64 bytes.
		iLen = v*ceil(sLen, v)+v*ceil(pLen, v);
    	byte[] i = new byte[iLen+v];	
    	
    	for(int j=0; j<v; j++) i[j] = diversifier;
    	
    	genI(salt, i, v, v*ceil(sLen, v));
    	genI(password, i, v*ceil(sLen,v)+v, v*ceil(pLen,v));
			
		// c hash rounds cover dkLen; e.g. dkLen 24 with hashLen 20 needs 2 rounds, the second
		// supplying 4 bytes.
		int c     = ceil(dkLen, hashLen);
		int k     = dkLen;
		int iLess = ceil(sLen, v) + ceil(pLen, v);

		byte[] tin = new byte[v];
		byte[] b   = new byte[v];
		byte[] dk = new byte[dkLen];
    	BigInteger bInt, iInt;
    	BigInteger bi = new BigInteger("1");

    	int d = 0;
    	for(int i0 = 0; i0 < c; i0++) {
    		// Each round hashes all of i, diversifier block included, then chains iterationCount-1
    		// further hashes.
    		byte[] a = messageDigest.digest(i);
    		for(int i1 = 1; i1 < iterationCount; i1++) {
    			a = messageDigest.digest(a);
    		}
    		
    		// Copies at most the bytes still missing, so the last chunk is cut to fit.
    		if (a.length > k-d) {
    			System.arraycopy(a, 0, dk, d, k-d);
    			d += k-d;
    		}
    		else {
    			System.arraycopy(a, 0, dk, d, a.length);
    			d += a.length;
    		}

    		if (k-d == 0) return dk;
    		
    		// B is the hash repeated to v bytes; 1 is added once, so each block receives B+1.
    		genI(a, b, 0, v);
    		bInt = new BigInteger(1, b);
    		bInt = bInt.add(bi);
    		
    		// I_j = (I_j + B + 1) mod 2^(8v)
    		for(int j = 0; j < iLess; j++ ) {
    			// The diversifier block i[0..v) is never changed; only the iLess salt and password
    			// blocks are.
    			System.arraycopy(i, v+j*v, tin, 0, v);
    			iInt = new BigInteger(1, tin);
    			iInt = iInt.add(bInt);
    			
    			// toByteArray is minimal and signed: a carry or sign byte makes it v+1 bytes, and
    			// dropping the first byte reduces modulo 2^(8v); a shorter result is right-aligned
    			// behind leading zeros.
    			byte ba[] = iInt.toByteArray();
    			if (ba.length > v) {
    				System.arraycopy(ba, 1, i, v+j*v, v);
    			}
    			else if (ba.length < v) {
    				System.arraycopy(ba, 0, i, v+j*v+(v-ba.length), ba.length);
    				for(int z = 0; z < v-ba.length; z++) {
    					i[v+j*v+z] = (byte)0;
    				}
    			}
    			else {
    				System.arraycopy(ba, 0, i, v+j*v, v);
    			}
    		}
    	}

    	return dk;
    }

    /**
     * Not supported.
     * @return always null.
     */     
    public byte[] process() {
        return null;
    }
}
