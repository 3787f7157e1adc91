/*
 * Signature engine that signs a hash the caller has already computed. The hash bytes arrive
 * through update. They are wrapped with the hash algorithm name from a NonHashedSignatureSpec into
 * a DigestInfo, and that encoding goes through an "RSA/ECB/PKCS1Padding" Cipher. Signing applies
 * the private key in encrypt mode. Verifying applies the public key in decrypt mode and compares
 * the result byte by byte with a freshly built DigestInfo. The spec must be set before signing or
 * verifying, because algId comes only from it.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * RSA signature over an already computed hash value, wrapped in a DigestInfo.
 * We can use this class only where RSA keys are given.
 */
public class NonHashedRSASignature
    extends Signature
{
  /**
   * Holds only the bytes of the most recent update call.
   */
  byte[] data;
  RSAPrivateKey privkey;
  String algId;
  RSAPublicKey pubkey;

  public NonHashedRSASignature()
  {
    super("RSA");
  }
  
  public Object clone() throws CloneNotSupportedException {
	    // Cloning is refused outright, so callers cannot copy an engine's key and data state.
	    throw new CloneNotSupportedException();
	  }

  protected void engineInitSign(PrivateKey p) throws InvalidKeyException
  {
    if (p instanceof RSAPrivateKey)
      privkey = (RSAPrivateKey)p;
    else throw new InvalidKeyException();
  }

  protected void engineInitVerify(PublicKey p) throws InvalidKeyException
  {
    if (p instanceof RSAPublicKey)
      pubkey = (RSAPublicKey)p;
    else throw new InvalidKeyException();
  }

  protected void engineUpdate(byte b) throws SignatureException
  {
    // Single-byte updates are rejected because the hash must arrive as one array slice.
    throw new SignatureException("not supported method");
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException
  {
    // Each call replaces data: two updates of 10 bytes each leave only the second 10.
    data = new byte[len];
    System.arraycopy(b, off, data, 0, len);
  }

  private byte[] getT()
  {
    byte[] t = null;

    // Builds the DigestInfo from the current algId and data; getEncoded yields null if encoding
    // fails.
    t = (new DigestInfo(algId, data)).getEncoded();
    return t;
  }

  protected byte[] engineSign() throws SignatureException
  {
    byte[] t = null;
    t = getT();

    byte[] res = null;
    try {
      Cipher rsa = Cipher.getInstance(
        "RSA/ECB/PKCS1Padding");
      // The cipher applied with the private key in encrypt mode produces the signature block.
      rsa.init(Cipher.ENCRYPT_MODE, privkey, appRandom);
      res = rsa.doFinal(t);
    } catch (Exception e) { e.printStackTrace(); throw new SignatureException(); }
    return res;
  }

  protected int engineSign(byte[] buf, int off, int len) throws SignatureException
  {
    byte[] t = null;
    t = getT();

    try {
      Cipher rsa = Cipher.getInstance(
        "RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.ENCRYPT_MODE, privkey, appRandom);
      // Returns the number of signature bytes written into buf starting at off.
      return rsa.doFinal(t, 0, t.length, buf, off);
    } catch (Exception e) { throw new SignatureException(); }
  }

  protected boolean engineVerify(byte[] sig) throws SignatureException
  {
    try {
      int pad = 0;
      Cipher rsa = Cipher.getInstance(
        "RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.DECRYPT_MODE, pubkey, appRandom);
      byte[] res = null;
      res = rsa.doFinal(sig);
      byte[] t = getT();
      // skip a leading zero byte if present
      if (res[0] == 0x00) pad = 1;
      if (res.length - pad != t.length) return false;
      for (int i = 0; i < t.length; i++)
        if (res[i + pad] != t[i])
          return false;
      return true;
    } catch (Exception e) { throw new SignatureException(); }
  }

  protected void engineSetParameter(AlgorithmParameterSpec p)
      throws InvalidAlgorithmParameterException
  {
    // Only a NonHashedSignatureSpec is accepted; its hash algorithm name becomes the DigestInfo
    // algorithm.
    if (p instanceof NonHashedSignatureSpec)
        algId = ((NonHashedSignatureSpec)p).getHashAlgorithm();
    else
        throw new InvalidAlgorithmParameterException();
  }

  protected void engineSetParameter(String param, Object value)
    throws InvalidParameterException
  {
	  // String-keyed parameters are accepted and ignored without error.
	  return;
  }

  protected Object engineGetParameter(String param)
    throws InvalidParameterException
  {
	  // Always throws, whatever name is asked for.
	  throw new InvalidParameterException("this is deprecated method");
  }
}
