/*
 * Implements a DSA signature engine on the JCA Signature class: bytes fed through update go into a
 * MessageDigest named by the constructor argument, and that digest becomes H in the DSA signing
 * and verifying equations. Initializing for signing stores the private X and the domain values P,
 * Q and G, while initializing for verifying stores Y and the same domain values; both restart the
 * digest. engineSign draws a random K in (0, Q), computes R and S and returns them encoded through
 * DSASignedData. engineVerify decodes R and S, checks their range against Q and recomputes V. An
 * init call must come before signing or verifying, since the preset fields start out null.
 */
package com.lordara.provider.crypto.dsa;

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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class DSA extends Signature {
	private byte[] certData;
	private SecureRandom appRandom;
	/**
	 * Chosen once, on the first signature, by getSigningRandom and then reused, so an appRandom
	 * passed to a later initSign does not replace it.
	 */
	private SecureRandom signingRandom;

    /* MD 알고리즘 이름 */
	protected String hashAlgorithm;
    
    /* MD 객체 */
	private MessageDigest dataSeed;

    // DSA parameters
	private DSAParams params;

	/* DSA Keypair seting값 */
    private BigInteger presetP, presetQ, presetG;
	private BigInteger presetY, presetX;

	/**
	 * The Signature name is the hash name with "withDSA" appended, e.g. "SHA1" gives
	 * "SHA1withDSA"; a hash name MessageDigest cannot resolve surfaces as a RuntimeException.
	 */
	public DSA(String signAlgorithm) throws NoSuchAlgorithmException {
		super(signAlgorithm + "withDSA");

        this.hashAlgorithm = signAlgorithm;

        try {
            dataSeed  = MessageDigest.getInstance(hashAlgorithm);
        } catch (Exception e) {
            throw new RuntimeException(signAlgorithm + " is not supported");
        }
        certData = null;
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (privateKey instanceof DSAPrivateKey) {
			DSAPrivateKey dsaKey = (DSAPrivateKey) privateKey;

			presetX = dsaKey.getX();
			initialize(dsaKey.getParams());
		} else {
			throw new InvalidKeyException("not a DSA private key: " + privateKey);
   		}
	}
	
	/**
	 * The key is set up first, then the caller's random is stored; it is used only if no signing
	 * random has been picked yet.
	 */
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
		engineInitSign(privateKey);
		appRandom = random;
	}
	
	protected void engineInitVerify(PublicKey publicKey)  throws InvalidKeyException {
   		if (publicKey instanceof DSAPublicKey) {
   			DSAPublicKey dsaKey = (DSAPublicKey)publicKey;

   			presetY = dsaKey.getY();
   			initialize(dsaKey.getParams());
		} else {
    		throw new InvalidKeyException("not a DSA public key: " + publicKey);
   		}
	}

	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    	throw new InvalidParameterException("this method is depecated.");
	}

	protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
   		// Only P, Q and G are taken from the spec; X and Y stay as the keys set them.
   		if (params instanceof DSAParams) {
   			setParams((DSAParams)params);
   		} else {
   			throw new InvalidAlgorithmParameterException();
   		}

  	}

	protected Object engineGetParameter(String param) throws InvalidParameterException {
   		 throw new InvalidParameterException("this method is depecated.");
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/* Signing Function
	 */
	protected byte[] engineSign() throws SignatureException {
    	BigInteger H, K, R, S;

		// H is computed first because digest() finalizes the hashed message and resets the
		// MessageDigest for the next one.
		try {
			H = generateH();
			K = generateK(presetQ);
			R = generateR(presetG, K, presetP, presetQ);
			S = generateS(K, H, presetX, R, presetQ);

			DSASignedData sig = new DSASignedData(R, S);
			return sig.getEncoded();
		} catch (Exception e) {
			// Any failure, encoding included, is rethrown as a SignatureException carrying the
			// cause's text.
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * Same computation as the no-argument form, but the encoded bytes are copied into buf starting
	 * at offset, and the count written is returned.
	 */
	protected int engineSign(byte[] buf, int offset, int len) throws SignatureException {
		byte[] DERtype = null;
		BigInteger H, K, R, S;

		H = generateH();
		K = generateK(presetQ);
		R = generateR(presetG, K, presetP, presetQ);
		S = generateS(K, H, presetX, R, presetQ);
		
		byte[] bR = R.toByteArray();
		byte[] bS = S.toByteArray();
		
		if(buf==null) throw new SignatureException("buffer is null");
		if((bR.length+bS.length)>buf.length-offset)
			throw new SignatureException("buffer length is too short");

		try{
			DSASignedData sig = new DSASignedData(R, S);
			DERtype = sig.getEncoded();			
			System.arraycopy(DERtype, 0, buf, offset, DERtype.length);
			return DERtype.length;
		}catch(Exception e){
			throw new SignatureException("error encoding signature");
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		try {
			dataSeed.update(b);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		try {
			dataSeed.update(b, off, len);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] sig) throws SignatureException {
		BigInteger H, W, V, U1, U2;
		BigInteger R = null, S = null;		

		try {
			DSASignedData signedData = new DSASignedData(sig);

			R = signedData.getR();
			S = signedData.getS();
		} catch (Exception e) {
			throw new SignatureException("invalid encoding for signature");
		}

		// R and S must lie in 1..Q-1; checking before any arithmetic also keeps S from being zero,
		// which has no inverse mod Q. reset() clears the digest so the next message starts clean.
		if (R == null || S == null
				|| R.signum() <= 0 || R.compareTo(presetQ) >= 0
				|| S.signum() <= 0 || S.compareTo(presetQ) >= 0) {
			reset();
			return false;
		}

		// The digest is read only after the range check passes; on the early return it is cleared
		// by reset() instead.
		H = generateH();
		W = generateW(S, presetQ);
		U1 = generateU(H, W, presetQ);
		U2 = generateU(R, W, presetQ);
		// With W = S^-1 mod Q, V = (G^(H·W) · Y^(R·W) mod P) mod Q, which equals R for a signature
		// made with the matching X.
		V = generateV(presetG, U1, presetY, U2, presetP, presetQ);

		if(isEqual(R, V))
			return true;
		else
			return false;
	}

	private boolean isEqual(BigInteger R, BigInteger V) {
		if(V.compareTo(R)==0)
			return true;
		else
			return false;
	}

	/**
	 * Draws as many random bytes as Q needs, rounded up (a 160-bit Q gives 20 bytes), and redraws
	 * until 0 < K < Q.
	 */
	private BigInteger generateK(BigInteger Q) {
		BigInteger K;
		byte[] bK=new byte[(Q.bitLength()+7)/8];
		SecureRandom random=null;

		random = getSigningRandom();
		do{
			random.nextBytes(bK);
			K = new BigInteger(1, bK);
			// to check if 0<K<Q
		}while(K.compareTo(Q)!=-1||K.compareTo(new BigInteger("0"))==0);

		return K;
	}


	/* W = inv(S) mod Q
	 */
	private BigInteger generateW(BigInteger S, BigInteger Q) {
		return S.modInverse(Q);
	}

	/* U = H * W mod Q
	 */
	private BigInteger generateU(BigInteger H, BigInteger W, BigInteger Q) {
		return H.multiply(W).mod(Q);
	}
	

	/* V = ((G^U1*Y^U2) mod P) mod Q
	 */
	private BigInteger generateV(BigInteger G, BigInteger U1, BigInteger Y, BigInteger U2, BigInteger P, BigInteger Q) {
		return G.modPow(U1, P).multiply(Y.modPow(U2, P)).mod(P).mod(Q);
	}

	/* R = (G^K mod P) mod Q
	 */
	private BigInteger generateR(BigInteger G, BigInteger K, BigInteger P, BigInteger Q) {
		return G.modPow(K,P).mod(Q);
	}

	/* S = inv(K) * (H + R*X) mod Q
	 */
	private BigInteger generateS(BigInteger K, BigInteger H, BigInteger X, BigInteger R, BigInteger Q) {
		BigInteger RX, H_RX;

		RX = X.multiply(R);
		H_RX = H.add(RX);

		// X·R and H are added at full size and reduced only once at the end; BigInteger keeps
		// every bit, so the result equals the formula above mod Q.
		return K.modInverse(Q).multiply(H_RX).mod(Q);
	}

	/* H = digest of the signed data
	 */
	private BigInteger generateH() {
		// Signum 1 makes the digest a non-negative number even when its top bit is set.
		return new BigInteger(1, dataSeed.digest());
	}

	/**
	 * appRandom is used if one was given at init; otherwise a new SecureRandom is made.
	 */
	private SecureRandom getSigningRandom(){
		if (this.signingRandom == null)	{
          if (appRandom != null)	{
              signingRandom = appRandom;
          } else {
        	  signingRandom = new SecureRandom();
          }
     	}
     	return signingRandom;
	}

	private void reset() {
		dataSeed.reset();
	}

	/**
	 * The reset discards any data fed before init, so each init starts a fresh message.
	 */
	private void initialize(DSAParams params) {
		dataSeed.reset();
		this.setParams(params);
		if (this.certData != null)
			this.dataSeed.update(this.certData);
	}

   private void setParams(DSAParams params) {
		presetP = params.getP();
		presetQ = params.getQ();
		presetG = params.getG();
   }
}
