/*
 * Implements a JCE cipher whose encryption and decryption run in a native library. Update calls
 * only buffer input. Each doFinal passes the whole buffer, the cipher name, the key bytes, the IV
 * and a direction flag to one native call, then empties the buffer. Init must run before doFinal
 * because it sets the direction, copies the key and sets the IV from the spec or from random
 * bytes. Mode and padding settings are accepted and ignored.
 */
package com.lordara.provider.crypto.cipher.jni;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class NativeBlockCipher extends CipherSpi
{
	static {
		// Runs once when the class is initialized, so the library is loaded and its setup call is
		// made before any instance can reach the native methods.
		System.loadLibrary("inijce");
		
		cipherInit();
	}

	private String ciphername;
	private int blockSize;
  private int mode;
  private byte[] key;
	private byte[] iv;
	/**
	 * Holds every byte passed to update since the last doFinal; the native calls see only this
	 * buffer.
	 */
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private SecureRandom random;
  private AlgorithmParameterSpec parameters;
	
  public NativeBlockCipher (String ciphername, int blockSize)
  {
		this.ciphername = ciphername;
    this.blockSize = blockSize;
  }
	
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException
  {
  }
	
  protected void engineSetPadding(String padding) throws NoSuchPaddingException
  {
  }
	
  protected int engineGetBlockSize()
  {
    return blockSize;
  }
	
  protected int engineGetOutputSize(int inputLen)
  {
		// Buffered bytes count as well, because doFinal processes them together with the new
		// input. Example with blockSize 16: 10 buffered plus 20 new gives 30, which rounds up to
		// 32, while exactly 32 gives 48.
		int len = baos.size() + inputLen;

		// rounded up to the next block; an already aligned length gets a full padding block
		if (len % blockSize != 0) {
			while (len % blockSize != 0) len++;
			return len;
		}

    return len+blockSize;
  }
	
  protected byte[] engineGetIV()
  {
    return iv;
  }
	
  protected AlgorithmParameters engineGetParameters()
  {
    return null;
  }
	
  protected final void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
  {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException("NativeBlockCipher: InvalidAlgorithmParameterException: "+e.getMessage());
		}
  }

	static Class ivParameterSpecClass;
  
	protected final void engineInit(int opmode, Key key, AlgorithmParameterSpec parameters, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // The native side gets 1 for encryption and 0 for every other opmode.
    if (opmode == Cipher.ENCRYPT_MODE) this.mode = 1;
    else this.mode = 0;
		
		this.random = random;
    
    if (!(key instanceof SecretKey)) throw new InvalidKeyException();
    
    // The previous key array is zeroed before the reference is replaced.
    if (this.key != null) { int i = 0; while (i < this.key.length) this.key[i++] = 0; }
    this.key = key.getEncoded();

    if (parameters != null) {
			if (!(parameters instanceof IvParameterSpec)) {
				throw new InvalidAlgorithmParameterException("NativeBlockCipher receives only IvParameterSpec");
			}

      // Only the first blockSize bytes of the given IV are used; a shorter IV makes arraycopy
      // throw, which is reported as an invalid parameter.
      iv = new byte[blockSize];

			try {
				System.arraycopy(((IvParameterSpec)parameters).getIV(), 0, iv, 0, blockSize);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new InvalidAlgorithmParameterException("Given initial vector is too short");
			}

      this.parameters = parameters;
    }
    else {
      // no parameters given: a random IV is generated
      if (this.random == null) this.random = new SecureRandom();
      iv = new byte[blockSize];
      this.random.nextBytes(iv);
      this.parameters = new IvParameterSpec(iv);
    }
  }
  
	protected final void engineInit(int opmode, Key key, AlgorithmParameters parameters, SecureRandom random)
  throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    AlgorithmParameterSpec params = null;
    
		try {
			// The spec class is looked up by name once and cached in a static field; if extraction
			// fails, init continues as if no parameters were given.
			if (parameters != null) params = parameters.getParameterSpec(ivParameterSpecClass == null ? (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec")) : ivParameterSpecClass);
		} catch (Exception e) {
			params = null;
		}
    
		engineInit (opmode, key, params, random);
  }
  
	protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    // Input is only buffered here; its output comes from a later doFinal.
    baos.write(input, inputOffset, inputLen);
    return null;
  }
  
	protected final int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
  throws ShortBufferException
  {
		try {
			baos.write(input, inputOffset, inputLen);
		} catch (Exception e) {
		}

		return 0;
  }
  
	private static native void cipherInit();
  private native int dofinalBuffer(int mode, String cipher, byte[] key, byte[] iv, byte[] input, byte[] output, int outputOffset);
	private native byte[] dofinal(int mode, String cipher, byte[] key, byte[] iv, byte[] input);

	protected final byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException
  {
		// A null input means there is no final chunk. The buffer is reset before the native call,
		// so the next operation starts empty even if that call throws.
		if (input != null) baos.write(input, inputOffset, inputLen);

		byte[] all = baos.toByteArray();
		baos.reset();

    return dofinal(mode, ciphername, key, iv, all);
  }
  
	protected final int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
  throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
		baos.write(input, inputOffset, inputLen);

		byte[] all = baos.toByteArray();
		baos.reset();

    // Returns the number of bytes the native code wrote into output, starting at outputOffset.
    return dofinalBuffer(mode, ciphername, key, iv, all, output, outputOffset);
  }
  
	protected void finalize() throws Throwable
  {
    // Zeroes the key bytes when the object is collected.
    if (key != null) { int i = 0; while (i < key.length) key[i++] = 0; }
    key = null;
		if (baos != null) baos.close();
		baos = null;
  } 
  
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
