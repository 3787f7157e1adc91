/*
 * Stores a secret key encrypted under a password-based cipher, with a caller-given key identifier
 * and the AlgorithmID that names the cipher and carries its parameters. encrypt and decrypt build
 * the same cipher setup from that AlgorithmID and a key from the "PKCS5" SecretKeyFactory. They
 * take the PBES2 branch or the plain PBE branch by algorithm name. encode writes identifier,
 * AlgorithmID and ciphertext as one ASN.1 sequence, and decode reads them back in that order.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyEntry
    implements ASN1Type{

    byte[] secretKeyId;
	AlgorithmID aid;
    byte[] encryptedKey;
	
	public SecretKeyEntry(){
	}
	
	public SecretKeyEntry(	SecretKey secretKey,
				byte[] secretKeyId,
				AlgorithmID aid,
				char[] password )
	    throws EnhancedKeyStoreException{
		// encrypt takes the AlgorithmID as an argument, so it can run before aid is stored; if it
		// fails, no entry is built.
		this.encrypt(secretKey, aid, password);
		this.secretKeyId = secretKeyId;
		this.aid = aid;
	}
	
	public SecretKeyEntry(	byte[] encryptedKey,
	    			byte[] keyId,
				AlgorithmID algId){
		// Stores the ciphertext without checking it, so a wrong password or parameter only shows
		// up later in getSecretKey.
		this.encryptedKey 	= encryptedKey;
		this.secretKeyId = keyId;
		this.aid	= algId;
	}
	
	public SecretKey getSecretKey( char[] password )
        throws EnhancedKeyStoreException{
   		SecretKey sk = null;
		try{
			byte[] secretKeyValue // function(password + this.aid)
			    = this.decrypt(password);
			// The key is labelled with the entry's password-based algorithm name, not the
			// algorithm the key was first made for.
			SecretKeySpec secretKeySpec 
			    = new SecretKeySpec(secretKeyValue,
						this.aid.getAlgName());
			
			sk = secretKeySpec;
		} catch(Exception e){
		    e.printStackTrace();
				throw new EnhancedKeyStoreException(e.toString());
		}
		return sk;
	}

	public byte[] getSecretKeyId(){
		return this.secretKeyId;
	}

	public void encode( ASN1Encoder enc )
    throws ASN1Exception{
		int o = enc.encodeSequence();
		enc.encodeOctetString(this.secretKeyId);
		this.aid.encode(enc);
		// An entry with no ciphertext cannot be encoded.
		if(this.encryptedKey == null)
			throw new ASN1Exception("encrypted key is null");
		enc.encodeOctetString(this.encryptedKey);
		enc.endOf(o);
	}

	public void decode( ASN1Decoder dec )
    throws ASN1Exception{
		int o = dec.decodeSequence();
		this.secretKeyId = dec.decodeOctetString();
		// Decodes into the existing aid object rather than creating a new one.
		this.aid.decode(dec);
		this.encryptedKey = dec.decodeOctetString();
		dec.endOf(o);
	}

	public void encrypt(SecretKey secretKey,
			    AlgorithmID algId,
			    char[] password )
	    throws EnhancedKeyStoreException{
	    byte[] encryptedBytes = null;
	    try{
		byte[] secretBytes = secretKey.getEncoded();
		
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
		String algName = algId.getAlgName();
		Cipher cipher = Cipher.getInstance(algName);
		// The factory turns the password alone into a key; salt and iteration count reach the
		// cipher through the parameter spec.
		SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5");

		SecretKey secret = skf.generateSecret(pbeKeySpec);
		if(algName.equals("PBES2")){
		    PBES2Data pd = null;
		    try{
			// The PBES2 parameters give salt, iteration count, an optional key length and the
			// inner encryption scheme with its own parameters.
			pd = new PBES2Data(algId.getParameter());
		    } catch(ASN1Exception ae){
			throw new EnhancedKeyStoreException(ae.toString());
		    }
		    PBEParameterSpec pbeParameterSpec
			= new PBEParameterSpec(pd.getSalt(),
					       pd.getIterationCount());

		    // get AlgorithmParameterSpec from mechanismParameter
		    AlgorithmID ai = pd.getEncryptionScheme();
		    String encAlg = ai.getAlgName();
		    
		    AlgorithmParameters ap = AlgorithmParameters.getInstance(encAlg);
		    ap.init(ai.getParameter());

		    int keyLength = pd.getKeyLength();
		    // if(keyLength == -1) - case keyLength is optional value
			if(keyLength == -1){
					if(encAlg.equals("DEScbc")){
					    keyLength = 8;
					}else if(encAlg.equals("DESedecbc")){
					    keyLength = 24;
					}else{
					    throw new EnhancedKeyStoreException("Key Length needed");
					}
		    }
		    
		    cipher.init(Cipher.ENCRYPT_MODE,
				secret,
				new PBES2ParameterSpec(pbeParameterSpec,
						       encAlg,
						       keyLength,
						       ap));
		}else{
		    // if it's PBE case
		    byte[] param = algId.getParameter();
		    // Other algorithms read salt and iteration count from the parameters decoded as "PBE"
		    // AlgorithmParameters.
		    AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE");
		    ap.init(param);
		    cipher.init(Cipher.ENCRYPT_MODE,
				secret, 
				ap.getParameterSpec(PBEParameterSpec.class));
		}
		// The encoded key bytes are encrypted in one doFinal call, and encryptedKey changes only
		// if it succeeds.
		encryptedBytes = cipher.doFinal(secretBytes);
		this.encryptedKey = encryptedBytes;
	    }catch(Exception e){
		e.printStackTrace();
		throw new EnhancedKeyStoreException(e.toString());
	    }
	}

	/**
	 * Mirrors encrypt step for step but reads the stored aid, so the same password and parameters
	 * are needed. Every failure is rethrown as EnhancedKeyStoreException without being printed.
	 */
	public byte[] decrypt(char[] password )
	    throws EnhancedKeyStoreException{
	    byte[] secretBytes = null;
	    try{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
			String algName = this.aid.getAlgName();
			Cipher cipher = Cipher.getInstance(algName);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5");

			SecretKey secret = skf.generateSecret(pbeKeySpec);
			if(algName.equals("PBES2")){
			 	PBES2Data pd = null;
			    try{
					pd = new PBES2Data(this.aid.getParameter());
			    } catch(ASN1Exception ae){
					throw new EnhancedKeyStoreException(ae.toString());
			    }
				PBEParameterSpec pbeParameterSpec
					= new PBEParameterSpec(pd.getSalt(),
					       pd.getIterationCount());
			    // get AlgorithmParameterSpec from mechanismParameter
			    AlgorithmID ai = pd.getEncryptionScheme();
			    String encAlg = ai.getAlgName();			    
			    AlgorithmParameters ap = AlgorithmParameters.getInstance(encAlg);
			    ap.init(ai.getParameter());

			    int keyLength = pd.getKeyLength();
			    // if(keyLength == -1) - case keyLength is optional value
			    if(keyLength == -1){
					if(encAlg.equals("DEScbc")){
					    keyLength = 8;
					}else if(encAlg.equals("DESedecbc")){
					    keyLength = 24;
					}else{
					    throw new EnhancedKeyStoreException("Key Length needed");
					}
			    }
			    
				cipher.init(Cipher.DECRYPT_MODE,
					    secret,
					    new PBES2ParameterSpec(pbeParameterSpec,
								   encAlg,
								   keyLength,
								   ap));
			}
			else{
			    // if it's PBE case
			    byte[] param = this.aid.getParameter();
			    AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE");
			    ap.init(param);
			    cipher.init(Cipher.DECRYPT_MODE,
					secret, 
					ap.getParameterSpec(PBEParameterSpec.class));
			}
			secretBytes = cipher.doFinal(this.encryptedKey);
	    }catch(Exception e){
		throw new EnhancedKeyStoreException(e.toString());
	    }
	    return secretBytes;
	}
}
