/*
 * Buffers data around a block transform so that padding can be added on encryption, and checked
 * and stripped on decryption. engineUpdate passes whole blocks to the subclass's
 * engineTransformBlock but holds back roughly the last MaximunPaddedCipherText bytes in
 * bufferedData. As a result, engineDoFinal still has the whole tail, which may carry up to 255
 * padding bytes. engineInit must run first because it allocates the buffers. engineSetPadding
 * picks the scheme that engineGetOutputSize, getPaddingLength, getPadded and the decrypt check all
 * switch on.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * A SymmetricCipher that requires additional handling of padding.
 * @see javax.crypto.Cipher
 */
public abstract class PaddableWrapper
	extends Wrapper
{
	/**
	 * Bytes received but not yet transformed; sized in engineInit to 256 plus one block.
	 */
	protected byte[] bufferedData;
	/**
	 * Count of valid bytes at the start of bufferedData; getBufferedData resets it to zero after
	 * copying them out.
	 */
	protected int bufferedLength;
	protected String paddingName;
	/**
	 * One of the three constants below, set by engineSetPadding.
	 */
	protected int padding;
	protected static final int NoPadding = 0;
	protected static final int PKCS5Padding = 1;
	protected static final int TLSPadding = 2;	
	/**
	 * Bounds both the tail withheld by engineUpdate and the total TLS padding chosen in
	 * getPaddingLength.
	 */
	protected final int MaximunPaddedCipherText = 256;
	/**
	 * Zero means not yet chosen; once set, getPaddingLength returns it unchanged.
	 */
	protected int tlsPaddingLength = 0;
	private byte tempBlock[] = null;

	public PaddableWrapper(Cipher cipher)
	{
		super(cipher);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException
	{		
		super.engineInit(opmode, key, params, random);
		
		// Scratch area for the final blocks: the buffered tail plus up to 255 padding bytes fits
		// in 512.
		tempBlock = new byte[512];	
		/*
			Room for 256 (MaximunPaddedCipherText) bytes plus one block.
		*/
		bufferedData = new byte[256 +	blockSize];
		// The buffers are replaced on each init, so data left from an earlier message is dropped.
		bufferedLength = 0;
	}

	protected final int addToBufferedData(byte[] plain,	int offset,	int length)
	{		
		// System.arraycopy copies as if through a temporary array, so callers may pass
		// bufferedData itself to shift its tail to the front.
		if ((plain != null) && (length != 0))
			System.arraycopy((byte[])plain, offset, bufferedData, bufferedLength, length);
		bufferedLength += length;
		return bufferedLength;
	}

	protected final void getBufferedData(byte[] to, int offset)
	{
		System.arraycopy(bufferedData, 0, to, offset, bufferedLength);
		bufferedLength = 0;
	}

	/**
	 * Encrypts or Decrypts a block of plaintext or ciphertext.
	 * The length must be a multiple of blockSize.
	 */
	protected abstract int engineTransformBlock(byte[] in, int inOffset, int length, byte[] out, int outOffset)
	throws ShortBufferException;

	/**
	 * Sets the padding mechanism of this cipher.
	 *
	 * @param padding The name of the padding
	 * @exception javax.crypto.NoSuchPaddingException if the requested padding
	 * mechanism is invalid.
	 *
	 * @see #getPaddingLength
	 * @see #getPadded
	 */
	protected final void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		this.paddingName = padding;
		// Names match without regard to case; PKCS5Padding and PKCS#5Padding select the same
		// scheme.
		if (padding.equalsIgnoreCase("NoPadding"))
			this.padding = NoPadding;
		else if (padding.equalsIgnoreCase("PKCS5Padding") || padding.equalsIgnoreCase("PKCS#5Padding"))
			this.padding = PKCS5Padding;
		else if (padding.equalsIgnoreCase("TLSPadding"))
			this.padding = TLSPadding;
		else
			throw new NoSuchPaddingException("Unsupported padding " + padding);
	}

	protected int engineGetOutputSize(int inputLength)
	{
		// Example with block 16: l = 35 gives 48 for NoPadding and PKCS5; l = 32 gives 32 for
		// NoPadding but 48 for PKCS5, an extra full block.
		int l = inputLength + bufferedLength;
		int paddingLength = l % blockSize;
		switch (padding) {
			case NoPadding:
				return l + (blockSize - paddingLength) % blockSize;
			case TLSPadding:
				// The TLS padding length is random, so this returns an upper bound.
				return MaximunPaddedCipherText + l + blockSize;
			case PKCS5Padding:
				if (paddingLength == 0)
					return l + blockSize;
				else
					return l + (blockSize - paddingLength);		

			default:
				return 0;
		}
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// The array may be larger than what is produced; it is trimmed to the real count below.
		byte[] output = new byte[engineGetOutputSize(inputLen)];
		int outLen = 0;
		try
		{
			outLen = engineUpdate(input, inputOffset, inputLen, output, 0);
		}
		catch (ShortBufferException e)
		{
			// This should be never occurred.
			e.printStackTrace();
		}

		if (outLen < output.length)
		{
			byte[] newOutput = new byte[outLen];
			System.arraycopy(output, 0, newOutput, 0, outLen);
			output = newOutput;
		}
		return output;
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws ShortBufferException
	{		
		int blockCount = bufferedLength + inputLen;		
		int blockSize = engineGetBlockSize();
		// Bytes beyond the withheld tail, which may be transformed now; zero or less means
		// everything is buffered.
		int lenToProcess = blockCount - MaximunPaddedCipherText;
		int produced = 0;
		
		// Keep the last MaximunPaddedCipherText bytes buffered for doFinal.
		if (lenToProcess <= 0 ) {
			if (input != null)
				addToBufferedData(input, inputOffset, inputLen);			
			return produced;
		}
		
		// Transform the buffer's whole blocks, but leave its last block, whether partial or full,
		// to be joined with the start of the input.
		if (bufferedLength <= lenToProcess) {			
			int pos = 0;
			if (bufferedLength >= blockSize) {
				for (pos = 0; pos < (bufferedLength - blockSize); pos += blockSize)
					produced += engineTransformBlock(bufferedData, pos, blockSize, output, outputOffset + produced);
			}
			
			int offsetForBufferedIn = pos;
			int lengthForBufferedIn = bufferedLength - offsetForBufferedIn;
			int lengthForInput = lenToProcess - bufferedLength;
			
			// If the leftover plus the input's share cannot fill a block, nothing more is
			// transformed and both are rebuffered at the front.
			if ((blockSize - lengthForBufferedIn) > lengthForInput) {
				bufferedLength = 0;
				addToBufferedData(bufferedData, offsetForBufferedIn, lengthForBufferedIn);
				addToBufferedData(input, inputOffset, inputLen);
			} else {
				// tempBlock joins the buffer tail with the first input bytes, because
				// engineTransformBlock reads one contiguous array.
				System.arraycopy(bufferedData, offsetForBufferedIn, tempBlock, 0, lengthForBufferedIn);
				System.arraycopy(input, inputOffset, tempBlock, lengthForBufferedIn, (blockSize - lengthForBufferedIn));
				
				produced += engineTransformBlock(tempBlock, 0, blockSize, output, outputOffset + produced);
				
				int processed = 0;
				for (processed = inputOffset+(blockSize - lengthForBufferedIn); processed < (lengthForInput + inputOffset); processed += blockSize)
					produced += engineTransformBlock(input, processed, blockSize, output, outputOffset + produced);
				
				bufferedLength = 0;
				addToBufferedData(input, processed, inputOffset + inputLen - processed);
			}			
		} else {
			// Example with block 16: buffered 250 and input 40 give lenToProcess 34. The blocks at
			// 0 and 16 are transformed, the other 218 bytes shift to the front and the input is
			// appended, leaving 258.
			if (lenToProcess >= blockSize) {
				int processed = 0;
				for (processed = 0; processed + blockSize <= lenToProcess; processed += blockSize)
					produced += engineTransformBlock(bufferedData, processed, blockSize, output, outputOffset + produced);
				
				int currentLength = bufferedLength;
				bufferedLength = 0;
				if (processed < currentLength)
					addToBufferedData(bufferedData, processed, currentLength - processed);
				addToBufferedData(input, inputOffset, inputLen);
			} else {
				addToBufferedData(input, inputOffset, inputLen);
			}
		}

		return produced;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
	throws IllegalBlockSizeException, BadPaddingException
	{
		byte[] output = new byte[engineGetOutputSize(inputLen)];
		int paddedLen = engineDoFinal(input, inputOffset, inputLen, output, 0);

		if (paddedLen < output.length)
		{
			byte[] newOutput = new byte[paddedLen];
			System.arraycopy(output, 0, newOutput, 0, paddedLen);
			output = newOutput;
		}
		return output;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws IllegalBlockSizeException, BadPaddingException
	{
		int offset = 0;
		try
		{
			offset += engineUpdate(input, inputOffset, inputLen, output, outputOffset);
		}
		catch (ShortBufferException e)
		{
			throw new IllegalBlockSizeException(e.getMessage());
		}

		try {
			switch (cipherMode) {
			case Cipher.ENCRYPT_MODE:
				// Without padding the tail must be block-aligned.
				if (padding == NoPadding && bufferedLength % blockSize != 0)
					throw new IllegalBlockSizeException("Input length not multiple of " + blockSize + " bytes");
				// Example with block 16 and PKCS5: 21 buffered bytes leave remainder 5, so 11
				// bytes of value 11 are appended and two blocks are transformed.
				int paddingLength = getPaddingLength(bufferedLength % blockSize);
				int len = bufferedLength;
				getBufferedData(tempBlock, 0);
				getPadded(paddingLength, tempBlock, len);
				for (int i=0; i<len + paddingLength; i+=blockSize) {
					offset += engineTransformBlock(tempBlock, i, blockSize, output, outputOffset+offset);
				}

				// Restoring the starting IV lets the instance begin another message.
				if (originalIV != null)
					iv = (byte[])originalIV.clone();

				return offset;
			case Cipher.DECRYPT_MODE:
				for (int i=0; i<bufferedLength; i+=blockSize) {
					offset += engineTransformBlock(bufferedData, i, blockSize, output, outputOffset+offset);
				}

				bufferedLength = 0;
				if (originalIV != null)
					iv = (byte[])originalIV.clone();

				if (padding == NoPadding)
					return offset;
				else {
					// The last plaintext byte gives the padding length. With bytes ending 04 04 04
					// 04, four bytes are checked and dropped from the returned count.
					int padLen = (int)(0xFF & output[outputOffset+offset-1]);
					if ((padLen < 0) || (padLen > 255))
						throw new BadPaddingException("PKCS5 or TLS: " + padLen);
					if ((offset - padLen) < 0)
						throw new BadPaddingException("wrong padding : " + (offset - padding));
					for (int i=2; i<=padLen; i++) {
						if ((int)(0xFF & output[outputOffset+offset-i]) != padLen)
							throw new BadPaddingException("Padding does not match");
					}
					return (offset - padLen);
				}
			}
		} catch (ShortBufferException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		}
		return 0;
	}

	/**
	 * Gets a padding length of specified message length.
	 */
	protected int getPaddingLength(int messageLength)
	{
		// messageLength is the data length modulo blockSize, as engineDoFinal passes it.
		int paddingLength = blockSize - messageLength;
		switch (padding)
		{
			case NoPadding:
				// Aligned data gets no padding; other remainders fall through to the PKCS5 rule.
				if (messageLength == 0)
					return messageLength;
				// falls through
			case PKCS5Padding:
				// PKCS5 adds at least one byte: remainder 5 of 16 gives 11, and remainder 0 gives
				// a full block of 16.
				if (paddingLength == 0)
					paddingLength = blockSize;
				return paddingLength;
			case TLSPadding:
				if (tlsPaddingLength == 0) {
					if (random == null)
						random = new SecureRandom();
	
					// Java's remainder keeps the dividend's sign, hence the negation. With block
					// 16 the divisor is 15, so kRandom is 0 to 14, and the length is at most 16 +
					// 224 = 240, which fits in one byte.
					int kRandom = random.nextInt() % (MaximunPaddedCipherText/blockSize - 1);
					if (kRandom < 0)
						kRandom = -kRandom;
					tlsPaddingLength = paddingLength + kRandom * blockSize;
				}
				return tlsPaddingLength;
		}
		return 0;
	}

	/**
	 * Gets padded message
	 */
	protected void getPadded(int paddingLength, byte[] to, int offset)
	{
		switch (padding)
		{
			case NoPadding:
				return;
			case TLSPadding:
			case PKCS5Padding:
				// Each padding byte holds the padding length, which the decrypt check in
				// engineDoFinal reads back.
				for (int i=offset; i<offset+paddingLength; i++)
					to[i] = (byte)paddingLength;
				break;
		}
	}
}
