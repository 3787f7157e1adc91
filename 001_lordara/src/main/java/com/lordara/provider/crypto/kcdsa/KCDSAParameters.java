/*
 * Holds KCDSA domain parameters for the JCA AlgorithmParameters service and converts them between
 * KCDSAParameterSpec and DER bytes. The encoding is a SEQUENCE of p, q and g, optionally followed
 * by J, the seed as an OCTET STRING and the counter. The format argument of both encoded-form
 * methods is ignored.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class KCDSAParameters extends AlgorithmParametersSpi {
	protected BigInteger P, Q, G, J;
	protected byte[] seed;
	protected int count;

	protected byte[] engineGetEncoded() throws IOException {
		try {
			DEREncoder derc = new DEREncoder();
			int seq = derc.encodeSequence();
			derc.encodeInteger(P);
			derc.encodeInteger(Q);
			derc.encodeInteger(G);
			// The optional triple is written only when both J and seed are set; count on its own
			// is never encoded.
			if (J != null && seed != null) {
				derc.encodeInteger(J);
				derc.encodeOctetString(seed);
				derc.encodeInteger(count);
			}
			derc.endOf(seq);
			return derc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}

	}

	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class keySpec) throws InvalidParameterSpecException {
		try {
			// Matches KCDSAParameterSpec or a subclass of it; a failed class lookup is reported as
			// InvalidParameterSpecException.
			if (Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec").isAssignableFrom(keySpec)) {
				// The spec is returned even when J and seed are null, as they are after decoding
				// the short form.
				return new KCDSAParameterSpec(P, Q, G, J, seed, count);
			} else {
				throw new InvalidParameterSpecException("Inappropriate parameter Specification");
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException("Unsupported parameter specification: " + e.getMessage());
		}
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof KCDSAParameterSpec) {
			P = ((KCDSAParameterSpec)paramSpec).getP();
			Q = ((KCDSAParameterSpec)paramSpec).getQ();
			G = ((KCDSAParameterSpec)paramSpec).getG();
			J = ((KCDSAParameterSpec)paramSpec).getJ();
			seed = ((KCDSAParameterSpec)paramSpec).getSeed();
			count = ((KCDSAParameterSpec)paramSpec).getCount();
		} else {
			throw new InvalidParameterSpecException("Inappropriate parameter specification");
		}
	}

	protected void engineInit(byte[] params) throws IOException {
		try {
			BERDecoder berd = new DERDecoder(params);
			int seq = berd.decodeSequence();
			P = berd.decodeInteger();
			Q = berd.decodeInteger();
			G = berd.decodeInteger();
			// optional J, seed and count follow the mandatory p, q, g
			if (!berd.endOf(seq)) {
				J = berd.decodeInteger();
				seed = berd.decodeOctetString();
				count = berd.decodeIntegerAsInt();
				berd.endOf(seq);
			}
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException {
		engineInit(params);
	}

	protected String engineToString() {
		// Prints only p, q and g.
		return "\n\tp: " + P.toString() + "\n\tq: " + Q.toString() + "\n\tg: " + G.toString() + "\n";
	}
}
