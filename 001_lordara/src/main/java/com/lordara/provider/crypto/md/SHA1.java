/*
 * Computes SHA-1 digests as a java.security.MessageDigest engine. Input bytes collect in a 64-byte
 * buffer, and each full block becomes sixteen big-endian words that processBlock folds into the
 * five-word chaining state. The bulk update path skips the buffer and reads whole blocks straight
 * from the caller's array once the buffer is block-aligned. Finishing pads the message, appends
 * its bit length, runs the last block, writes the state out big-endian as 20 bytes and resets, so
 * the instance can hash again. The count field sets both where the next byte lands and when a
 * block is complete.
 */
package com.lordara.provider.crypto.md;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * This class implements SHA-1 Message Digest Algorithm. 
 */
public class SHA1 extends MessageDigest { 
    /**
     * Holds the block in progress; the next byte goes to slot count modulo 64, so the buffer is
     * never cleared and older bytes are simply overwritten later.
     */
    private byte[] buffer = new byte[64];
    /**
     * Updated in place by processBlock; engineReset loads the initial values.
     */
    int[] state;	// chaining values
    /**
     * Scratch for sixteen words per block; processBlock overwrites it with the expanded schedule,
     * so after a call it no longer holds the input words.
     */
    int[] words;	// buffer as int
    /**
     * Total bytes so far, also used as the buffer position; engineDigest widens it to long before
     * multiplying by 8 for the bit length.
     */
    int count;	// number of bytes input'ed so far.
    
    // Initial Hash Values
    public static final int A0 = 0x67452301;
    public static final int B0 = 0xEFCDAB89;
    public static final int C0 = 0x98BADCFE;
    public static final int D0 = 0x10325476;
    public static final int E0 = 0xC3D2E1F0;
    
    // Constants for Message Digest
    // rounds 0 ~ 19
    public static final int K0 = 0x5A827999;
    // rounds 20 ~ 39
    public static final int K1 = 0x6ED9EBA1;
    // rounds 40 ~ 59
    public static final int K2 = 0x8F1BBCDC;
    // rounds 60 ~ 79
    public static final int K3 = 0xCA62C1D6;

    /**
     * Reduces round indices modulo 16, so the schedule lives in a sixteen-word ring rather than
     * eighty words.
     */
    private static final int mask = 0x0f;

    /**
     * Reads four bytes big-endian; each shifted byte is masked because Java sign-extends bytes,
     * e.g. byte 0xFF in the last position becomes -1, and only & 0xff turns it into 0x000000FF.
     */
    private static final int bytesToInt(byte b[], int msgOffset) {
        return (
                b[msgOffset  ]<<24 & 0xff000000 | b[msgOffset+1]<<16 & 0x00ff0000 |
                b[msgOffset+2]<< 8 & 0x0000ff00 | b[msgOffset+3]<< 0 & 0x000000ff
        );
    }

    /**
     * Writes n as four big-endian bytes, the reverse of bytesToInt.
     */
    private static final void intToBytes(byte b[], int msgOffset, int n) {
        b[msgOffset  ] = (byte)(n>>>24 & 0xff);
        b[msgOffset+1] = (byte)(n>>>16 & 0xff);
        b[msgOffset+2] = (byte)(n>>> 8 & 0xff);
        b[msgOffset+3] = (byte)(n>>> 0 & 0xff);
    }

    public SHA1() {
    	super("SHA1");
        words = new int[16];
        state = new int[5];
    	// The arrays must exist before engineReset, which writes into state.
    	engineReset();
	}

	protected int engineGetDigestLength() {
		return 20;
	}

	protected void engineReset() {
		state[0] = 0x67452301; // A
		state[1] = 0xefcdab89; // B
		state[2] = 0x98badcfe; // C
		state[3] = 0x10325476; // D
		state[4] = 0xc3d2e1f0; // E
		count = 0;
	}

	protected void engineUpdate(byte aByte) {
		// A block is processed when the byte just stored fills slot 63; count rises only
		// afterwards, so it also counts that byte.
		buffer[count&63] = aByte;
		if ((count&63) == 63) {
    		for (int i = 0 ; i < 16 ; i++) {
    			words[i] = bytesToInt(buffer, i*4);
    		}
			processBlock(state, words);
		}
		count++;
	}

	protected void engineUpdate(byte[] input, int offset, int length) {
        int msgOffset = offset;
        int nbytes = length;

        // Feeds bytes one at a time until the buffer is one byte short of full, so the next byte
        // completes a block and leaves count a multiple of 64 for the direct path.
        while (((count & 63) != 63) && nbytes > 0) {
            engineUpdate(input[msgOffset++]);
            nbytes--;
        }

        if (nbytes == 0)
        	return;

        // This byte fills slot 63 and triggers processBlock through the single-byte update.
        engineUpdate(input[msgOffset++]);
        nbytes--;

        // Whole blocks are read straight from input; because the test is strictly greater than 64,
        // a tail of exactly 64 bytes goes through the byte path instead, where it is processed the
        // same way.
        while (nbytes > 64) {
            for (int i = 0; i < 16; i++) {
                words[i] = bytesToInt(input, msgOffset);
                msgOffset += 4;
            }
            // count advances by hand because the buffer is bypassed; the buffer's stale bytes are
            // overwritten before its next block.
            count += 64;
            nbytes -= 64;
            processBlock(state, words);
        }

        // The remaining 0 to 64 bytes go through the buffer.
        for (int i = 0; i != nbytes; i++)
        	engineUpdate(input[i+msgOffset]);
	}

	protected byte[] engineDigest() {
		byte[] tempOut = new byte[engineGetDigestLength()];	
		// The bit length is taken before padding changes count.
		long bitLength = (long)count << 3;

        // Padding is a 0x80 byte, then zeros until 56 bytes of the block are used, leaving 8 for
        // the length. E.g. after 55 bytes the 0x80 lands in slot 55 and no zeros follow; after 56
        // bytes the zeros run past slot 63, which processes that block, and go on to slot 55 of a
        // new one.
        engineUpdate((byte)128);
        while ((count&63) != (64-8))
            engineUpdate((byte)0);
        
        // Only words 0 to 13 come from the buffer; the last two carry the 64-bit bit length, high
        // word first.
        for (int i = 0; i < 14 ; i++)
        	words[i] = bytesToInt(buffer, i*4);
        words[14] = (int)(bitLength>>>32 & 0xffffffffL);
        words[15] = (int)(bitLength>>> 0 & 0xffffffffL);

        processBlock(state, words);

        intToBytes(tempOut, 0, state[0]);
        intToBytes(tempOut, 4, state[1]);
        intToBytes(tempOut, 8, state[2]);
        intToBytes(tempOut, 12, state[3]);
        intToBytes(tempOut, 16, state[4]);

        // Resets so the next use starts a fresh message.
        engineReset();
		return tempOut;
	}

	protected int engineDigest(byte[] buf, int offset, int len) throws DigestException {
		// Both the caller's len and the room after offset must fit 20 bytes.
		if (len < engineGetDigestLength() || buf.length-offset < engineGetDigestLength())
			throw new DigestException("Not enough buffer to hold digest");

		// Same finishing steps as engineDigest(), but the result is written into buf at offset.
		long bitLength = (long)count << 3;

        engineUpdate((byte)128);
        while ((count&63) != (64-8))
            engineUpdate((byte)0);
        
        for (int i = 0; i < 14 ; i++)
        	words[i] = bytesToInt(buffer, i*4);
        words[14] = (int)(bitLength>>>32 & 0xffffffffL);
        words[15] = (int)(bitLength>>> 0 & 0xffffffffL);

        processBlock(state, words);

        intToBytes(buf, offset, state[0]);
        intToBytes(buf, offset+4, state[1]);
        intToBytes(buf, offset+8, state[2]);
        intToBytes(buf, offset+12, state[3]);
        intToBytes(buf, offset+16, state[4]);

        engineReset();
		return 20;
	}

	/**
     * 512 bits message block(M[i]) + chaining value (h[i-1]) 
     * ===> H(i)
     * @param state chaining values
     * @param M message block, 512 bits
     */
    public static final void processBlock(int[] state, int[] M) {
		// Works on the copies a to e and adds them back at the end; the schedule expansion changes
		// M in place, so callers refill it before each block, as every caller here does.
		int temp, a, b, c, d, e, t;
    	a = state[0];
    	b = state[1];
    	c = state[2];
    	d = state[3];
    	e = state[4];

        // Rounds 0 to 15 use the message words as given.
        for (t = 0; t < 16; t++) {
            temp = FF0(b, c, d) + K0 + rotateLeft(a, 5) + e + M[t&0xf];
    		e = d;
    		d = c;
    		c = rotateLeft(b, 30);
    		b = a;
    		a = temp;
        }
        
        for (t = 16; t < 20; t++) {
        	// Expands the schedule in the ring: (t+13), (t+8), (t+2) and t modulo 16 are t-3, t-8,
        	// t-14 and t-16. E.g. at t=16 it reads slots 13, 8, 2 and 0 and writes the result into
        	// slot 0.
        	M[t&0xf] = rotateLeft(M[((t+13)&mask)] ^ M[((t+8)&mask)] ^ M[((t+2)&mask)] ^ M[(t&mask)], 1);
            
			temp = FF0(b, c, d) + K0 + rotateLeft(a, 5) + e + M[t&0xf];
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}
	    
		for (t = 20; t < 40; t++) {
			M[t&0xf] = rotateLeft(M[((t+13)&mask)] ^ M[((t+8)&mask)] ^ M[((t+2)&mask)] ^ M[(t&mask)], 1);

			temp = FF1(b, c, d) + K1 + rotateLeft(a, 5) + e + M[t&0xf];
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}

        for (t = 40; t < 60; t++) {
        	M[t&0xf] = rotateLeft(M[((t+13)&mask)] ^ M[((t+8)&mask)] ^ M[((t+2)&mask)] ^ M[(t&mask)], 1);

			temp = FF2(b, c, d) + K2 + rotateLeft(a, 5) + e + M[t&0xf];
			e = d;
			d = c;
            c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}        

        for (t = 60; t < 80; t++) {
		    M[t&0xf] = rotateLeft(M[((t+13)&mask)] ^ M[((t+8)&mask)] ^ M[((t+2)&mask)] ^ M[(t&mask)], 1);

			// The last twenty rounds reuse the parity function FF1, with K3.
			temp = FF1(b, c, d) + K3 + rotateLeft(a, 5) + e + M[t&0xf];
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}

		// Feed-forward: the round results are added to the input chaining values, modulo 2^32
		// through int overflow.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
	}

    /**
     * Rotate a 32 bit integer to the left by the specified number of 
     * bits. 
     * 
     * @param num The value to be rotated left
     * @param n The number of bits to rotate
     */
     public static final int rotateLeft(int num, int n){
          // n must be 1 to 31 for a true rotate; callers here pass 1, 5 and 30.
          return (num<<n) | (num>>>(32-n));
     }

    /**
     * Ch Function
     * 
     * @param x the x value
     * @param y the y value
     * @param z the z value
     */
     public static final int FF0(int x, int y, int z) {
          return (x&y | ~x&z);
     }

    /**
     * Parity Function
     * 
     * @param x the x value
     * @param y the y value
     * @param z the z value
     */
     public static final int FF1(int x, int y, int z) {
          return (x^y^z);
     }

    /**
     * Maj Function
     * 
     * @param x the x value
     * @param y the y value
     * @param z the z value
     */
     public static final int FF2(int x, int y, int z) 
     {
          return (x&y | x&z | y&z);
     }
     
    public Object clone() throws CloneNotSupportedException {
    	// Starts from a fresh instance and copies state, words, buffer and count into it, so the
    	// clone shares no arrays with this one.
    	SHA1 o = new SHA1();
    	System.arraycopy(state, 0, o.state, 0, state.length);
    	System.arraycopy(words, 0, o.words, 0, words.length);
    	o.count = count;
    	System.arraycopy(buffer, 0, o.buffer, 0, buffer.length);
    	return o;
    }

}
