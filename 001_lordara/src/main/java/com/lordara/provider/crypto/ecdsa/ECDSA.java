/*
 * Implements ECDSA signing and verification as a JCA Signature engine over a curve given by
 * ECDSAParams. Message bytes go into one MessageDigest. Signing turns the digest into e, draws a
 * random k, takes r from the x coordinate of kG mod n, sets s = k^-1(d r + e) mod n, and encodes r
 * and s through ECDSASigValue. Verification decodes r and s, checks their range, computes u1 G +
 * u2 Q, and compares its x coordinate mod n with r. An init call must come before update and sign
 * or verify, because it loads the curve and key fields that the later steps read.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Each instance keeps the curve and key values from its latest init call, so one object serves
 * either signing or verification at a time.
 */
public class ECDSA extends Signature {
	private BigInteger presetGx;
	private BigInteger presetGy;
	private BigInteger presetX;
	private BigInteger presetY;
	private BigInteger presetA;
	private BigInteger presetOrder;
	private BigInteger presetPrime;
	private BigInteger presetD;
	/**
	 * Always the order minus one; the upper bound used for k, r and s.
	 */
	private BigInteger constLimit;

	/**
	 * Source of k, picked once on first signing and then kept for later signatures on this object.
	 */
	private SecureRandom signingRandom;

	/**
	 * Random passed to engineInitSign(key, random); it is read only when signingRandom is still
	 * unset.
	 */
	private SecureRandom appRandom;
	
	// data fed into the digest after every (re)initialisation
	private byte[] certData;
	
	private ECDSAParams params;
	/**
	 * Collects message bytes; the digest() call in generateE also resets it for the next message.
	 */
	private MessageDigest dataSeed;
	
	protected String hashAlgorithm;

	/**
	 * Byte length of the buffer k is drawn from, taken from the two's-complement form of order
	 * minus one; a 256-bit value with its top bit set gives 33 bytes because of the sign byte.
	 */
	private int KByteLen;

	/**
	 * The hash name is reused in the algorithm name, so "SHA-256" yields "SHA-256withECDSA"; if
	 * the digest cannot be created, the error is raised as an unchecked RuntimeException.
	 */
	public ECDSA(String hashAlg) throws NoSuchAlgorithmException {
		super(hashAlg + "withECDSA");
		
		hashAlgorithm = hashAlg;
	
		try {
			dataSeed = MessageDigest.getInstance(hashAlg);
		} catch (Exception e) {
			throw new RuntimeException(hashAlg + " is not supported");
		}
		certData = null;
	}
	
	/**
	 * Stores the private scalar d before initialize, which resets the digest, so bytes fed earlier
	 * are dropped.
	 */
	protected void engineInitSign(PrivateKey privateKey) 
			throws InvalidKeyException {
		if (!(privateKey instanceof ECDSAPrivateKey)) {
			throw new InvalidKeyException(
					"not a ECDSA private key: "+privateKey);
		}
		ECDSAPrivateKey ecdsaPrivateKey = (ECDSAPrivateKey)privateKey;
		presetD = ecdsaPrivateKey.getD();
		initialize(ecdsaPrivateKey.getParams());

	}

	protected void engineInitSign(PrivateKey privateKey,
              SecureRandom random) throws InvalidKeyException {
		engineInitSign(privateKey);
		this.appRandom = random;
	}
	
	/**
	 * Stores the public point Q; initialize then clears any pending digest input.
	 */
	protected void engineInitVerify(PublicKey publicKey) throws
	InvalidKeyException {
		if (!(publicKey instanceof ECDSAPublicKey)) {
			throw new InvalidKeyException(
					"not a ECDSA public key: "+publicKey);
		}
		ECDSAPublicKey dsaPublicKey = (ECDSAPublicKey)publicKey;
		presetX = dsaPublicKey.getX();
		presetY = dsaPublicKey.getY();
		initialize(dsaPublicKey.getParams());
	}
	
	protected void engineSetParameter(String param, Object value)
		throws InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}

	/**
	 * Swaps the curve parameters only; keys and pending digest input stay as they are.
	 */
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		if (params instanceof ECDSAParams) {
			setParams((ECDSAParams)params);
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}

	protected Object engineGetParameter(String param) throws
		InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	public Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}

	/**
	 * e is computed first because generateE consumes and resets the digest; any failure becomes a
	 * SignatureException.
	 */
	protected byte[] engineSign() throws SignatureException {

		try {
			BigInteger e = generateE();
			BigInteger[] kr = generateKnR();
			BigInteger s = generateS(kr[0], kr[1], e);
			ECDSASigValue sig = new ECDSASigValue(kr[1], s);
			return sig.getEncoded();
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * Writes the encoded signature at offset and returns the number of bytes copied.
	 */
	protected int engineSign(byte[] outbuf,
					 int offset, 
					 int len) throws SignatureException
	{
		BigInteger e = generateE();
		BigInteger[] kr = generateKnR();
		BigInteger s = generateS(kr[0], kr[1], e);

		byte[] b_r = kr[1].toByteArray();
		byte[] b_s = s.toByteArray();
		int sLen = b_r.length + b_s.length;
		
		if ( outbuf==null )
            throw new SignatureException("buffer is null");

		if ( sLen > outbuf.length - offset ) {
			throw new SignatureException("buffer length is too short");
		}

		try {
			ECDSASigValue value = new ECDSASigValue(kr[1], s);	
			byte[] sig = value.getEncoded();
			System.arraycopy(sig, 0, outbuf, offset, sig.length);
			
			return sig.length;
		} catch (Exception e1 ) {
			throw new SignatureException("error encoding signature");
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		try{dataSeed.update(b);} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected void engineUpdate(byte[] b, 
			        int off, int len) throws SignatureException {
		try{dataSeed.update(b, off, len);} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		BigInteger e = generateE();
		BigInteger r = null, s = null;
		try {
			ECDSASigValue sigValue = new ECDSASigValue(sigBytes);
			r = sigValue.getR();
			s = sigValue.getS();
		} catch (Exception ex) {
			throw new SignatureException("invalid encoding for signature");
		}
		// An r or s outside [1, n-1] makes verification return false instead of throwing.
		if ((r.compareTo(BigInteger.valueOf(1L))) < 0 
				|| (r.compareTo(constLimit)) > 0) {
			return false;
		}
		
		if ((s.compareTo(BigInteger.valueOf(1L))) < 0 
				|| (s.compareTo(constLimit)) > 0) {
			return false;
		}

		BigInteger w = s.modInverse(presetOrder);
		BigInteger u1 = e.multiply(w).mod(presetOrder);
		BigInteger u2 = r.multiply(w).mod(presetOrder);
		
		ECPoint G = null;
		ECPoint pubT = null;
		ECPoint pub = null;
		ECPoint X = null;

		// Computes X = u1 G + u2 Q with point arithmetic over the prime presetPrime and curve
		// coefficient a.
		G = new ECPoint(this.presetGx, this.presetGy);
		pubT = G.scalarMultiply(u1, this.presetPrime, this.presetA);

		pub = new ECPoint(this.presetX, this.presetY);
		X = pub.scalarMultiply(u2, this.presetPrime, this.presetA);
		
		X = pubT.add(X, presetPrime, presetA);

		// The point at infinity has no x coordinate, so it cannot match r.
		if (X.equals(ECPoint.INFINITY)) {
			return false;
		}

		if (r.equals(X.getX().mod(presetOrder))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rejection sampling: the random bytes are read as a signed integer, and any k that is below 1
	 * or above n-1 is drawn again, as is any k whose r = x(kG) mod n is zero; returns {k, r}.
	 */
	private BigInteger[] generateKnR() {
		byte[] kb = new byte[KByteLen];
		BigInteger k, r;
		ECPoint points;

		// Makes sure signingRandom is set before the loop reads it.
		getSigningRandom();
		while (true) {
			signingRandom.nextBytes(kb);
			k = new BigInteger(kb);
			if ((k.compareTo(constLimit)) > 0 
					|| (k.compareTo(BigInteger.valueOf(1L))) < 0) {
				continue;
			}
			points = new ECPoint(this.presetGx, this.presetGy).scalarMultiply(k, this.presetPrime, this.presetA);
			r = points.getX().mod(presetOrder);
			if (!r.equals(BigInteger.valueOf(0L))) {
				break;
			}
		}

		BigInteger kr[] = new BigInteger[2];
		kr[0] = k;
		kr[1] = r;

		return (BigInteger[])kr;
	}

	/**
	 * s = k^-1 (d r + e) mod n; with n=7, k=3, d=2, r=4, e=5, the inverse is 5 and d r + e is 13,
	 * so s = 65 mod 7 = 2.
	 */
	private BigInteger generateS(BigInteger k,
					BigInteger r, 
					BigInteger e) {
		BigInteger x = presetD;
		BigInteger _k = k.modInverse(presetOrder);
		BigInteger xr = x.multiply(r).add(e);
		BigInteger s = _k.multiply(xr).mod(this.presetOrder);
	
		return s;
	}

	/**
	 * Uses the caller's random if one was given, otherwise a new SecureRandom.
	 */
	private SecureRandom getSigningRandom() {
		if (this.signingRandom == null) {
			this.signingRandom = this.appRandom != null
					? this.appRandom : new SecureRandom();
		}
		return this.signingRandom;
	}

	private void reset() {
		dataSeed.reset();
	}
	
	/**
	 * Resets the digest, loads the parameters, then feeds certData when it is set, so those bytes
	 * open every message hashed after this init.
	 */
	private void initialize(ECDSAParams params) {
		dataSeed.reset();
		setParams(params);

		if (certData!=null) {
			dataSeed.update(certData);
		}
	}
	
	/**
	 * presetPrime is set only for an ECDSA_Fp_ParameterSpec and is null for any other parameter
	 * type.
	 */
	private void setParams(ECDSAParams params) {
		this.presetA = params.getA();

	    this.presetGx = params.getGx();
	    this.presetGy = params.getGy();
	    this.presetOrder = params.getOrder();
	
	    this.constLimit = this.presetOrder.subtract(BigInteger.valueOf(1L));
	    this.KByteLen = this.constLimit.toByteArray().length;

	    if (params instanceof ECDSA_Fp_ParameterSpec) {
	    	this.presetPrime = ((ECDSA_Fp_ParameterSpec)params).getPrime();
	    } else {
	    	this.presetPrime = null;
	    }
	}

	/**
	 * Reads the digest as a non-negative integer and keeps only its leftmost bits, as many as the
	 * order has: a 512-bit digest with a 256-bit order is shifted right by 256, and a shorter
	 * digest is left unchanged.
	 */
	private BigInteger generateE() {
		byte[] h = dataSeed.digest();
		BigInteger e = new BigInteger(1, h);
		int excess = h.length * 8 - presetOrder.bitLength();
		if (excess > 0) {
			e = e.shiftRight(excess);
		}
		return e;
	}
	
	
}
