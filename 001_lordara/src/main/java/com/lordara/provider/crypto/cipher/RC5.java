/*
 * Implements the RC5 block cipher, version 0x10, on top of BlockCipher, with word size and round
 * count read from an RC5ParameterSpec. The spec-based init sets word size, block size, constants
 * and mask before it calls the superclass init, and setKey expands the key into table S from those
 * fields. encryptBlock and decryptBlock treat a block as two little-endian words held in longs,
 * masking every result to the word size. The key-only init needs an earlier spec-based init on the
 * same instance.
 */
package com.lordara.provider.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.RC5ParameterSpec;

public class RC5 extends BlockCipher
{

	protected short   wordSize    = 32;  /* word size in bits  */
	protected short   wordBytes   = 4;   /* word size in bytes */
	protected short   round;         /* number of rounds   */
	protected int  version;         /* version number     */
	protected long S[];         /* expanded key table */
	protected byte[] ivec = null;

	/* magic constants for key expansion */
	final long P16 = 0xB7E1;
	final long Q16 = 0x9E37;
	
	final long P32 = 0xB7E15163L;
	final long Q32 = 0x9E3779B9L;

	final long P64 = 0xB7E151628AED2A6BL;
	final long Q64 = 0x9E3779B97F4A7C15L;
	protected long P = 0;
	protected long Q = 0;

	/* masks for mods */
	final long F16 = 0xFFFFL;
	final long F32 = 0xFFFFFFFFL;
	final long F64 = 0xFFFFFFFFFFFFFFFFL;
	protected long fMask = 0;



	protected void engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException
	{
		// fMask stays 0 until a spec-based init has run, so without one the word size and
		// constants would be unset.
		if (fMask == 0) {
			throw new InvalidKeyException("RC5ParameterSpec required");
		}
		try {
			super.engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (InvalidAlgorithmParameterException iape) {
			// ignored
		}
		ivec = new byte[engineGetBlockSize()];
		random.nextBytes(ivec);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
		SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try {
			if (!(params instanceof RC5ParameterSpec)) {
				throw new InvalidAlgorithmParameterException("RC5ParameterSpec only");
			}
			RC5ParameterSpec r5ps = (RC5ParameterSpec)params;
			round = (short)r5ps.getRounds();
			version = r5ps.getVersion();
			// Only version 0x10 is accepted; any other value fails before word size and constants
			// are changed.
			if(version != 0x10) {
				throw new InvalidAlgorithmParameterException("RC5 version 0x10 only, not "+version);
			}
			// new w and new b are for the new block size.
			wordSize = (short)r5ps.getWordSize();
			wordBytes = (short)(wordSize/8);
	    	// A block is two words: 32-bit words give 8-byte blocks, 64-bit words give 16-byte
	    	// blocks.
	    	setBlockSize(wordBytes*2);
			if (wordSize <= 16) {
				P = P16;
				Q = Q16;
				fMask = F16;
			} else if (wordSize <= 32) {
				P = P32;
				Q = Q32;
				fMask = F32;
			} else {
				P = P64;
				Q = Q64;
				fMask = F64;
			}
			// Without an IV in the spec, the previous ivec, possibly null, is kept.
			if (r5ps.getIV() != null) ivec = (byte[])r5ps.getIV().clone();
			super.engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (Throwable e) {
			// Any throwable, checked or not, is rethrown as it is rather than wrapped.
			throw rc4rethrow(e);
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params,
		SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		AlgorithmParameterSpec ps = null;
		if (params != null) {
			try {
				ps = params.getParameterSpec(rc5ParameterSpecClass==null?(rc5ParameterSpecClass=classForName("javax.crypto.spec.RC5ParameterSpec")):rc5ParameterSpecClass);
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException(
					"Couldn't get RC5ParameterSpec: "+e);
			}
		}
		engineInit(opmode, key, ps, random);
	}

	protected byte[] engineGetIV()
	{
		try {
			return ivec == null ? null : (byte[])ivec.clone();
		} catch (Throwable t) {
			throw rc4rethrow(t);
		}
	}

	protected void setKey(Key key)
		throws InvalidKeyException
	{
		byte[] keyBytes = key.getEncoded();
		short b = (short)keyBytes.length;
		short c = 0;
		short s = 0;
		short i = 0;
		short j = 0;
		long a = 0;
		long b2 = 0;

		/* break key into array of words */
		if (b != 0) {
			// Ceiling of key bytes over word bytes: a 10-byte key with 4-byte words gives 3 words,
			// the last padded with two zero bytes; an empty key still gets one word.
			c = (short)((b + wordBytes - 1) / wordBytes);
		} else {
			c = 1;
		}
		long L[] = new long[c];

		/* clear the words */
		L[0] = (long)0;

		/* move the key into the first words, the last one padded with zeros */
		byte[] paddedKey = new byte[c * wordBytes];
		System.arraycopy(keyBytes, 0, paddedKey, 0, b);
		for(i=0; i < b; i+=wordBytes)
			L[i / wordBytes] = bytes2long(paddedKey, i);

		// Two table words per round plus two: 12 rounds give 26 entries.
		s = (short)(2 * (round + 1));

		S = new long[s];

		/* fill S with magic constants */
		S[0] = P;
		for(i = 1; i < s; i++) {
			S[i] = (S[i-1] + Q);
			S[i] &= fMask;
		}

		/* mix values up */
		i = j = 0;
		a = b2 = 0;
		short n = (short)((s >= c) ? s : c);
		// Runs three times the larger array length: 26 table words and 4 key words give 78 steps.
		for(int k = 0; k < (3*n); k++) {
			long temp = (S[i] + a + b2) & fMask;
			// Rotates left by 3 within the word; for wordSize 32 the right shift is 29.
			a = ((temp << 3) | (temp >>> (wordSize - (3 & (wordSize-1))))) & fMask;
			S[i] = a;
			temp = (L[j] + a + b2) & fMask;
			// Rotates left by (a+b2) mod wordSize, the mask acting as mod for power-of-two sizes.
			// A zero rotation shifts right by wordSize, which yields 0 for words under 64 bits and
			// is a shift by 0 for 64-bit words, so temp is kept either way.
			b2 = ((temp << (int)((a + b2) & (wordSize - 1))) | (temp >>> (int)(wordSize - ((a + b2) & (wordSize - 1))))) & fMask;
			L[j] = b2;
			i = (short)((i + 1) % s);
			j = (short)((j + 1) % c);
		}

	}

	/*
	* Encryption  (2 Input Blocks)
	*/
	protected int encryptBlock(byte[] abBuffer, int ibInputOffset,
		int ibInputCount, byte[] abReceiver, int ibOutputOffset)
		throws IllegalBlockSizeException
	{
		long A = bytes2long(abBuffer, ibInputOffset);
		long B = bytes2long(abBuffer, ibInputOffset+wordBytes);
		A &= fMask;
		B &= fMask;

		A += S[0];
		A &= fMask;

		B += S[1];
		B &= fMask;

		// Each round sets A to (A xor B) rotated left by the low bits of B, plus S[2i], then does
		// the same for B using the new A and S[2i+1].
		for(int i = 1; i <= round; i++) {
			long temp = A ^ B;
			A = ((temp << (int)(B & (wordSize-1))) | (temp >>> (int)((wordSize - (B & (wordSize - 1)))))) & fMask;
			A += S[2*i];
			A &= fMask;
			temp = B ^ A;
			B = ((temp << (int)(A & (wordSize-1))) | (temp >>> (int)((wordSize - (A & (wordSize - 1)))))) & fMask;
			B += S[2*i+1];
			B &= fMask;
		}
		long2bytes(A, abReceiver, ibOutputOffset);
		long2bytes(B, abReceiver, ibOutputOffset+wordBytes);
		return 2*wordBytes;
	}

	/*
	* Decryption  (2 Input Blocks)
	*/
	protected int decryptBlock(byte[] abBuffer, int ibInputOffset,
		int ibInputCount, byte[] abReceiver, int ibOutputOffset)
	{
		long LE1 = bytes2long(abBuffer, ibInputOffset);
		long RE1 = bytes2long(abBuffer, ibInputOffset+wordBytes);		

		// Undoes the rounds from last to first: subtract the table word, rotate right, then xor,
		// first for B and then for A.
		for(int i = round; i >= 1; i--) {
			long temp = RE1 - S[2*i+1];
			temp &= fMask;
			RE1 = ((temp >>> (int)(LE1 & (wordSize - 1))) | (temp << (int)(wordSize - (LE1 & (wordSize - 1))))) ^ LE1;
			temp = LE1 - S[2*i];
			temp &= fMask;
			LE1 = ((temp >>> (int)(RE1 & (wordSize - 1))) | (temp << (int)(wordSize - (RE1 & (wordSize - 1))))) ^ RE1;
			LE1 &= fMask;
			RE1 &= fMask;
		}

		RE1 -= S[1];
		RE1 &= fMask;

		LE1 -= S[0];
		LE1 &= fMask;

		long2bytes(LE1, abReceiver, ibOutputOffset);
		long2bytes(RE1, abReceiver, ibOutputOffset+wordBytes);
		return 2*wordBytes;
	}

	void long2bytes(long input, byte[] result, int offset)
	{
		for(int i= 0; i < wordBytes; i++) {
			// Least significant byte first: 0x04030201 with 4-byte words is written as 01 02 03
			// 04.
			result[i+offset] = (byte)((input >>> (8 * i)) & 0xFFL);
		}
	}

	long bytes2long(byte[] in, int index)
	{
		long out = 0;
		for(int i= 0; i < wordBytes; i++) {
			// The 0xFF mask drops sign extension, so byte 0x80 adds 128, not -128.
			out += (((long)((short)in[i+index]) & 0xFF) << (8 * i));
		}
		return out;
	}


	 static Class rc5ParameterSpecClass;
	
		static Class classForName(String name)
		{
	        try { return(Class.forName(name)); } catch (ClassNotFoundException cnf) { throw new NoClassDefFoundError(cnf.getMessage()); }
		}
		
		/**
		 * The unchecked cast lets checked exceptions be thrown without being declared or wrapped.
		 */
		private static <T extends Throwable> RuntimeException rc4rethrow(Throwable t) throws T {
			throw (T) t;
		}
}
