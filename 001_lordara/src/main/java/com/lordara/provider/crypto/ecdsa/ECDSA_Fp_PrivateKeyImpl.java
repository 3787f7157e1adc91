/*
 * Holds an ECDSA private key over a prime field as the secret integer D plus curve parameters, and
 * builds its PKCS#8 encoding lazily. The value constructor wraps the curve values in an
 * ECDSA_Fp_ParameterSpec and sets modified. As a result, the first getEncoded fills the
 * PrivateKeyInfo with the algorithm identifier, the encoded parameters and D as a DER INTEGER,
 * then clears the flag. Later calls return the PrivateKeyInfo encoding without refilling it.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PrivateKeyImpl implements ECDSAPrivateKey {

    private PrivateKeyInfo pkinfo;
    private BigInteger D;
    private ECDSA_Fp_ParameterSpec spec;
    /**
     * True only while pkinfo still has to be filled from D and spec. The no-argument constructor
     * leaves it false with D and spec null.
     */
    private boolean modified;

    public ECDSA_Fp_PrivateKeyImpl() {
        pkinfo = new PrivateKeyInfo();
        modified = false;
    }

    public ECDSA_Fp_PrivateKeyImpl(BigInteger D, BigInteger A, BigInteger B,
				   BigInteger Gx, BigInteger Gy, 
			  	   BigInteger order, BigInteger prime)
				   throws InvalidKeyException {
	pkinfo = new PrivateKeyInfo();
	this.D = D;
	// The spec takes the prime first, although this constructor receives it last.
	this.spec = new ECDSA_Fp_ParameterSpec(prime, A, B, Gx, Gy, order);
	modified = true;
    }

    public ECDSAParams getParams() {
    	return this.spec;
    }

    public BigInteger getD() {
    	return this.D;
    }

    public String getAlgorithm() {
		return "ECDSA";
    }

    public String getFormat() {
		return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            if(!modified) {
                return pkinfo.getEncoded();
            } else {
                // algorithm parameters
                AlgorithmParameters params = AlgorithmParameters.getInstance("ECDSA", "Lordara");
		params.init(spec);
                pkinfo.setPrivateKeyAlgorithm(
                    new AlgorithmID("1.2.840.10045.4.1.2.1", params.getEncoded()));

                // private value
                DEREncoder curve = new DEREncoder();
                curve.encodeInteger(D);
                byte[] px = curve.toByteArray();
                pkinfo.setPrivateKey(px);

                // encoding
            
                byte[] result = pkinfo.getEncoded();
                modified = false;
                return result;
            }
        } catch (Exception ex) {
            // Any failure, such as the named provider being unavailable, is printed and becomes a
            // null result rather than an exception.
            ex.printStackTrace();
            return null;
        }
    }
}
