/*
 * Implements a JCA AlgorithmParametersSpi for Diffie-Hellman parameters. It holds the prime P, the
 * generator G and the length l, and converts them between a DHParameterSpec and a DER encoding.
 * One of the engineInit methods must run first to fill the three fields, which the encode and spec
 * getters then read. The inner DHParameterData does the ASN.1 work: a SEQUENCE of INTEGERs in
 * which l is written only when it is nonzero.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHParameters extends AlgorithmParametersSpi {
    protected BigInteger P, G;
    /**
     * Zero stands for no length: the encoder then leaves the INTEGER out, and the decoder turns
     * its absence back into zero.
     */
    protected int l=0;

    protected byte[] engineGetEncoded() throws java.io.IOException {
	try {
	    DHParameterData data=
		new DHParameterData(P, G, l); 
	    return data.getEncoded();
	}
	catch(ASN1Exception e) {
	    throw new java.io.IOException(e.toString());
	}
    }

    /**
     * The format name is ignored, so the same DER bytes come back for any format string.
     */
    protected byte[] engineGetEncoded(String format) 
	throws java.io.IOException {
	return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
	throws InvalidParameterSpecException 
    {
	try {
	    Class spec = 
		Class.forName("javax.crypto.spec.DHParameterSpec"); 

	    // Accepts DHParameterSpec or any subclass of it, and always returns a new spec built from
	    // the current fields.
	    if(spec.isAssignableFrom(paramSpec)) {
		return new DHParameterSpec(P, G, l);
	    }
	    else throw new InvalidParameterSpecException
		("Inappropriate parameter Specification");
	}
	catch(ClassNotFoundException e) {
	    throw new InvalidParameterSpecException(
                        "Unsupported parameter specification: "
                         + e.getMessage());
	}
    }

    protected void engineInit(final AlgorithmParameterSpec paramSpec)
	throws InvalidParameterSpecException 
    {
	if(!(paramSpec instanceof DHParameterSpec))
	    throw new InvalidParameterSpecException
		("Inappropriate parameter specification");
	P=((DHParameterSpec)paramSpec).getP();
	G=((DHParameterSpec)paramSpec).getG();
	l=((DHParameterSpec)paramSpec).getL();
    }

    protected void engineInit(byte[] encodedParamSpec)
	throws java.io.IOException 
    {
	try {
	    DHParameterData data=new 
		DHParameterData(encodedParamSpec);

		P=data.getP();
		G=data.getG();
		l=data.getL();
	}
	catch(Exception e) {
		// Any decoding failure, runtime ones included, is reported as an IOException carrying the
		// cause's text.
		throw new java.io.IOException(e.toString());
	}
    }

    protected void engineInit(byte[] encodedParamSpec, String format)
	throws java.io.IOException 
    {
	engineInit(encodedParamSpec);
    }

    protected String engineToString() {
	return "\n\tp: "+P.toString()+
	    "\n\tl: "+l+
	    "\n\tg: "+G.toString()+"\n";
    }

    public class DHParameterData extends ASN1Object {
	private BigInteger P=null, G=null, L=null;

	public DHParameterData() {}

	public DHParameterData(BigInteger p, BigInteger g, int l) {
	    this.P=p; this.G=g; 
	    // Zero leaves L null so that encode omits it; for example l=0 encodes as SEQUENCE{P, G}
	    // and decodes back to L=0.
	    if(l!=0) { this.L=BigInteger.valueOf(l); }
	    modified=true;
	}

	protected DHParameterData(byte[] data) throws ASN1Exception {
	    decode(new DERDecoder(data));
	    // A copy of the input is kept as the encoded form, so later changes to the caller's array
	    // do not reach it.
	    encoded = (byte[])data.clone();
	    modified = false;
	}

	public void setP(BigInteger p) { modified=true; this.P=p; }
	public void setG(BigInteger g) { modified=true; this.G=g; }
	public void setL(BigInteger l) { modified=true; this.L=l; }
	public BigInteger getP() { return P; }
	public int getL() {	return L.intValue(); }
	public BigInteger getG() { return G; }

	public void decode(ASN1Decoder dec) throws ASN1Exception {
	    int sq=dec.decodeSequence();
	    P=dec.decodeInteger();
	    G=dec.decodeInteger();

	    // 2 is the INTEGER tag, 16 the SEQUENCE tag
	    if(dec.nextIsOptional(2)) {
		// When nextIsOptional reports that no INTEGER follows, L defaults to zero.
		L=new BigInteger("0");
	    } else {
		L=dec.decodeInteger();
	    }

	    // optional trailing values are read and ignored
	    if(!dec.nextIsOptional(2)) { 
		dec.decodeInteger();
	    }

	    // An optional nested SEQUENCE of a BIT STRING and an INTEGER is read and discarded, so the
	    // outer sequence is consumed to its end.
	    if(!dec.nextIsOptional(16)) {
		int seq=dec.decodeSequence();
		dec.decodeBitString();
		dec.decodeInteger();
		dec.endOf(seq);
	    }	
	    dec.endOf(sq);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
	    int sq=enc.encodeSequence();
	    enc.encodeInteger(P);
	    enc.encodeInteger(G);

	    if(L!=null && L.intValue()!=0)
		enc.encodeInteger(L);

	    enc.endOf(sq);
	}
    }
}
