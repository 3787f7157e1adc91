/*
 * Represents a Diffie-Hellman private key as the secret X plus a DHParameterSpec, and reads and
 * writes it as a PKCS#8 PrivateKeyInfo. The byte constructor checks the algorithm identifier,
 * turns the embedded parameters into a spec through AlgorithmParameters, and reads X as a DER
 * INTEGER. getEncoded reverses this using the Lordara provider's DH parameters. The modified flag
 * decides whether getEncoded rebuilds the structure or returns the current PrivateKeyInfo
 * encoding.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public final class DHPrivateKeyImpl implements DHPrivateKey {
    private BigInteger X;
    private DHParameterSpec spec;
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    private boolean modified = false;
    /**
     * Caches the DHParameterSpec class, which the byte constructor loads on first use.
     */
    static Class dhParameterSpecClass;

    public DHPrivateKeyImpl() {
    }

    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g, int l)
        throws InvalidKeyException {

        this.X=x;
        spec = new DHParameterSpec(p, g, l);
	modified = true;
    }

    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g)
        throws InvalidKeyException {

        this.X=x;
        this.spec= new DHParameterSpec(p, g, 0);
	modified = true;
    }

    public DHPrivateKeyImpl(byte[] encoded) throws InvalidKeyException {
        try {
	    pkinfo = new PrivateKeyInfo(encoded);
	    // Only the identifier that the code treats as DH is accepted; any other one, like every
	    // other Exception in this block, ends as an InvalidKeyException with the cause's text.
	    if(!pkinfo.getAlgorithm().equals("1.2.840.10046.2.1")) {
	    	throw new InvalidKeyException("this algorithm is not DH");
	    }
	    AlgorithmParameters d =
			AlgorithmParameters.getInstance("DH");
	    d.init(pkinfo.getParameters());
	    spec = (DHParameterSpec) 
		d.getParameterSpec((
		    dhParameterSpecClass==null ?
		    ( dhParameterSpecClass =
			loadClass("javax.crypto.spec.DHParameterSpec")
		    ) :
		    dhParameterSpecClass ));
	    
	    X=(new DERDecoder(pkinfo.getPrivateKey()))
			.decodeInteger();
	    // The flag is set even after decoding, so the first getEncoded rebuilds the encoding from
	    // X and spec instead of returning the input bytes.
	    modified = true;
        }
        catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public DHParameterSpec getParams() {
        return spec;
    }

    public BigInteger getX() {
        return X;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
	try {
	    if(!modified) 
		return pkinfo.getEncoded();

	    AlgorithmParameters d=
			AlgorithmParameters.getInstance("DH", "Lordara");
	    d.init(spec);
	    pkinfo.setPrivateKeyAlgorithm(
			new AlgorithmID("1.2.840.10046.2.1",
					d.getEncoded()) );

	    DEREncoder enc = new DEREncoder();
	    enc.encodeInteger(X);
	    byte[] privateKey = enc.toByteArray();
	    pkinfo.setPrivateKey(privateKey);
	    byte[] tmp= pkinfo.getEncoded();
	    modified = false;
	    return tmp;
	}
	catch (Exception e) {
	    // On failure the stack trace is printed and the method returns null instead of throwing.
	    e.printStackTrace();
	}
	return null;
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
