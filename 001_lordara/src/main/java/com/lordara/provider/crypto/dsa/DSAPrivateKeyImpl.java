/*
 * Represents a DSA private key, holding x together with its domain parameters, in PKCS#8 form.
 * Built from bytes, it parses a PrivateKeyInfo, checks for the DSA algorithm identifier, decodes
 * p, q and g through the DSA AlgorithmParameters service, and reads x as a DER INTEGER. getEncoded
 * rebuilds the PrivateKeyInfo from spec and X once and afterwards returns the structure it built.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

public final class DSAPrivateKeyImpl implements DSAPrivateKey{
    private BigInteger                X;
    private DSAParameterSpec        spec;
    /**
     * Starts empty so getEncoded can fill it in. It is replaced by the parsed structure when the
     * key is built from bytes.
     */
    private PrivateKeyInfo            pkinfo = new PrivateKeyInfo();
    /**
     * While true, getEncoded rebuilds the PKCS#8 structure. No method sets it back to true after a
     * successful encoding, so later calls reuse the stored structure.
     */
    private boolean                    modified = true;

    public DSAPrivateKeyImpl(){}

    public DSAPrivateKeyImpl(BigInteger x, BigInteger p,
                            BigInteger q, BigInteger g) throws InvalidKeyException{
        X    = x;
        spec = new DSAParameterSpec(p, q, g);

        modified = true;
    }

    public DSAPrivateKeyImpl(byte[] keys) throws InvalidKeyException{

        try{
            pkinfo = new PrivateKeyInfo(keys);

            // This OID is the standard DSA algorithm identifier. Any other key type is rejected
            // before its parameters are parsed.
            if(!pkinfo.getAlgorithm().equals("1.2.840.10040.4.1")) {
                /* This is not a DSA private key. */
                throw new InvalidKeyException("this algorithm is not DSA");
            }

            // Takes the preferred DSA parameters provider, whereas getEncoded asks for a named
            // provider.
            AlgorithmParameters    dsap = AlgorithmParameters.getInstance("DSA");
            dsap.init(pkinfo.getParameters());
            spec = (DSAParameterSpec)dsap.getParameterSpec(
                                        DSAParameterSpec.class);
            // The private key octets hold x as a single DER INTEGER.
            X = new DERDecoder(pkinfo.getPrivateKey()).decodeInteger();

            // Marked as modified, so the first getEncoded rebuilds the encoding from spec and X
            // rather than handing back the parsed input.
            modified = true;


        }catch(Exception e){
            throw new InvalidKeyException(e.toString());
        }
    }

    // implementation of DSAKey interface
    public DSAParams getParams(){
        return (DSAParams)spec;
    }

    // implementation of DSAPrivateKey interface
    public BigInteger getX() {
        return X;
    }

    // implementation of Key interface
    public String getAlgorithm(){
        return "DSA";
    }

    public String getFormat(){
        return "PKCS#8";
    }

    public byte[] getEncoded(){
        try{

            if(!modified) {
                return pkinfo.getEncoded();
            }

            AlgorithmParameters dsap
                    = AlgorithmParameters.getInstance("DSA", "Lordara");
            dsap.init(spec);
            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10040.4.1",
                                                    dsap.getEncoded()));

            DEREncoder    data = new DEREncoder();
            data.encodeInteger(X);
            byte[] priKey = data.toByteArray();
            pkinfo.setPrivateKey(priKey);

            priKey = pkinfo.getEncoded();
            modified = false;
            return priKey;

        }catch(Exception e){
            // On any failure the stack trace is printed and the method falls through to return
            // null.
            e.printStackTrace();
        }

        return null;
    }
}
