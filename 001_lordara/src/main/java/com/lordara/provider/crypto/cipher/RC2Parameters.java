/*
 * Holds RC2 parameters, an effective key size in bits and an 8-byte initial vector, and converts
 * them between JCA parameter specs and an ASN.1 SEQUENCE of an optional INTEGER version followed
 * by an OCTET STRING. The engineInit overloads fill the two fields either from an RC2ParameterSpec
 * or by BER-decoding bytes through decode. engineGetEncoded writes them back through encode with
 * DER. engineGetParameterSpec returns them as an RC2ParameterSpec or a KeySizeSpec. The format
 * argument is ignored on both byte paths.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.spec.KeySizeSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

public class RC2Parameters extends AlgorithmParametersSpi
    implements ASN1Type
{
    /**
     * Initial vector; decode requires exactly 8 bytes, but engineInit from a spec stores whatever
     * getIV returns.
     */
    protected byte[]	initialVector;
    
    
    
    /**
     * Effective key size in bits; decode sets 128 when the version is absent.
     */
    protected int effectiveKeyBits;
    
    public void RC2Paramteres() {}
    
    /**
     * BER-decodes the given bytes into the two fields, propagating ASN1Exception on malformed
     * input.
     */
    public void RC2Paramteres(byte[] encoded) throws ASN1Exception
    {
	BERDecoder   decoder = new BERDecoder(encoded);
	
	decode(decoder);
    }
    
    protected byte[] engineGetEncoded()
	throws IOException
    {
	try {
	    DEREncoder   encoder = new DEREncoder();
	    encode(encoder);
	    return(encoder.toByteArray());
	} catch (ASN1Exception e) {
	    // ASN1Exception is rewrapped because the SPI signature only allows IOException.
	    throw new IOException(e.toString());
	}
    }
    
    protected byte[] engineGetEncoded(String format)
	throws IOException
    {
	// Only one encoding exists, so any format name yields the same DER bytes.
	return(engineGetEncoded());
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass)
	throws InvalidParameterSpecException
    {
	// The Class objects are looked up on first use and cached in the shared static fields.
	if(rc2ParameterSpecClass==null)
	    rc2ParameterSpecClass = classForName("javax.crypto.spec.RC2ParameterSpec");
	if(rc2ParameterSpecClass.isAssignableFrom(specClass))
	    return(new RC2ParameterSpec(effectiveKeyBits,initialVector));
	
	if(keySizeSpecClass==null)
	    keySizeSpecClass = classForName("com.lordara.provider.crypto.spec.KeySizeSpec");
	if(keySizeSpecClass.isAssignableFrom(specClass))
	    return(new KeySizeSpec(effectiveKeyBits/8));
	
	
	throw new InvalidParameterSpecException("Not a RC2ParameterSpec assignable spec");
    }
    
    protected void engineInit(AlgorithmParameterSpec spec)
	throws InvalidParameterSpecException
    {
	if (!(spec instanceof RC2ParameterSpec))
	    throw new InvalidParameterSpecException("Not a RC2ParameterSpec");
	effectiveKeyBits =	((RC2ParameterSpec)spec).getEffectiveKeyBits();
	initialVector =		((RC2ParameterSpec)spec).getIV();
    }
    
    protected void engineInit(byte[] encoded)
	throws IOException
    {
	try {
	    BERDecoder   decoder = new BERDecoder(encoded);
	    decode(decoder);
	} catch (ASN1Exception e) {
	    throw new IOException(e.toString());
	}
    }
    
    protected void engineInit(byte[] encoded, String format)
	throws IOException
    {
	engineInit(encoded);
    }
    
    protected String engineToString()
    {
	return("Lordara RC2Parameters (ASN.1 Encoding)");
    }
    
    public void decode(ASN1Decoder decoder)
	throws ASN1Exception
    {
	int seq;
	int	version;
	
	// Elements are read in order: the sequence, the optional version, the IV, then the sequence
	// end; with no version, the key size defaults to 128.
	seq = decoder.decodeSequence();
	/* 2 is the ASN.1 INTEGER tag of the optional version */
	if(!decoder.nextIsOptional(2)) {
	    version = decoder.decodeIntegerAsInt();
	    // Version codes map 160 to 40 bits, 120 to 64 and 58 to 128; a version of 256 or more is
	    // taken as the bit count itself (300 gives 300 bits), and any other value below 256 is
	    // rejected.
	    switch (version) {
	    case 160:
		effectiveKeyBits = 40;
		break;
	    case 120:
		effectiveKeyBits = 64;
		break;
	    case 58:
		effectiveKeyBits = 128;
		break;
	    default:
		if (version < 256)
		    throw new ASN1Exception("RC2 version is not recognized.");
		else
		    effectiveKeyBits = version;
	    }
	} else
	    effectiveKeyBits = 128;
	initialVector = decoder.decodeOctetString();
	if (initialVector.length != 8)
	    throw new ASN1Exception("RC2 Initial vector length: "
				    + new Integer(initialVector.length)
				    + " which should be 8");
	decoder.endOf(seq);
    }
    
    public void encode(ASN1Encoder encoder)
	throws ASN1Exception
    {
	int seq,encodedVersion;
	
	seq=encoder.encodeSequence();
	// A 128-bit size writes no version at all, which decode reads back as 128, so the round trip
	// holds.
	if (effectiveKeyBits != 128) {
	    // The inverse of the decode table: 40 writes 160 and 64 writes 120, while 256 and above
	    // are written as is; other sizes below 256, including the 0 of an uninitialised instance,
	    // throw.
	    if (effectiveKeyBits == 40)
		encodedVersion = 160;
	    else if (effectiveKeyBits == 64)
		encodedVersion = 120;
	    else if (effectiveKeyBits == 128)
		encodedVersion = 58;
	    else if (effectiveKeyBits < 256)
		throw new ASN1Exception("RC2 version is not recognized.");
	    else
		encodedVersion = effectiveKeyBits;		
	    encoder.encodeInteger(encodedVersion);
	}
	encoder.encodeOctetString(initialVector);
	encoder.endOf(seq);
    }
    
    static Class rc2ParameterSpecClass;
    static Class keySizeSpecClass;
    
    static Class classForName(String name)
    {
        try {
            return(Class.forName(name));
        } catch (ClassNotFoundException cnf) {
            // Turns the checked exception into an Error so callers need not declare it.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
