/*
 * Generates random bytes in 8-byte blocks. Each block encrypts the current time with a DESede key,
 * mixes the result with a running 8-byte state, and encrypts again to produce output and the next
 * state. The key comes from a DRBG SecureRandom at construction. engineSetSeed resets the state
 * from caller bytes, and engineGenerateSeed XORs fresh output with the state. The state and
 * scratch buffers are instance fields shared by every call, so concurrent calls interleave their
 * updates.
 */
package com.lordara.provider.crypto.random;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;

/*
 * Random generator based on the DESede ANSI X9.17 construction.
 */

public class X9_17 extends SecureRandomSpi
{
	protected byte[] key = null;
	protected final int DESEDE_BLOCKSIZE = 8;
	protected byte[] seed = new byte[DESEDE_BLOCKSIZE];
	protected Cipher cipher;

	protected byte[] data = new byte[DESEDE_BLOCKSIZE];
	protected byte[] temp = new byte[DESEDE_BLOCKSIZE];

	public X9_17 ()
	{
		key = new byte[24];
		try
		{
			// We will use only initial 16bytes of DESede key
			SecureRandom.getInstance("DRBG").nextBytes(key);
			// Copying the first 8 key bytes into the last 8 makes the third DES subkey equal to
			// the first.
			System.arraycopy(key, 0, key, 16, DESEDE_BLOCKSIZE);
			cipher = Cipher.getInstance("DESede/ECB/NoPadding", "Lordara");
			SecretKeyFactory scf = SecretKeyFactory.getInstance("DESede",
					"Lordara");
			SecretKey secrectKey = scf.generateSecret(new DESedeKeySpec(key));
			cipher.init(Cipher.ENCRYPT_MODE, secrectKey,
					(SecureRandom) null);
		} 
		catch (GeneralSecurityException  e)
		{
			// ignored
		}
	}

	protected byte[] engineGenerateSeed(int numBytes)
	{
		byte[] bytes = new byte[numBytes];
		engineNextBytes(bytes);
		// The XOR uses the state as engineNextBytes left it, and repeats it every 8 bytes: for 10
		// bytes, bytes 8 and 9 use seed[0] and seed[1].
		for (int i = 0; i < bytes.length; i++)
			bytes[i] ^= seed[i % 8];
		return bytes;
	}

	protected void engineNextBytes(byte[] bytes)
	{
		int numBytes = bytes.length;
		while (numBytes > 0)
		{
			// Full blocks are written straight into the caller's array at offset length -
			// numBytes. For 20 bytes, stages write at offsets 0 and 8, and the last 4 bytes take
			// the partial path.
			if (numBytes >= DESEDE_BLOCKSIZE)
			{
				// 64bits processing for each stage
				processStage(bytes, bytes.length - numBytes);
				numBytes -= DESEDE_BLOCKSIZE;
			}
			else
			{
				// The last 1 to 7 bytes come from one more stage run into the 8-byte temp buffer,
				// and only its first numBytes bytes are copied out.
				processStage(temp, 0);
				System.arraycopy(temp, 0, bytes, bytes.length - numBytes,
						numBytes);
				numBytes = 0;
			}
		}
	}

	protected void engineSetSeed(byte[] bytes)
	{
		// The old state is zeroed first, so seeding replaces it instead of mixing into it. Input
		// bytes are folded by XOR into 8 positions; for 10 bytes, bytes 8 and 9 land on seed[0]
		// and seed[1]. An empty array leaves the state all zero.
		for (int i = 0; i < seed.length; seed[i++] = 0);
		for (int i = 0; i < bytes.length; i++)
			seed[i % 8] ^= bytes[i];
	}

	protected void processStage(byte[] result, int resultOffset)
	{
		// PRNG.Y : data
		// PRNG.X : result
		// PRNG.Z : seed
		// PRNG.K : key
		long time = System.currentTimeMillis();
		// The millisecond clock is spread over data least significant byte first, one byte per
		// position.
		data[0] = (byte) (time & 0x00000000000000FFL);
		data[1] = (byte) ((time & 0x000000000000FF00L) >>> 8);
		data[2] = (byte) ((time & 0x0000000000FF0000L) >>> 16);
		data[3] = (byte) ((time & 0x00000000FF000000L) >>> 24);
		data[4] = (byte) ((time & 0x000000FF00000000L) >>> 32);
		data[5] = (byte) ((time & 0x0000FF0000000000L) >>> 40);
		data[6] = (byte) ((time & 0x00FF000000000000L) >>> 48);
		data[7] = (byte) ((time & 0xFF00000000000000L) >>> 56);
		try
		{
			// The time block is encrypted in place to give the intermediate value named data in
			// the formulas below.
			cipher.doFinal(data, 0, DESEDE_BLOCKSIZE, data, 0);
			// X = E(K, Y ^ Z)
			for (int i = 0; i < DESEDE_BLOCKSIZE; i++)
				temp[i] = (byte) (data[i] ^ seed[i]);
			cipher.doFinal(temp, 0, DESEDE_BLOCKSIZE, result, resultOffset);

			// Z = E(K, Y ^ X)
			for (int i = 0; i < DESEDE_BLOCKSIZE; i++)
				temp[i] = (byte) (data[i] ^ result[i + resultOffset]);
			cipher.doFinal(temp, 0, DESEDE_BLOCKSIZE, seed);
		} catch (BadPaddingException  | IllegalBlockSizeException  | ShortBufferException  e)
		{
			return;
		}
	}
}
