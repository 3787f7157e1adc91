/*
 * Represents a DSA public key, holding y together with its domain parameters, in X.509
 * SubjectPublicKeyInfo form. The byte constructor parses a PublicKeyInfo, rejects any algorithm
 * other than DSA, decodes p, q and g through the DSA AlgorithmParameters service, and reads y from
 * the key bits as a DER INTEGER. getEncoded fills kinfo from spec and Y on the first call after
 * construction and afterwards returns kinfo's encoding.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

public final class DSAPublicKeyImpl implements DSAPublicKey{
    private BigInteger                Y;
    private DSAParameterSpec        spec;
    /**
     * Starts false, so a key made with the no-argument constructor encodes its empty
     * PublicKeyInfo. The other two constructors set it true.
     */
    private boolean                    modified = false;
    private PublicKeyInfo            kinfo;

    public DSAPublicKeyImpl(){
        kinfo = new PublicKeyInfo();

    }

    public DSAPublicKeyImpl(BigInteger y, BigInteger p,
                            BigInteger q, BigInteger g) throws InvalidKeyException{
        Y    = y;
        spec = new DSAParameterSpec(p, q, g);

        kinfo = new PublicKeyInfo();
        modified = true;
    }

    public DSAPublicKeyImpl(byte[] keys) throws InvalidKeyException{

        try{
            kinfo = new PublicKeyInfo(keys);

            // The standard DSA algorithm identifier is required; any other key type throws before
            // its parameters are read.
            if(!kinfo.getAlg().equals("1.2.840.10040.4.1")) {
                /* This is not a DSA public key. */
                throw new InvalidKeyException("this algorithm is not DSA");
            }

            AlgorithmParameters    dsap = AlgorithmParameters.getInstance("DSA");
            dsap.init(kinfo.getAlgParameter());

            spec = (DSAParameterSpec)dsap.getParameterSpec(
                                            DSAParameterSpec.class);
            // The public key bits hold y as one DER INTEGER.
            Y = new DERDecoder(kinfo.getPublicKeyAsByteArray()).decodeInteger();

            // Set so the first getEncoded rebuilds kinfo from spec and Y.
            modified = true;

        }catch(Exception e){
            throw new InvalidKeyException(e.toString());
        }
    }

    // implementation of DSAKey interface
    public DSAParams getParams(){
        return (DSAParams)spec;
    }

    // implementation of DSAPublicKey interface
    public BigInteger getY() {
        return Y;
    }

    // implementation of Key interface
    public String getAlgorithm(){
        return "DSA";
    }

    public String getFormat(){
        return "X.509";
    }

    public byte[] getEncoded(){
        try{
            if(!modified) {
                return kinfo.getEncoded();
            }

            AlgorithmParameters dsap
                    = AlgorithmParameters.getInstance("DSA", "Lordara");
            dsap.init(spec);

            // The algorithm identifier and the DER parameter bytes are stored separately in kinfo,
            // and y becomes the key bits.
            kinfo.setAlgName("1.2.840.10040.4.1");
            kinfo.setAlgParameter(dsap.getEncoded());

            DEREncoder    data = new DEREncoder();
            data.encodeInteger(Y);
            byte[] pubKey = data.toByteArray();
            kinfo.setPublicKey(pubKey);

            pubKey = kinfo.getEncoded();
            modified = false;
            return pubKey;

        }catch(Exception e){
            // On any failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }
}
