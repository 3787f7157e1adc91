/*
 * Turns a block cipher into a byte-at-a-time stream cipher: subclasses supply encryptByte and
 * decryptByte, and engineUpdate passes each input byte through one of them according to the mode
 * stored by engineInit. The delegate cipher is always initialised for encryption, and the IV
 * register copied from it is updated one byte at a time through shiftBuffer. Each doFinal
 * reinitialises with the stored key, parameters and random source, so the next message starts
 * again from them.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public abstract class StreamWrapper extends Wrapper {
  /**
   * Kept only so that engineDoFinal can rerun engineInit with the same key.
   */
  private java.security.Key key;

  public StreamWrapper(Cipher cipher) {
    super(cipher);
  }

  protected abstract byte encryptByte(byte input);

  protected abstract byte decryptByte(byte input);

  /**
   * Processing goes byte by byte through engineUpdate, so the block entry points just throw.
   */
  protected int encryptBlock(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff) {
    throw new RuntimeException("Don't call me~~~");
  }

  protected int decryptBlock(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff) {
    throw new RuntimeException("Don't call me~~~");
  }

  protected void engineInit(int mode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    cipherMode = mode;
    this.random = random;
    this.key = key;
    parameters = params;

    // the underlying block cipher always runs forward; the stream mode derives both directions from it
    if (params == null ||
        (params instanceof IvParameterSpec)) {
      delegationCipher.init(Cipher.ENCRYPT_MODE, key, random);
    } else {
      delegationCipher.init(Cipher.ENCRYPT_MODE, key, params, random);
      iv = delegationCipher.getIV();

      return;
    }

    // Only an IvParameterSpec reaches here, and exactly one block of its IV is copied; with a
    // 16-byte block, the first 16 bytes are taken. originalIV keeps an unshifted copy while iv
    // changes.
    if (params != null) {
      int ivSize = delegationCipher.getBlockSize();
      if (params instanceof IvParameterSpec) {
        iv = new byte[delegationCipher.getBlockSize()];
        System.arraycopy(((IvParameterSpec) params).getIV(), 0, iv, 0, ivSize);
        originalIV = (byte[]) iv.clone();
        parameters = params;
      } else {
        throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
      }
    }

    blockSize = delegationCipher.getBlockSize();
  }

  protected int engineGetKeySize(java.security.Key key) throws InvalidKeyException {
    // The size is the encoded length in bits, so a 16-byte key gives 128.
    return key.getEncoded().length * 8;
  }

  protected int engineGetBlockSize(int mode) {
    // Each byte is output as soon as it arrives, so the block size is 1 and the output length
    // equals the input length.
    return 1;
  }

  protected int engineGetOutputSize(int inputLen) {
    return inputLen;
  }

  protected byte[] engineUpdate(byte[] input, int offset, int len) {
    byte[] output = new byte[len];
    try {
      engineUpdate(input, offset, len, output, 0);
    } catch (ShortBufferException sbe) {
    }
    return output;
  }

  protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int output_offset) throws IllegalBlockSizeException, BadPaddingException {
    int ret = 0;
    try {
      ret = engineUpdate(input, offset, len, output, output_offset);
      // Reinitialising resets the IV so the next message starts fresh.
      engineInit(cipherMode, key, parameters, random);
    } catch (java.security.GeneralSecurityException gse) {
    }
    return ret;
  }

  protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
    byte[] output = new byte[len];
    engineDoFinal(input, offset, len, output, 0);
    return output;
  }

  protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int output_offset) throws ShortBufferException {
    // A mode other than encrypt or decrypt leaves the output bytes untouched but still reports
    // len.
    for (int i = 0; i < len; i++) {
      if (cipherMode == Cipher.ENCRYPT_MODE) {
        output[output_offset + i] = encryptByte(input[offset + i]);
      } else if (cipherMode == Cipher.DECRYPT_MODE) {
        output[output_offset + i] = decryptByte(input[offset + i]);
      }
    }
    return len;
  }

  /**
   * Drops the oldest IV byte and appends the new one: [a,b,c,d] with e becomes [b,c,d,e].
   */
  protected void shiftBuffer(byte newByte) {
    for (int i = 0; i < iv.length - 1; i++) {
      iv[i] = iv[i + 1];
    }
    iv[iv.length - 1] = newByte;
  }

}
