/*
 * Computes a CBC-MAC with a Cipher in encrypt mode, doing the chaining by hand: each full block is
 * XORed with the previous cipher output and then encrypted. Input is collected in buffer until a
 * block is full. The final call pads the last block with zeros and returns the first macLength
 * bytes of the last cipher output. engineInit must run first, because it sets the key and
 * allocates the block arrays.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.MacSpi;

public class MAC extends MacSpi{
	
	private String algorithm = "DES";
	private Cipher cip;
	private Key key;

    private int blocksize;
	private int macLength;
	/**
	 * One-byte array that lets the single-byte update reuse the array path.
	 */
	private byte[] temp = new byte[1];
	
	// for update processing
	private byte[] buffer;
	/**
	 * Holds the last cipher block, which is the chaining value; it starts as all zeros.
	 */
	private byte[] out;
	private int pos;
	
    public MAC(String alg, int blocksize)
    {
		this(alg, blocksize, blocksize);
	}

    public MAC(String alg, int blocksize, int maclength)
    {
    	try{    		
    		algorithm = alg;
    		cip = Cipher.getInstance(algorithm);
    	}catch(Exception e) {
    	}
    	
		this.blocksize = blocksize;
		// The MAC length is capped at the block size, so the constructor (8, 12) gives 8.
		macLength = maclength > blocksize ? blocksize : maclength;
    }
    
	protected int engineGetMacLength(){
		return macLength;
	}    
	protected void engineInit(Key key, AlgorithmParameterSpec params)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
	
		if (params instanceof MacParameterSpec) {
			int maclen = ((MacParameterSpec)params).getMacLength();
			// A requested length outside 1..blocksize is ignored, and the earlier value is kept.
			if ( 0 < maclen && maclen <= blocksize )
			macLength = maclen;
		} 
		
		this.key = key;
		this.setKey(key);

		buffer = new byte[blocksize];
		out = new byte[blocksize];
		
	}

	private void setKey(Key key) {
		try{
			cip.init( Cipher.ENCRYPT_MODE,key);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void engineReset() {	
		try{    		
    		// The cipher is fetched again and initialised with the stored key, and the chain is
    		// cleared to zeros.
    		cip = Cipher.getInstance(algorithm);
    	}catch(Exception e) {
    	}
 		
		setKey(key);
		out = new byte[blocksize];
		pos = 0;
	}

	protected void engineUpdate(byte input) {
		temp[0] = input;
		this.engineUpdate(temp, 0, 1);
	}

	protected void engineUpdate(byte[] input, int offset, int len) {
		
		// With blocksize 8, pos 3 and len 10, five bytes fill and encrypt a block, the loop is
		// skipped, and the last five bytes recurse to leave pos at 5.
		int inlen = len + pos;
		int idx = 0, temp =0;
		if (inlen < blocksize) {

			System.arraycopy(input, offset, buffer, pos, len);
			pos += len;
			
		}
		else {
			
			int copied = blocksize-pos;
			System.arraycopy(input, offset, buffer, pos, copied);

			// for cbc mode;
			byte[] xored = inputXor(buffer);

			// This step expects the cipher to return one full output block for each full input
			// block.
			out = cip.update(xored, 0, blocksize);
			temp = len-copied;
			pos = 0;

			int off = offset+copied;
			while ( temp >= blocksize ) {
				System.arraycopy(input, off, buffer, 0, blocksize);
				out = cip.update(inputXor(buffer), 0, blocksize);
				off += blocksize;
				temp -= blocksize;
			}

			// The tail shorter than one block is buffered by the recursive call, which takes the
			// first branch.
			if ( temp > 0 )
				this.engineUpdate(
					input, 
					off, temp);
			
		}
	}

	private byte[] inputXor(byte[] buffer) {
		byte[] temp = new byte[blocksize];
		for ( int i=0; i<blocksize; i++ )
			temp[i] = (byte)(buffer[i] ^ out[i]);
		return temp;
		
	}

	protected byte[] engineDoFinal() {
 		// Zero padding completes the block; when pos is 0, a whole block of zeros is processed.
 		byte[] temp = new byte[blocksize-pos];
 		this.engineUpdate( temp, 0, temp.length );

 		byte[] out = new byte[macLength]; 
 		// Keeps the leftmost macLength bytes of the last cipher block.
 		System.arraycopy(this.out, 0, out, 0, macLength);
 		
 		return out;
	}
}
