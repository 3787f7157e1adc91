/*
 * Represents a Diffie-Hellman public key as the value Y plus a DHParameterSpec, and reads and
 * writes it as an X.509-style PublicKeyInfo. Decoding checks the algorithm identifier, rebuilds
 * the spec from the parameter bytes through AlgorithmParameters, and reads Y as a DER INTEGER from
 * the key bytes. getEncoded rebuilds the structure with the Lordara provider whenever modified is
 * set. Otherwise it returns the stored PublicKeyInfo encoding.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public final class DHPublicKeyImpl implements DHPublicKey {
    private BigInteger Y;
    private DHParameterSpec spec;
    private PublicKeyInfo kinfo;
    private boolean modified = false;
    static Class dhParameterSpecClass;

    /**
     * Leaves Y and spec null. Each constructor sets modified, so the first getEncoded builds the
     * encoding from the fields.
     */
    public DHPublicKeyImpl() {
	kinfo = new PublicKeyInfo();
	modified = true;
    }

    public DHPublicKeyImpl(BigInteger y, DHParameterSpec spec) {
	kinfo = new PublicKeyInfo();
        Y = y;
        this.spec = spec;
	modified = true;
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, int l)
        throws InvalidKeyException {

	kinfo = new PublicKeyInfo();
        Y = y;
        spec = new DHParameterSpec(p, g, l);
	modified = true;
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g)
        throws InvalidKeyException {

	kinfo = new PublicKeyInfo();
        Y = y;
        spec = new DHParameterSpec(p, g, 0);
	modified = true;
    }

    public DHPublicKeyImpl(byte[] encoded) throws InvalidKeyException {
	try {
	    kinfo = new PublicKeyInfo(encoded);
	    if(!kinfo.getAlg().equals("1.2.840.10046.2.1")) {
	    	throw new InvalidKeyException("this algorithm is not DH");
	    }
	    AlgorithmParameters d = AlgorithmParameters.getInstance("DH");
	    d.init(kinfo.getAlgParameter());
	    // The spec class is looked up once and kept in the static field. A missing class surfaces
	    // from loadClass as a NoClassDefFoundError, which propagates unwrapped because the catch
	    // takes only Exception.
	    spec = (DHParameterSpec)d.getParameterSpec(
		    (dhParameterSpecClass == null ?
		    ( dhParameterSpecClass =
			loadClass("javax.crypto.spec.DHParameterSpec")
			) : dhParameterSpecClass));

	    Y=(new DERDecoder(kinfo.getPublicKeyAsByteArray()))
			.decodeInteger();
	    modified = true;
	} catch (Exception e) {
	    throw new InvalidKeyException(e.toString());
	}
    }

    public DHParameterSpec getParams() {
        return spec;
    }

    public BigInteger getY() {
        return Y;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
	try {
	    if(!modified) 
		return kinfo.getEncoded();
	    AlgorithmParameters d = AlgorithmParameters.getInstance("DH", "Lordara");
	    d.init(spec);
	    kinfo.setAlgName("1.2.840.10046.2.1");
	    // The parameter bytes come from the Lordara provider's DH AlgorithmParameters, and the key
	    // field holds Y as a DER INTEGER.
	    kinfo.setAlgParameter(d.getEncoded());

	    DEREncoder enc = new DEREncoder();
	    enc.encodeInteger(Y);
	    byte[] publicKey = enc.toByteArray();
	    kinfo.setPublicKey(publicKey);
	    byte[] tmp= kinfo.getEncoded();
	    modified = false;
	    return tmp;
	} catch (Exception e) {
	    // On failure the stack trace is printed and null is returned, so callers must check for
	    // null.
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
