/*
 * Implements the standard parameters service interface for DSA by holding the domain values p, q
 * and g and converting them between a DSAParameterSpec and a DER encoding. The engineInit methods
 * fill the three fields, either from a spec or by decoding bytes. The getter methods then read
 * those fields. Both directions of the byte form go through the inner DSAParameterData, which
 * writes and reads a SEQUENCE of three INTEGERs in the order p, q, g. Until an engineInit call
 * runs, all three fields are null.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class implements the parameter set used by DSA.
 */
public class DSAParameters extends AlgorithmParametersSpi {
    /**
     * The DSA domain values p, q and g. They are read directly by every getter, so whatever the
     * last engineInit stored is what gets encoded or returned.
     */
    protected BigInteger P;
    protected BigInteger Q;
    protected BigInteger G;

    /**
     * Returns the ASN.1 DER encoding of the algorithm parameters.
     */
    protected byte[] engineGetEncoded() throws IOException {
        try {
            // A new DSAParameterData is built on each call, so the bytes always match the current
            // fields. Any ASN.1 failure is rethrown as IOException, the checked exception this
            // method is allowed to declare.
            return (new DSAParameterData(P, Q, G)).getEncoded();
        }catch(ASN1Exception e){
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns the ASN.1 DER encoding of the algorithm parameters;
     * the format is ignored.
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    /**
     * Return a specification of the specified type (class) for the
     * underlying parameters.
     * @exception InvalidParameterSpecException Thrown when the
     * requested specification is not a DSAParameterSpec.
     */
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
                                throws InvalidParameterSpecException {
        try{
            // isAssignableFrom accepts DSAParameterSpec itself or any subclass. Asking for
            // AlgorithmParameterSpec.class fails, because the general interface is not assignable
            // to the concrete class, so that request throws.
            if(Class.forName("java.security.spec.DSAParameterSpec")
                                        .isAssignableFrom(paramSpec)){
                return (AlgorithmParameterSpec)
                            new DSAParameterSpec(P,Q,G);
            }else{
                throw new InvalidParameterSpecException("Inappropriate " +
                                "parameter Specification");
            }
        }catch(ClassNotFoundException e){
            // Class.forName declares this checked exception, so it has to be caught and mapped to
            // the exception type this method declares.
            throw new InvalidParameterSpecException(
                                    "Unsupported parameter specification: "
                                    + e.getMessage());
        }
    }

    /**
     * Initializes the parameters from a DSAParameterSpec.
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec)
                                throws InvalidParameterSpecException{
        // Only a DSAParameterSpec is accepted; any other spec leaves the current fields untouched.
        if(!(paramSpec instanceof DSAParameterSpec)) {
            throw new InvalidParameterSpecException("Inappropriate parameter "+
                                                        "specification");
        }
        P = ((DSAParameterSpec)paramSpec).getP();
        Q = ((DSAParameterSpec)paramSpec).getQ();
        G = ((DSAParameterSpec)paramSpec).getG();
    }

    /**
     * Initializes the parameters from their ASN.1 DER encoding.
     */
    protected void engineInit(byte[] params) throws IOException{
        try{
            // Decoding reads the SEQUENCE in the order p, q, g. Any failure, ASN.1 or otherwise,
            // becomes an IOException carrying the original exception's text.
            DSAParameterData algParams = new DSAParameterData(params);
            P = algParams.getP();
            Q = algParams.getQ();
            G = algParams.getG();
        }catch(Exception e){
            throw new IOException(e.toString());
        }
    }

    /**
     * Initializes the parameters from their ASN.1 DER encoding.
     */
    protected void engineInit(byte[] params, String format)
                                throws IOException{

        /* The format is not considered. */
        engineInit(params);
    }

    /**
     * Returns the values of p, q and g.
     */
    protected String engineToString(){
        // Each value is printed in decimal on its own tab-indented line.
        return "\n\tp: " + P.toString() + "\n\tq: " + Q.toString() +
                    "\n\tg: " + G.toString() + '\n';
    }

    /**
     * This is the ASN.1 form SEQUENCE { p INTEGER, q INTEGER, g INTEGER }. The modified and
     * encoded fields come from ASN1Object. Each constructor and setter records through modified
     * whether the values still match the bytes kept in encoded.
     */
    public class DSAParameterData extends ASN1Object{
        private BigInteger P = null;
        private BigInteger Q = null;
        private BigInteger G = null;

        protected DSAParameterData(){}

        protected DSAParameterData(BigInteger p, BigInteger q, BigInteger g){
            modified = true;
            P = p;
            Q = q;
            G = g;
        }

        /**
         * Decodes the bytes, then keeps a copy of them in encoded and clears modified, so the
         * object starts out matching its input.
         */
        public DSAParameterData(byte[] bytes) throws ASN1Exception{
            ASN1Decoder data = null;

            data = new DERDecoder(bytes);
            decode(data);
            encoded = (byte[])bytes.clone();
            modified = false;
        }

        public void setP(BigInteger val){
            modified = true;
            P = val;
        }
        public void setQ(BigInteger val){
            modified = true;
            Q = val;
        }
        public void setG(BigInteger val){
            modified = true;
            G = val;
        }

        public BigInteger getP(){
            return P;
        }

        public BigInteger getQ(){
            return Q;
        }

        public BigInteger getG(){
            return G;
        }

        // ASN1Object abstract method implementation(s)
        public void encode(ASN1Encoder data) throws ASN1Exception{
            // The INTEGERs must be written in the same order decode reads them. endOf uses the
            // offset returned by encodeSequence to close the SEQUENCE.
            int offSet = data.encodeSequence();
            data.encodeInteger(P);
            data.encodeInteger(Q);
            data.encodeInteger(G);
        data.endOf(offSet);
        }

        public void decode(ASN1Decoder data) throws ASN1Exception{
            int offSet = data.decodeSequence();
            P = data.decodeInteger();
            Q = data.decodeInteger();
            G = data.decodeInteger();
        data.endOf(offSet);
        }
    }
}
