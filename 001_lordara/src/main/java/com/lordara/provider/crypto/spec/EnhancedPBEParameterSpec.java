package com.lordara.provider.crypto.spec;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.security.InvalidParameterException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class specifies a set of parameters that are used
 * to generate a derived key for password-based encryption.<br>
 * Since the ASN.1 syntax of PBE parameters is as follows:<br>
 * PBEParameter ::= SEQUENCE {
 *          salt OCTET STRING (SIZE(8)),
 *          iterationCount INTEGER
 * }<br>
 * In PBE, there is no important difference between
 * {@link java.security.spec.AlgorithmParameterSpec}
 * and {@link javax.crypto.spec.PBEParameterSpec},
 * {@link com.lordara.provider.crypto.spec.EnhancedPBEParameterSpec}'s only
 * role is to encode and decode parameters of PBE in a standard way.<br>
 * So it has an usual set of getter methods and two more methods including
 * a constructor from its encoded form.
 * @see javax.crypto.spec.PBEParameterSpec
 */
public class EnhancedPBEParameterSpec extends PBEParameterSpec implements ASN1Type {
	/** the salt required by the PBE scheme. */
	protected byte[] salt;

	/**
	 * the number of iterations required by the
	 * PBE scheme mentioned above.
	 */
	protected int iterationCount;

	/**
	 * Construct this object from its encoded bytes.
	 *
	 */
	public EnhancedPBEParameterSpec(byte[] encoded) throws InvalidParameterException {
		super(new byte[0], 0);
		try {
			decode(new DERDecoder(encoded));
		} catch (ASN1Exception e) {
			throw new InvalidParameterException("Invalid PBE parameter");
		}
	}

	/**
	 * Constructs a parameter from the salt and iteration
	 * count that are required by password-based encryption.
	 *
	 * @param salt the salt, which shall be 8 bytes long as above
	 * @param iterationCount the iteration count
	 */
	public EnhancedPBEParameterSpec(byte[] salt, int iterationCount) {
		super(new byte[0], 0);
		this.salt = ((byte[]) salt.clone());
		this.iterationCount = iterationCount;
	}

	/**
	 * Returns the salt.
	 */
	public byte[] getSalt() {
		return (byte[]) salt.clone();
	}

	/**
	 * Returns the iteration count.
	 */
	public int getIterationCount() {
		return iterationCount;
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int sequenceLen = decoder.decodeSequence();
		salt = decoder.decodeOctetString();
		iterationCount = decoder.decodeIntegerAsInt();
		decoder.endOf(sequenceLen);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int sequenceLen = encoder.encodeSequence();
		encoder.encodeOctetString(salt);
		encoder.encodeInteger(iterationCount);
		encoder.endOf(sequenceLen);
	}

	public byte[] getEncoded() {
		byte[] encoded = null;
		try {
			DEREncoder encoder = new DEREncoder();
			encode(encoder);
			encoded = encoder.toByteArray();
		} catch (ASN1Exception e) {
			// encoding failed; null is returned
		}
		return encoded;
	}
}
