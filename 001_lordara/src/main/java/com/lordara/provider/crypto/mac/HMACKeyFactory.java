/*
 * Secret key factory for HMAC keys that converts between HMACKey and two key specifications,
 * HMACKeySpec and SecretKeySpec. Generation and translation both copy raw key bytes into a new
 * HMACKey, while spec extraction works only for HMACKey inputs. The spec classes are looked up by
 * name once and cached in static fields.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.provider.crypto.spec.HMACKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class HMACKeyFactory extends SecretKeyFactorySpi {
	
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException {

		if ( keySpec instanceof HMACKeySpec ) //본 클래스 고유 포맷
			return (new HMACKey(
				((HMACKeySpec)keySpec).getKey()
			));
		else if ( keySpec instanceof SecretKeySpec ) //SKF 지원 포맷
			return (new HMACKey(
				((SecretKeySpec)keySpec).getEncoded()
			));
		else 
			throw new InvalidKeySpecException("unknown keySpec");
	}

    protected KeySpec engineGetKeySpec(SecretKey key, Class spec)
        throws InvalidKeySpecException {
		
		if ( key instanceof HMACKey ) {
			
			// Tested before HMACKeySpec and matched only by SecretKeySpec or a subclass of it;
			// asking for KeySpec.class matches neither branch and reaches the exception below.
			if ( (cSecretKeySpec == null
					? (cSecretKeySpec = classForName("javax.crypto.spec.SecretKeySpec"))
					: cSecretKeySpec).isAssignableFrom(spec) ) {
				return (new SecretKeySpec(key.getEncoded(), "HMAC")
				);

			} else if ( (cHMACKeySpec == null
					? (cHMACKeySpec = classForName("com.lordara.provider.crypto.spec.HMACKeySpec"))
					: cHMACKeySpec).isAssignableFrom(spec) ) {
				try {

				return (new HMACKeySpec(key.getEncoded())
				);
				} catch( InvalidKeyException ike ) {
					// Building an HMACKeySpec can reject the bytes, and that is reported as
					// InvalidKeySpecException.
					throw new InvalidKeySpecException(ike.toString());
				}
			} 
		}
		throw new InvalidKeySpecException("Only HMACKey can be translated.");
	}

    /**
     * Any SecretKey is accepted; only its encoded bytes are carried over, whatever its algorithm.
     */
    protected SecretKey engineTranslateKey(SecretKey key)
        throws InvalidKeyException {
	
		return new HMACKey(key.getEncoded());
	}


	//동적으로 클래스를 획득 
	static Class cSecretKeySpec;
	static Class cHMACKeySpec;
	static Class classForName(String s)
	{
	    try
	    {
	        return Class.forName(s);
	    }

	    catch(ClassNotFoundException classnotfoundexception)
	    {
	        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	}
}
