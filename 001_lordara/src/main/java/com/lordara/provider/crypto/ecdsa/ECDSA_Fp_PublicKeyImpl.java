/*
 * Holds an ECDSA public key over a prime field as point coordinates X and Y plus curve parameters,
 * and converts it to and from the X.509-format PublicKeyInfo. Decoding checks the algorithm
 * identifier, turns the parameter bytes into an ECDSA_Fp_ParameterSpec through
 * AlgorithmParameters, and reads the point from a DER OCTET STRING. Encoding runs that path in
 * reverse, once: the value constructor sets modified, and the first getEncoded fills kinfo and
 * clears it.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PublicKeyImpl implements ECDSAPublicKey {
    private BigInteger X;
    private BigInteger Y;
    private ECDSA_Fp_ParameterSpec spec;
    private PublicKeyInfo kinfo;
    private boolean modified;

    public ECDSA_Fp_PublicKeyImpl() {
        kinfo = new PublicKeyInfo();
        modified = false;
    }

    public ECDSA_Fp_PublicKeyImpl(BigInteger X, BigInteger Y, BigInteger A, BigInteger B,
				   BigInteger Gx, BigInteger Gy, 
			  	   BigInteger order, BigInteger prime)
				   throws InvalidKeyException {
	kinfo = new PublicKeyInfo();
	this.X = X;
	this.Y = Y;
	this.spec = new ECDSA_Fp_ParameterSpec(prime, A, B, Gx, Gy, order);
	modified = true;
    }

    public ECDSA_Fp_PublicKeyImpl(byte[] key_encoded) 
							throws InvalidKeyException {
		try {
	    	kinfo = new PublicKeyInfo(key_encoded);
	    	String alg = kinfo.getAlg();
	    	// Only the same identifier string that getEncoded writes is accepted; the exception
	    	// thrown otherwise is rewrapped by the outer catch.
	    	if (!alg.equals("1.2.840.10045.4.1.2.1")) {
				throw new InvalidKeyException("this algorithm is not ECDSA");
	    	}
	    	// Unlike getEncoded, no provider is named, so any installed provider of ECDSA
	    	// parameters may be chosen.
	    	AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA");
	    	byte[] algParam = kinfo.getAlgParameter();
	    	ap.init(algParam);
	    	// The spec class is looked up by name once and cached in the static field. A returned
	    	// spec of another type fails the cast and surfaces as InvalidKeyException.
	    	spec = 
	    		(ECDSA_Fp_ParameterSpec)ap.getParameterSpec(
	    				(ecdsaParameterSpecClass == null)
	    			     ? (ecdsaParameterSpecClass = 
	    				 loadClass(
	    				  "com.lordara.provider.crypto.spec.ECDSAParameterSpec"))
	    			     : ecdsaParameterSpecClass);
	    	DERDecoder derDec = 
				new DERDecoder(kinfo.getPublicKeyAsByteArray());
	    	// The key bits are a DER OCTET STRING whose content ECPoint parses into X and Y.
	    	byte[] publicKey = derDec.decodeOctetString();
	    	ECPoint point = new ECPoint(publicKey);
	    	this.X = point.getX();
	    	this.Y = point.getY();
	    	modified = false;
		} catch (Exception e) {
	    	throw new InvalidKeyException(e.toString());
		}
    }

    public ECDSAParams getParams() {
    	return this.spec;
    }

    public BigInteger getX() {
    	return this.X;
    }

    public BigInteger getY() {
    	return this.Y;
    }

    public String getAlgorithm() {
    	return "ECDSA";
    }

    public String getFormat() {
    	return "X.509";
    }

    public byte[] getEncoded() {
        try {
            if(!modified) {
                return kinfo.getEncoded();
            } else {
                // algorithm parameters
                AlgorithmParameters params = AlgorithmParameters.getInstance("ECDSA", "Lordara");
                params.init(spec);
                kinfo.setAlgName("1.2.840.10045.4.1.2.1");
                kinfo.setAlgParameter(params.getEncoded());

                // public point
                DEREncoder curve = new DEREncoder();
				ECPoint point = new ECPoint(this.X, this.Y);
				// These bytes, wrapped in an OCTET STRING, are the form the byte-array constructor
				// parses.
				byte[] array = point.toByteArray(spec.getPrime());
				curve.encodeOctetString(array);
                byte[] px = curve.toByteArray();
                kinfo.setPublicKey(px);

                // encoding
            
                byte[] result = kinfo.getEncoded();
                modified = false;
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

	static Class ecdsaParameterSpecClass;
    /**
     * A missing class becomes NoClassDefFoundError, an Error that the decoding constructor's catch
     * of Exception does not intercept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
