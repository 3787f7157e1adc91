/*
 * Holds a private-key entry for a key store: the private key encrypted under a password, plus the
 * issuer name, serial number and subject key identifier taken from the first certificate, and the
 * certificate chain. Both building constructors sort the chain before reading its first element,
 * so these identifiers describe the end certificate. encode and decode write and read the same
 * ASN.1 sequence in the same order.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.crypto.spec.PBEKeySpec;

public class PublicKeyEntry
    implements ASN1Type{

	EncryptedPrivateKeyInfo privateKey;
	Name issuer;
	BigInteger serialNubmer;
	byte[] subjectKeyId; 
	Certificate[] certs;
	
	/**
	 * decode fills privateKey and issuer in place, so an entry to be decoded should come from this
	 * constructor.
	 */
	public PublicKeyEntry() {
	    privateKey = new EncryptedPrivateKeyInfo();
	    issuer = new Name();
	}
	
	public PublicKeyEntry(	PrivateKey privateKey,
				Certificate[] certs,
				AlgorithmID aid,
				char[] password )
	    throws EnhancedKeyStoreException{
		// Any failure is printed and rethrown as EnhancedKeyStoreException with only the message
		// text. This includes an empty chain or a certificate that is not an X509Certificate.
		try{
			// Make encryptedPrivateKeyInfo
			PBEKeySpec pbeKeySpec 
			    = new PBEKeySpec(password);
			PrivateKeyInfo pki 
			    = new PrivateKeyInfo(privateKey);
			this.privateKey = new EncryptedPrivateKeyInfo(pki,
								      pbeKeySpec,
								      aid);	
			
			// sort certificates
			this.certs = sortCertificate(certs);
			
			// get issuer from first cert
			IssuerAndSerialNumber ias = TBMKeyStore.getIssuerAndSerialNumber(this.certs[0]);
			this.issuer = ias.getName();
			this.serialNubmer 
			    = ias.getSerialNumber();
			
			// get subject key id from first cert
			this.subjectKeyId 
			    = TBMKeyStore.getSubjectKeyIdentifier(this.certs[0]);
		} catch(Exception e){
		    e.printStackTrace();
				throw new EnhancedKeyStoreException(e.toString());
		}
	}
	
	public PublicKeyEntry(	EncryptedPrivateKeyInfo encryptedPrivateKeyInfo,
	    						Certificate[] certChain ){
   		
   		// The key arrives already encrypted here. Exceptions from sorting or from reading the
   		// first certificate reach the caller unwrapped.
   		this.privateKey = encryptedPrivateKeyInfo;

			// sort certificates
			this.certs = sortCertificate(certChain);
			
   		// get issuer from first cert
		IssuerAndSerialNumber ias = TBMKeyStore.getIssuerAndSerialNumber(this.certs[0]);
		this.issuer = ias.getName();
		this.serialNubmer = ias.getSerialNumber();
			
		// get subject key id from first cert
		this.subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(this.certs[0]);
	}
	
	public PrivateKey getPrivateKey( char[] password )
        throws EnhancedKeyStoreException{
   		
   	// A wrong password or any other decryption failure comes back as EnhancedKeyStoreException.
   	try{
   	    // Make PBEKeySpec
   	    PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
   	    // decrypt encryptedPrivateKeyInfo
   	    return this.privateKey.decrypt(pbeKeySpec);
   	}catch (Exception e){
   	    e.printStackTrace();
	    throw new EnhancedKeyStoreException(e.toString());
	}
	}
	
	public Certificate[] getCertChain(){
	    return certs;
	}

	public void encode( ASN1Encoder enc )
    throws ASN1Exception{

		int o = enc.encodeSequence();
		this.privateKey.encode(enc);
		this.issuer.encode(enc);
		enc.encodeInteger(this.serialNubmer);
		enc.encodeOctetString(this.subjectKeyId);
		int v = enc.encodeSequenceOf();
		try{
			for(int i = 0; i < this.certs.length; i++){		    
			    // Certificates from another implementation are re-parsed from their encoded bytes,
			    // so every element is written by X509CertImpl.
			    if(this.certs[i] instanceof X509CertImpl)
				((X509CertImpl)certs[i]).encode(enc);
			    else{
				byte[] encoded = this.certs[i].getEncoded();	
				new X509CertImpl(encoded).encode(enc);
			    }
			}
		} catch(Exception e) {
		    throw new ASN1Exception(e.toString());
		}
		
		enc.endOf(v);
		enc.endOf(o);
	}

	public void decode( ASN1Decoder dec )
    throws ASN1Exception{

		int o = dec.decodeSequence();
		this.privateKey.decode(dec);
		this.issuer.decode(dec);
		this.serialNubmer = dec.decodeInteger();
		this.subjectKeyId = dec.decodeOctetString();
		int v = dec.decodeSequenceOf();
		Certificate cert;
		Vector certVector = new Vector();
		// Reads certificates until the nested sequence ends; an empty sequence gives a zero-length
		// chain.
		while(!dec.endOf(v)){
		    cert = new X509CertImpl();
		    ((X509CertImpl)cert).decode(dec);
		    certVector.addElement(cert);
		}
		this.certs = new Certificate[certVector.size()];
		for(int i = 0; i < certVector.size(); i++){
		    this.certs[i] = (Certificate)certVector.elementAt(i);		    
		}
		dec.endOf(o);
	}
	
	/**
	 * Orders a chain from the end certificate towards the root. The start is a certificate whose
	 * subject is no certificate's issuer; each next one has a subject equal to the current issuer.
	 * Example: [Root, L, CA] with Root self-issued gives [L, CA, Root]. At least one certificate
	 * is required, since temp[0] is written unconditionally.
	 */
	public static Certificate[] sortCertificate(Certificate[] cert){
	    X509Certificate c1, c2;
	    Certificate[] temp = new Certificate[cert.length];
	    temp[0] = null;
	    int index = 0;
	    boolean isFirst = true;

	    for(int i = 0; i < cert.length; i++){
	        c1 = (X509Certificate)cert[i];
		isFirst = true;
	        for(int j = 0; j < cert.length; j++){
		    c2 = (X509Certificate)cert[j];
		 
		    if(c1.getSubjectDN().toString().equals(c2.getIssuerDN().toString())){
			isFirst = false;
			if(i == j)
			    index = i;
			break;
		    }else{
			isFirst = true;
		    }
		}
		// If several certificates issue none of the others, the last one found becomes the start.
		if(isFirst)
		    temp[0] = cert[i];
	    }

	    // When every certificate issues one, falls back to cert[index]: a certificate whose first
	    // issuer match was itself, or cert[0] if there was none.
	    if(temp[0] == null)
		temp[0] = cert[index];

	    for(int h = 0; h < cert.length - 1; h++){
		c1 = (X509Certificate)temp[h];
   
		for(int k = 0;k < cert.length; k++){
		    c2 = (X509Certificate)cert[k];
		    
		    if(c1.getIssuerDN().toString().equals(c2.getSubjectDN().toString())){
			temp[h + 1] = cert[k];
			isFirst = false;
			break;  
		    }
		    else{
			isFirst = true;
		    }
		}
		// Stops at the first issuer not found in the array, leaving the remaining slots of temp
		// null.
		if(isFirst)
		    return temp;
	    }
	    return temp;
	}
	

}
