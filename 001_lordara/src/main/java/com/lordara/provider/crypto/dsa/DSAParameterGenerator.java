/*
 * Generates DSA domain parameters P, Q and G for the JCA parameter-generator interface, using a
 * seed-and-offset search built on SHA-1. engineInit either stores a ready spec or sets the bit
 * length of P and the random source. engineGenerateParameters builds a spec only when none was
 * given: it loops generatePandQ until that returns true, derives G, and wraps the spec in a "DSA"
 * AlgorithmParameters.
 */
package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
  * The DSAParameterGenerator class
  */

public class DSAParameterGenerator extends AlgorithmParameterGeneratorSpi {

	/**
	 * qlen is both the bit size of Q and the width of each SHA-1 block; probab is the certainty
	 * given to isProbablePrime.
	 */
	final static int plen=1024, qlen = 160, probab=50;
	final static BigInteger ZERO = new BigInteger("0");
	final static BigInteger ONE = new BigInteger("1");

	BigInteger P,Q,G;
    DSAParameterSpec spec;
    SecureRandom random;
    int modlen=1024;
	MessageDigest sha=null;

	public DSAParameterGenerator() {
		super();
	}

	/**
	 * The digest object is made on first use and reused, since digest() resets it after each call.
	 */
	private byte[] SHA(byte[] b) {
		if(sha==null) {
			try{
				sha = MessageDigest.getInstance("SHA1");
			} catch (Exception e) {
				throw new RuntimeException("SHA1 is not supported");
			}
		}
		sha.update(b);
		return sha.digest();
	}

	/**
	 * toByteArray may prepend a zero sign byte when the top bit is set, and that byte is hashed
	 * too.
	 */
	private BigInteger SHA(BigInteger N) {
		return new BigInteger(1, SHA(N.toByteArray()));
	}

	protected AlgorithmParameters engineGenerateParameters() {
		AlgorithmParameters params;

		if(spec==null) {
			while(!generatePandQ()) ;
			G=generateG(P,Q);
			spec=new DSAParameterSpec(P,Q,G);
		}

		try {
			params = AlgorithmParameters.getInstance("DSA");
			params.init(spec);
			return params;
		} catch(Exception e) {
			 throw new RuntimeException("DSA algorithm parameter is not supported");
		}
	}

	public boolean generatePandQ() {
		if(random==null) {
  			random = new SecureRandom();
		}
		BigInteger q = null, p = null, c, seed;
		try {
			// n counts whole 160-bit blocks under the top bit and b the bits left over: for modlen
			// 1024, n = 1023/160 = 6 and b = 1023 - 960 = 63.
			int i, counter=0, offset=2, n=(modlen-1)/qlen, b=modlen-1-n*qlen;

			do {
				seed = new BigInteger(qlen,random);
				i =seed.bitLength();
				c = ONE.shiftLeft(i);
				// Q is SHA(seed) XOR SHA(seed+1 mod 2^i), then made odd and exactly qlen bits long
				// by setting bits 0 and qlen-1.
				q = SHA(seed).xor(SHA(seed.add(ONE).mod(c)));           
				q = q.setBit(0);
				q = q.setBit(qlen-1);
			} while(!q.isProbablePrime(probab));

			for( ; ;counter++, offset+=n+1) {
				// V stacks n hashes of seed+offset+i, each shifted left by i·160 bits.
				BigInteger V = SHA(seed.add(BigInteger.valueOf(offset)).mod(c));
				for(i=1; i<n; i++)
					V=V.add(SHA(seed.add(BigInteger.valueOf(offset+i)).mod(c)).shiftLeft(i*qlen));       //V = V + SHA(seed+offset+i)*2^(i*160)

				if(q.multiply(ONE.shiftLeft(1))   //2q
					.compareTo(ZERO)<0) {
					return false;
				}

				BigInteger W,X,r;
				// Hash number n, cut to b bits, fills the top of X, and setting bit modlen-1 makes
				// X exactly modlen bits long.
				W = SHA(seed.add(BigInteger.valueOf(offset+n)).mod(c)).mod(ONE.shiftLeft(b)).shiftLeft(n*qlen);
				X = V.add(W);
				X = X.setBit(modlen-1);

				// Subtracting X mod 2Q and adding one gives p ≡ 1 mod 2Q, so Q divides p-1; if p
				// loses its top bit or is not prime, offset moves on by n+1.
				r = X.mod(q.multiply(ONE.shiftLeft(1)));
				p = X.subtract(r).add(ONE);
				if(p.testBit(modlen-1) && p.isProbablePrime(probab)) {
					break;
				}
			}
		} catch (Exception e) {
		}

		if(q.multiply(ONE.shiftLeft(1)).compareTo(ZERO) < 0)
			 return false;

		P=p;
		Q=q;

		return true;
	}

    /**
     * With h = (p-1)/q, g = a^h mod p has an order dividing q; a base of p.bitLength()-1 bits
     * stays below p, and results not above 1 are redrawn.
     */
    private BigInteger generateG(BigInteger p, BigInteger q) {
       	BigInteger h = p.subtract(ONE).divide(q);
       	BigInteger g;

       	do {
       		g = new BigInteger(p.bitLength()-1, random).modPow(h,p);
       	} while(g.compareTo(ONE) != 1);
       	return g;
	}

	/**
	 * A supplied spec is kept as is, so engineGenerateParameters returns it without generating new
	 * values.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec, SecureRandom rand) throws InvalidAlgorithmParameterException {
		if(paramSpec instanceof DSAParameterSpec) {
			spec=(DSAParameterSpec) paramSpec;
		} else if(paramSpec instanceof DSAParams) {
			DSAParams tmp=(DSAParams) paramSpec;
			spec=new DSAParameterSpec(tmp.getP(),tmp.getQ(),tmp.getG());
		} else {
			throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
		}
		random = rand;
	}

	/**
	 * len sets the bit length of P; a null rand is later replaced by a new SecureRandom in
	 * generatePandQ.
	 */
	protected void engineInit(int len,SecureRandom rand) {
        modlen = len;
        random = rand;
	}
}
