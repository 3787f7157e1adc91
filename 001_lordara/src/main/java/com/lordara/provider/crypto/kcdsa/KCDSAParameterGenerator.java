/*
 * Generates KCDSA domain parameters q, p = 2·J·q + 1 and g for the JCA parameter-generator
 * service. A random seed drives the HAS-160-based expander PRNG, which first yields an odd
 * candidate J. Once J is probably prime, the seed followed by a 4-byte counter yields candidate q
 * values until both q and p are probably prime. generateG then picks g of order q. Intermediate
 * values live in fields, so generatePandQ must run before generateG.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
	static BigInteger ONE = BigInteger.valueOf(1);
	static BigInteger TWO = BigInteger.valueOf(2);
	static BigInteger TEN = BigInteger.valueOf(10);
	SecureRandom random;
	int pSize;
	int qSize;
	BigInteger P, Q, G, J, JJ;
	byte[] seed;
	MessageDigest md = null;
	static final byte MASK[] = { (byte)0xff, (byte)0x7f, (byte)0x3f, (byte)0x1f, (byte)0xf, (byte)0x7, (byte)0x3, (byte)0x1 };
	int count;
	byte[] tblk = new byte[20];

	public KCDSAParameterGenerator() {
		super();
		pSize = 1024;
		qSize = 160;
		try {
			md = MessageDigest.getInstance("HAS160");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	// Fills ptxt with bitlen pseudo-random bits: HAS160(seed || counter) blocks from the end, top bits masked off.
	private void PRNG(byte[] seed, byte[] ptxt, int bitlen) throws DigestException {
		// Example: bitlen 860 (1024 − 160 − 4) gives v0 = 5 full digests, v1 = 60 leftover bits
		// and v2 = 8 bytes. The 108-byte buffer receives digests at offsets 88, 68, 48, 28 and 8,
		// then the last 8 bytes of one more digest at the front.
		int v0 = bitlen / 160;
		int v1 = bitlen % 160;
		int v2 = (v1 % 8 != 0) ? v1 / 8 + 1 : v1 / 8;

		for (int i = 0; i < v0; i++) {
			md.update(seed);
			md.update((byte)i);
			md.digest(ptxt, ptxt.length - (i + 1) * 20, 20);
		}
		md.update(seed);
		md.update((byte)v0);
		md.digest(tblk, 0, 20);
		System.arraycopy(tblk, 20 - v2, ptxt, 0, v2);

		ptxt[0] &= MASK[bitlen % 8];
	}

	protected java.security.AlgorithmParameters engineGenerateParameters() {
		try {
			md.reset();

			generatePandQ();
			generateG();

			KCDSAParameterSpec spec = new KCDSAParameterSpec(P, Q, G, J, seed, count);

			// Fields are cleared once they have been copied into the spec, so the next call starts
			// from fresh state; any exception in these steps becomes a RuntimeException.
			P = null;
			Q = null;
			G = null;
			J = null;
			seed = null;
			count = -1;

			AlgorithmParameters parms = AlgorithmParameters.getInstance("KCDSA");
			parms.init(spec);

			return parms;

		} catch (Exception e) {
			throw new RuntimeException("Failed to generate KCDSA parameters");
		}
	}

	public void generatePandQ() throws DigestException {
		if (random == null) random = new SecureRandom();
		seed = new byte[qSize / 8];
		byte[] jtmp = new byte[(pSize - qSize) / 8];
		byte[] qtmp = new byte[qSize / 8];
		byte[] ptmp = null;
		byte[] pBufTmp = new byte[seed.length + 4];
		int seedLen = seed.length;

		boolean checkAgain = true;

		while (checkAgain) {
			random.nextBytes(seed);
			PRNG(seed, jtmp, pSize - qSize - 4);
			// Setting the top bit fixes the byte length of J, and setting the last bit makes J odd
			// before the primality test.
			jtmp[0] |= 0x80;
			jtmp[jtmp.length - 1] |= 1;
			J = new BigInteger(1, jtmp);

			if (J.isProbablePrime(80)) {
				JJ = J.multiply(TWO);

				count = 0;
				System.arraycopy(seed, 0, pBufTmp, 0, seed.length);
				pBufTmp[seedLen + 0] = 0;
				pBufTmp[seedLen + 1] = 0;
				pBufTmp[seedLen + 2] = 0;
				pBufTmp[seedLen + 3] = 0;

				// The counter starts at zero and is incremented before each use, so the first q
				// uses counter 1; after 4194304 tries, the outer loop draws a new seed.
				while (++count <= 4194304) {
					// big-endian increment of the 4-byte counter after the seed
					for (int i = seedLen + 3; i >= seedLen; i--) {
						if (++pBufTmp[i] != 0) {
							break;
						}
					}

					ptmp = qtmp;
					PRNG(pBufTmp, ptmp, qSize);
					ptmp[0] |= 0x80;
					ptmp[ptmp.length - 1] |= 1;
					Q = new BigInteger(1, ptmp);

					P = JJ.multiply(Q);
					P = P.add(ONE);

					// P = 2JQ + 1 can exceed pSize bits when the top bits of J and Q are both set,
					// and such candidates are skipped.
					if (P.bitLength() > pSize) continue;

					if (Q.isProbablePrime(80) && P.isProbablePrime(80)) {
						checkAgain = false;
						break;
					}
				}
			}
		}
	}

	private BigInteger generateG() {
		BigInteger h = null;
		byte[] tmp = new byte[pSize / 8 - 1];
		while (true) {
			random.nextBytes(tmp);
			h = new BigInteger(1, tmp);
			// Since P − 1 = 2JQ, G^Q = h^(P−1) = 1 mod P, so any G other than 1 has order Q.
			G = h.modPow(JJ, P);
			if (G.compareTo(ONE) == 0) continue;
			break;
		}
		return G;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (genParamSpec instanceof KCDSAGenParameterSpec) {
			pSize = ((KCDSAGenParameterSpec)genParamSpec).getPsize();
			qSize = ((KCDSAGenParameterSpec)genParamSpec).getQsize();
			this.random = random;
		} else throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
	}

	protected void engineInit(int defaultModLength, SecureRandom random) {
		pSize = defaultModLength;
		qSize = 160;
		this.random = random;

		// Sizes that are not 1024 plus a multiple of 256 fall back to 1024: 2048 is kept, but 1500
		// becomes 1024.
		if ((pSize - 1024) % 256 != 0) pSize = 1024;
	}
}
