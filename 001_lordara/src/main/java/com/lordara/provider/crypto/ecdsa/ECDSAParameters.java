/*
 * Stores the parameters of an ECDSA curve over a prime field as an ECDSA_Fp_ParameterSpec. The
 * spec is set either directly or by decoding DER ECParameters, and it is written back in the same
 * layout. Coefficients a and b are written as unsigned octet strings as long as p, and the base
 * point goes through ECPoint's encoding against p. The optional seed is skipped on input and never
 * written, and both format overloads ignore their format argument.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The curve parameters of ECDSA over a prime field, DER encoded as X9.62 ECParameters:
 * <pre>
 * ECParameters ::= SEQUENCE {
 *   version  INTEGER,
 *   fieldID  SEQUENCE { prime-field OBJECT IDENTIFIER, p INTEGER },
 *   curve    SEQUENCE { a OCTET STRING, b OCTET STRING, seed BIT STRING OPTIONAL },
 *   base     OCTET STRING,
 *   order    INTEGER,
 *   cofactor INTEGER OPTIONAL }
 * </pre>
 * The seed is not encoded.
 */
public class ECDSAParameters extends AlgorithmParametersSpi {
	private static final String PRIME_FIELD = "1.2.840.10045.1.1";

	protected ECDSA_Fp_ParameterSpec spec;

	protected byte[] engineGetEncoded() throws IOException {
		try {
			BigInteger p = spec.getPrime();
			DEREncoder enc = new DEREncoder();
			int seq = enc.encodeSequence();
			enc.encodeInteger(spec.getVersion());
			int field = enc.encodeSequence();
			enc.encodeObjectIdentifier(PRIME_FIELD);
			enc.encodeInteger(p);
			enc.endOf(field);
			int curve = enc.encodeSequence();
			enc.encodeOctetString(toFieldElement(spec.getA(), p));
			enc.encodeOctetString(toFieldElement(spec.getB(), p));
			enc.endOf(curve);
			enc.encodeOctetString(new ECPoint(spec.getGx(), spec.getGy()).toByteArray(p));
			enc.encodeInteger(spec.getOrder());
			if (spec.getCofactor() != null)
				enc.encodeInteger(spec.getCofactor());
			enc.endOf(seq);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	// unsigned, as long as the prime
	private static byte[] toFieldElement(BigInteger v, BigInteger p) {
		// toByteArray uses two's complement, so it may add a leading zero byte or be shorter than
		// p. Only the low n bytes are copied, right-aligned. With a 256-bit p, fe is 32 bytes: a
		// 33-byte array with a sign byte loses that byte, and the value 3 becomes 31 zero bytes
		// followed by 3.
		byte[] b = v.toByteArray();
		byte[] fe = new byte[(p.bitLength() + 7) / 8];
		int n = Math.min(b.length, fe.length);
		System.arraycopy(b, b.length - n, fe, fe.length - n, n);
		return fe;
	}

	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec.isAssignableFrom(ECDSA_Fp_ParameterSpec.class))
			return spec;
		throw new InvalidParameterSpecException("Inappropriate parameter Specification");
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof ECDSA_Fp_ParameterSpec))
			throw new InvalidParameterSpecException("Inappropriate parameter specification");
		spec = (ECDSA_Fp_ParameterSpec)paramSpec;
	}

	protected void engineInit(byte[] params) throws IOException {
		try {
			DERDecoder dec = new DERDecoder(params);
			int seq = dec.decodeSequence();
			int version = dec.decodeIntegerAsInt();
			int field = dec.decodeSequence();
			// Only prime-field curves are accepted; any other field type fails with IOException.
			if (!dec.decodeObjectIdentifier().get().equals(PRIME_FIELD))
				throw new IOException("not a prime field curve");
			BigInteger p = dec.decodeInteger();
			dec.endOf(field);
			int curve = dec.decodeSequence();
			// The octet strings are read as unsigned magnitudes, matching what toFieldElement
			// writes.
			BigInteger a = new BigInteger(1, dec.decodeOctetString());
			BigInteger b = new BigInteger(1, dec.decodeOctetString());
			// Anything left in the curve sequence after b is taken as the seed and skipped, and
			// the spec is built with a null seed.
			if (!dec.endOf(curve)) {
				dec.skipNextTag();
				dec.endOf(curve);
			}
			ECPoint g = new ECPoint(dec.decodeOctetString());
			BigInteger order = dec.decodeInteger();
			// endOf reporting the end here means there is no cofactor; it stays null and is then
			// omitted on re-encoding.
			BigInteger cofactor = dec.endOf(seq) ? null : dec.decodeInteger();
			if (cofactor != null)
				dec.endOf(seq);
			spec = new ECDSA_Fp_ParameterSpec(p, version, a, b, null, g.getX(), g.getY(), order, cofactor);
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException {
		engineInit(params);
	}

	protected String engineToString() {
		return "\n\tprime: " + spec.getPrime() + "\n\ta: " + spec.getA() + "\n\tb: " + spec.getB()
			+ "\n\tG: " + new ECPoint(spec.getGx(), spec.getGy()) + "\n\torder: " + spec.getOrder() + "\n";
	}
}
