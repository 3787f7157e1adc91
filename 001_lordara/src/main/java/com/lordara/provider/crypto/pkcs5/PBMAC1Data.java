/*
 * Holds PBMAC1 parameters: the key derivation and MAC scheme algorithm identifiers, plus the
 * PBKDF2 fields nested inside the key derivation parameter (salt, iteration count, optional key
 * length and PRF). Decoding reads the outer SEQUENCE of two AlgorithmIDs, then parses the key
 * derivation parameter bytes again with a separate BER decoder to extract the PBKDF2 fields.
 * Encoding works the other way round. It builds the PBKDF2 SEQUENCE with its own DER encoder,
 * stores that as the "PBKDF2" parameter, and then writes the outer SEQUENCE.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

public class PBMAC1Data extends ASN1Object
{
	
	protected AlgorithmID keyDerivationFunc;
	protected AlgorithmID messageAuthScheme;
	
	protected byte[] salt;
	protected int iterationCount;
	/**
	 * Starts at UNDEFINED so that encode leaves the optional INTEGER out, and so a decode that
	 * finds no key length leaves -1 here.
	 */
	protected int keyLength = -1;
	protected AlgorithmID prfAlgorithm;

	public static final int UNDEFINED = -1;
	
	public PBMAC1Data(byte[] encodedData) throws ASN1Exception
	{
		keyDerivationFunc = new AlgorithmID();
		messageAuthScheme = new AlgorithmID();
		prfAlgorithm = new AlgorithmID();
		BERDecoder dec = new BERDecoder(encodedData);
		decode(dec);
		modified = false;
	}
	
	/**
	 * The prf argument is not taken; encode writes HMACWithSHA1 as the PRF whatever prfAlgorithm
	 * holds. Running encode here fills keyDerivationFunc with the PBKDF2 identifier and its DER
	 * parameter.
	 */
	public PBMAC1Data(byte[] s, int ic, AlgorithmID macScheme, int kl) throws ASN1Exception
	{
		keyDerivationFunc = new AlgorithmID();
		messageAuthScheme = new AlgorithmID();
		prfAlgorithm = new AlgorithmID();
		salt = s;
		iterationCount = ic;
		messageAuthScheme = macScheme;
		keyLength = kl;
		
		DEREncoder enc = new DEREncoder();
		encode(enc);
		modified = true;
	}
	
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int tag;
		int dp = dec.decodeSequence();

		keyDerivationFunc.decode(dec);
		messageAuthScheme.decode(dec);
		// The outer SEQUENCE closes before the PBKDF2 fields are read, because those fields sit
		// inside the parameter byte array and not in this stream.
		dec.endOf(dp);
		
		// the result is not used; the parameters are always decoded as PBKDF2-params
		keyDerivationFunc.getAlgName().equals("1.2.840.113549.1.5.12");

		// now references .keyDerivationFunc.parameter
		BERDecoder berDec = new BERDecoder(keyDerivationFunc.getParameter());
		int intP = berDec.decodeSequence();
		
		// 4 = OCTET STRING, 16 = SEQUENCE
		tag = berDec.decodeChoice(new int [] { 4, 16 });
		if (tag == 4)
		{
			salt = berDec.decodeOctetString();
			iterationCount = berDec.decodeIntegerAsInt();
			// The optional keyLength INTEGER (tag 2) is decoded only when nextIsOptional does not
			// report it absent; otherwise the field keeps its current value.
			if (!berDec.nextIsOptional(2))
				keyLength = berDec.decodeIntegerAsInt();
			// When the DEFAULT PRF SEQUENCE is absent, the shared HMACWithSHA1 constant is
			// assigned rather than a decoded copy.
			if (berDec.nextIsDefault(16))
				prfAlgorithm = (AlgorithmID.HMACWithSHA1);
			else
				prfAlgorithm.decode(berDec);
			berDec.endOf(intP);
		}
		else if (tag == 16)
		{
			//we don't support OtherSource
			AlgorithmID otherSource = new AlgorithmID();
			// The salt source is decoded only to consume it before the exception is raised.
			otherSource.decode(berDec);
			throw new ASN1Exception("No salt sources implemented(PBMAC1)");
		}
		else
			throw new ASN1Exception("Failed to decode PBKDF2-params.salt");
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		DEREncoder derEnc = new DEREncoder();
		int intP = derEnc.encodeSequence();
		derEnc.encodeOctetString(salt);
		derEnc.encodeInteger(iterationCount);
		if (keyLength != UNDEFINED)
			derEnc.encodeInteger(keyLength);
		// The PRF is always written as HMACWithSHA1, so an encode after decode does not carry over
		// a decoded prfAlgorithm.
		AlgorithmID.HMACWithSHA1.encode(derEnc);
		derEnc.endOf(intP);
		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(derEnc.toByteArray());

		int myp = enc.encodeSequence();
		keyDerivationFunc.encode(enc);
		messageAuthScheme.encode(enc);
		enc.endOf(myp);
	}

	// --- get methods

	public byte[] getSalt() { return salt; }
	public int getIterationCount() { return iterationCount; }
	public int getKeyLength() { return keyLength; }
	public AlgorithmID getPRFAlgorithm() { return prfAlgorithm; }
	public AlgorithmID getmessageAuthScheme() { return messageAuthScheme; }

} // PBMAC1Data
