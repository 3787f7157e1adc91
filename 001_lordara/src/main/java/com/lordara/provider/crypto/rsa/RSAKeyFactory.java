/*
 * Converts between RSA key specifications and the provider's RSA key classes. Private keys can be
 * built from CRT, plain, PKCS#8 or PKCS#1 specs. Encoded input is tried first as a CRT key and
 * then as a plain private key. Public keys come from modulus/exponent specs or from X.509
 * encodings whose algorithm identifier is checked. engineGetKeySpec maps keys back to specs.
 * engineTranslateKey returns the provider's own key classes unchanged and rebuilds others by going
 * through engineGetKeySpec and then the generate methods. Internal InvalidKeyException and
 * ASN1Exception failures are rethrown as the JCA spec exceptions.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactory
		extends KeyFactorySpi {
	
  // Cached class objects of the key specification types
  static Class rsaPublicKeySpecClass,
          rsaPrivateKeySpecClass,
          rsaPrivateCrtKeySpecClass,
          pkcs1EncodedPrivateKeySpecClass;

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
  	
    try {
      if (keySpec instanceof RSAPrivateCrtKeySpec) {

        RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec)keySpec;
        // The CRT key is built from all eight components of the spec.
        return new RSAPrivateCrtKeyImpl(
            spec.getModulus(),
            spec.getPublicExponent(),
            spec.getPrivateExponent(),
            spec.getPrimeP(),
            spec.getPrimeQ(),
            spec.getPrimeExponentP(),
            spec.getPrimeExponentQ(),
            spec.getCrtCoefficient());
      }
        // RSAPrivateKeySpec must follow RSAPrivateCrtKeySpec since
        // RSAPrivateKeySpec is its superclass
      else if (keySpec instanceof RSAPrivateKeySpec) {
        RSAPrivateKeySpec spec = (RSAPrivateKeySpec)keySpec;
        return new RSAPrivateKeyImpl(spec.getModulus(), spec.getPrivateExponent());
      }
        // PKCS8EncodedKeySpec
      else if (keySpec instanceof PKCS8EncodedKeySpec) {
        PKCS8EncodedKeySpec spec = (PKCS8EncodedKeySpec)keySpec;
        // A failed CRT parse is swallowed so the same PKCS#8 bytes can be tried as a plain private
        // key. If that fails too, its exception reaches the outer catch and becomes an
        // InvalidKeySpecException.
        try {
          return new RSAPrivateCrtKeyImpl(spec.getEncoded());
        } catch (InvalidKeyException ike) {
        }

        try {
          return new RSAPrivateKeyImpl(spec.getEncoded());
        } catch (InvalidKeyException ike) {
          throw ike;
        }
      }
           
      // encapsulated key specification
      else if (keySpec instanceof PKCS1EncodedPrivateKeySpec) {
    	// The PKCS#1 bytes are wrapped in a PKCS#8 PrivateKeyInfo together with the algorithm
    	// identifier below, because the key constructors used here parse PrivateKeyInfo encodings.
    	EncodedKeySpec spec = (PKCS1EncodedPrivateKeySpec)keySpec;  
        PrivateKeyInfo pvkInfo = new PrivateKeyInfo();
      // Setting the RSA private key format
      pvkInfo.setPrivateKey(spec.getEncoded());
      
      AlgorithmID pvkid = new AlgorithmID("1.2.840.113549.1.1.1");
      pvkInfo.setPrivateKeyAlgorithm(pvkid);  
      // An ASN1Exception from the CRT attempt is converted to InvalidKeyException, and the
      // surrounding catch then retries with the plain private key class. An InvalidKeyException
      // thrown by the CRT constructor itself triggers the same retry.
      try {
        try {
          return new RSAPrivateCrtKeyImpl(pvkInfo.getEncoded());
        }
        catch (ASN1Exception ane)
        {
          throw new InvalidKeyException(ane.getMessage());
        }
      }
      catch (InvalidKeyException ike)
      {
    	  try {
    	        // A failure in this second attempt propagates as InvalidKeyException to the outer
    	        // catch.
    	        return new RSAPrivateKeyImpl(pvkInfo.getEncoded());
    	      }
    	      catch (ASN1Exception ane2) {
    	        throw new InvalidKeyException(ane2.getMessage());
    	      }
      
      }
          
      }
      
      // Unknown KeySpec
      throw new InvalidKeyException("Inappropriate key specification");
    } catch (InvalidKeyException ike) {
      throw new InvalidKeySpecException("Inappropriate key specification: "
		+ ike.getMessage());
    }
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    try {
  	PublicKeyInfo pubInfo;
      if (keySpec instanceof RSAPublicKeySpec) {
        RSAPublicKeySpec spec = (RSAPublicKeySpec)keySpec;
        return new RSAPublicKeyImpl(spec.getModulus(), spec.getPublicExponent());
    
      }
      // encapsulated key specification
      else if (keySpec instanceof X509EncodedKeySpec) {
        // The encoding is parsed first only to check its algorithm identifier. RSAPublicKeyImpl
        // then receives the original bytes.
        pubInfo = new PublicKeyInfo((((X509EncodedKeySpec)keySpec).getEncoded()));
        if (pubInfo.getAlg().equals("1.2.840.113549.1.1.1") == false)
          throw new InvalidKeySpecException("key is not RSA public key");
        
        return new RSAPublicKeyImpl ((((X509EncodedKeySpec)keySpec).getEncoded()));
      }
      
      // Unknown KeySpec
      throw new InvalidKeyException("Inappropriate key specification");
    } catch (InvalidKeyException ike) 
    {
      throw new InvalidKeySpecException("Inappropriate key specification: "
		+ ike.getMessage());
    }
    catch (ASN1Exception ane)
    { 
        // Malformed X.509 encodings land here with a fixed message.
        throw new InvalidKeySpecException("key spec is Illegal encoded spec");
    }
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec)
	  throws InvalidKeySpecException {

    try {
      // Key interface should be checked first
      if (key instanceof RSAPublicKey) {
        
        // Spec classes are resolved by name on each call, and a missing class is reported at the
        // ClassNotFoundException catch as an unsupported spec.
        Class rsaPublicKeySpec = java.lang.Class.forName("java.security.spec.RSAPublicKeySpec");
        Class x509 = java.lang.Class.forName("java.security.spec.X509EncodedKeySpec");
        
          // isAssignableFrom is true when the requested spec type is RSAPublicKeySpec or a
          // subclass of it.
          if (rsaPublicKeySpec.isAssignableFrom(keySpec)) {
            RSAPublicKey keyVal = (RSAPublicKey)key;
            return new RSAPublicKeySpec(keyVal.getModulus(), keyVal.getPublicExponent());
          }
          else if (x509.isAssignableFrom(keySpec)) {
        	// The X.509 spec wraps whatever encoding the key itself returns.
        	return new X509EncodedKeySpec(key.getEncoded());
          }
          else
        	throw new InvalidKeySpecException("Inappropriate key specification");
      }
      else if (key instanceof RSAPrivateCrtKey) {
        
          RSAPrivateCrtKey keyVal = (RSAPrivateCrtKey)key;
          Class rsaPrivateKeySpec = java.lang.Class.forName("java.security.spec.RSAPrivateKeySpec");
          
        // Asking for either RSAPrivateKeySpec or RSAPrivateCrtKeySpec yields the full CRT spec.
        if (rsaPrivateKeySpec.isAssignableFrom(keySpec)) {
          // RSAPrivateCrtKeySpec over RSAPrivateKeySpec
          // RSAPrivateCrtKeySpec inherits RSAPrivateKeySpec interface
          // RSAPrivateCrtKey inherits RSAPrivateKey interface
          return new RSAPrivateCrtKeySpec(
            keyVal.getModulus(),
            keyVal.getPublicExponent(),
            keyVal.getPrivateExponent(),
            keyVal.getPrimeP(),
            keyVal.getPrimeQ(),
            keyVal.getPrimeExponentP(),
            keyVal.getPrimeExponentQ(),
            keyVal.getCrtCoefficient());
        }
        else if ((pkcs1EncodedPrivateKeySpecClass == null? (pkcs1EncodedPrivateKeySpecClass = loadClass("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec")) : pkcs1EncodedPrivateKeySpecClass).isAssignableFrom(keySpec))
        {

          com.lordara.pkcs.pkcs8.PrivateKeyInfo PvkInfo;     	 
              
          // The key is rebuilt as the provider's CRT class even when it already is one, so that
          // its PKCS#8 encoding can be parsed. Only the inner private key bytes go into the PKCS#1
          // spec.
          RSAPrivateCrtKeyImpl crtKey = new RSAPrivateCrtKeyImpl(
                  keyVal.getModulus(),
                  keyVal.getPublicExponent(),
                  keyVal.getPrivateExponent(),
                  keyVal.getPrimeP(),
                  keyVal.getPrimeQ(),
                  keyVal.getPrimeExponentP(),
                  keyVal.getPrimeExponentQ(),
                  keyVal.getCrtCoefficient());
          
          try {
              PvkInfo = new com.lordara.pkcs.pkcs8.PrivateKeyInfo(crtKey.getEncoded());
              return new PKCS1EncodedPrivateKeySpec(PvkInfo.getPrivateKey());   
          } catch (ASN1Exception aEx) {
              // A parse failure yields null rather than an exception.
              return null;
          }
        }
        else
        	throw new InvalidKeySpecException("Inappropriate key specification");
        }
      else if (key instanceof RSAPrivateKey) {
        
          Class rsaPrivateKeySpec = java.lang.Class.forName("java.security.spec.RSAPrivateKeySpec");
          Class x509 = java.lang.Class.forName("java.security.spec.X509EncodedKeySpec");
        
          if (rsaPrivateKeySpec.isAssignableFrom(keySpec)) {
            RSAPrivateKey keyVal = (RSAPrivateKey)key;
            return new RSAPrivateKeySpec(keyVal.getModulus(), keyVal.getPrivateExponent());
          }
          else if (x509.isAssignableFrom(keySpec)) {
          	return new X509EncodedKeySpec(key.getEncoded());
          }
          else
          	throw new InvalidKeySpecException("Inappropriate key specification");
        }
        else {
          throw new InvalidKeySpecException("Inappropriate key specification");
        }
      } catch (ClassNotFoundException cce) {
        throw new InvalidKeySpecException("Unsupported key specification: "
		  + cce.getMessage());
    }
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Purpose of this method is translation between different type of
    // keys in different providers


    try {
      if (key instanceof RSAPublicKey) {
        // Keys of the provider's own classes are returned as they are. Others go key to spec to
        // key. For example, a foreign CRT key yields an RSAPrivateCrtKeySpec from
        // engineGetKeySpec, and engineGeneratePrivate turns that spec into an
        // RSAPrivateCrtKeyImpl.
        if (key instanceof RSAPublicKeyImpl)
          return key;
        else return engineGeneratePublic(
          (RSAPublicKeySpec)engineGetKeySpec(key, 
            rsaPublicKeySpecClass == null ? (rsaPublicKeySpecClass = loadClass( "java.security.spec.RSAPublicKeySpec")) :
                    rsaPublicKeySpecClass));
      }
      else if (key instanceof RSAPrivateCrtKey) {
        if (key instanceof RSAPrivateCrtKeyImpl)
          return key;
        else return engineGeneratePrivate(
          (RSAPrivateCrtKeySpec)engineGetKeySpec(key, 
            rsaPrivateCrtKeySpecClass == null? (rsaPrivateCrtKeySpecClass = loadClass("java.security.spec.RSAPrivateCrtKeySpec")) :
                    rsaPrivateCrtKeySpecClass));
      }
      else if (key instanceof RSAPrivateKey) {
        if (key instanceof RSAPrivateKeyImpl)
          return key;
        else return engineGeneratePrivate(
          (RSAPrivateKeySpec)engineGetKeySpec(key,
            rsaPrivateKeySpecClass == null? (rsaPrivateKeySpecClass = loadClass("java.security.spec.RSAPrivateKeySpec")) :
                    rsaPrivateKeySpecClass));
      }
      else throw new InvalidKeyException("Wrong algorithm type");
    } catch (InvalidKeySpecException ikse) {
      // Spec conversion failures are reported as InvalidKeyException, as the translateKey contract
      // requires.
      throw new InvalidKeyException("Cannot translate key: "
	    + ikse.getMessage());
    }
  }
      
  // Replacement for .class literals
  static Class loadClass(String className)
  {
      // A missing class becomes NoClassDefFoundError, an Error that the checked-exception catches
      // in this class do not intercept.
      try {
          return Class.forName(className);
      }   catch (ClassNotFoundException e) {   throw new NoClassDefFoundError(e.getMessage());  }   
  }
}
