package com.lordara.provider.crypto.pkcs5;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * Implementation of the PBES2-params structure inner data.
 * Defined in PKCS#5 V2.0.<br>
 * <code>
 * PBES2-params ::= SEQUENCE {<br>
 *   keyDerivationFunc AlgorithmIdentifier ("1.2.840.113549.1.5.12") { { PBES2-KDFs } },<br>
 *   encryptionScheme AlgorithmIdentifier { { PBES2-Encs } } }
 * </code>
 */
public class PBES2Data extends ASN1Object {

	protected AlgorithmID keyDerivationFunc = new AlgorithmID();
	protected AlgorithmID encryptionScheme = new AlgorithmID();
	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength = -1;	// optional
	protected AlgorithmID prfAlgorithm = new AlgorithmID();
	
	public static final int UNDEFINED = -1;

    /**
     * Contructor of PBES2Data.
     * @param data encoded data(byte[])
     */
    public PBES2Data(byte[] data) throws ASN1Exception {
    	super();
    	this.decode(new BERDecoder(data));
    	modified = false;
    }

	/**
	 * A parameter constructor used when making a new PBES2Data.
	 * @param salt salt
	 * @param iterationCount count of iteration
	 * @param encScheme a PBES2 encryption scheme
	 * @param dkLen key length
	 * @throws ASN1Exception If there is any encoding problem.
	 * 
	 */
	public PBES2Data(	byte[] salt,
						int iterationCount,
						AlgorithmID encScheme,
						int dkLen
					) 
		throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		
		this.salt = salt;
		this.iterationCount = iterationCount;
		encryptionScheme = encScheme;
		keyLength = dkLen;

		this.encode(enc);
		modified = true;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seqID = dec.decodeSequence();
		keyDerivationFunc.decode(dec);
		encryptionScheme.decode(dec);
		dec.endOf(seqID);	

		// the algorithm is not checked; the parameters are always read as PBKDF2-params
		keyDerivationFunc.getAlgName().equals("1.2.840.113549.1.5.12");
		BERDecoder pDec = new BERDecoder(keyDerivationFunc.getParameter()); 
		seqID = pDec.decodeSequence();

		// salt choice: OCTET STRING(4) or AlgorithmIdentifier SEQUENCE(16)
		int choice = pDec.decodeChoice(new int[] { 4, 16 } );

		if(choice == 4) {
		    salt = pDec.decodeOctetString();	

		    iterationCount = pDec.decodeIntegerAsInt();

		    // INTEGER(2)
		    if(!pDec.nextIsOptional(2))
		    	keyLength = pDec.decodeIntegerAsInt(); // optional

		    // PRF is optional and the default for PRF is hmacWithSHA1
		    if(pDec.nextIsDefault(16)) {
		    	prfAlgorithm = AlgorithmID.HMACWithSHA1;
		    }
			else {
			    prfAlgorithm.decode(pDec); // optional
			}
			pDec.endOf(seqID);
		}			
		else if (choice == 16) {
			AlgorithmID algorithm = new AlgorithmID();
			algorithm.decode(pDec);

			throw new ASN1Exception("No salt sources implemented(PBES2)");
		}
		else {
		    // decode error.
		    throw new ASN1Exception("Failed to decode PBKDF2-params.salt");
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		DEREncoder pEnc = new DEREncoder();

		int seqID = pEnc.encodeSequence();	
		pEnc.encodeOctetString(salt);
		pEnc.encodeInteger(iterationCount);
		if(keyLength != UNDEFINED) {
		    pEnc.encodeInteger(keyLength);
		}
		AlgorithmID.HMACWithSHA1.encode(pEnc);
		pEnc.endOf(seqID);

		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(pEnc.toByteArray());

		seqID = enc.encodeSequence();
		keyDerivationFunc.encode(enc);
		encryptionScheme.encode(enc);
		enc.endOf(seqID);
	}

	/**
	 * @return returns the salt
	 */
	public byte[] getSalt() {
		return salt;
	}

	/**
	 * @return returns the iterationCount.
	 */
	public int getIterationCount() {
		return iterationCount;
	}

	/**
	 * @return returns the keyLength.
	 */
	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * @return returns the prfAlgorithm.
	 */
	public AlgorithmID getPRFAlgorithm() {
		return prfAlgorithm;
	}

	/**
	 * @return returns the encryptionScheme.
	 */
	public AlgorithmID getEncryptionScheme() {
		return encryptionScheme;
	}

}
