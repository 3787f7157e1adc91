/*
 * Implements a KCDSA signature engine with a hash chosen by name. Key initialisation stores X
 * and/or Y, builds the 64-byte block Z from Y and feeds it to dataSeed, so the message hash H
 * covers Z followed by the updated data. Signing draws K, hashes g^K mod p into R, mixes R with H
 * into E and computes S = X(K − E) mod q. Verifying recomputes Y^S · g^E mod p, hashes it the same
 * way and compares the result with R. After a completed sign or verify, reset feeds Z again so the
 * next message starts fresh.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.util.ArrayComparator;

import java.math.BigInteger;
import java.security.DigestException;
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

public class KCDSA extends Signature {

	private KCDSAParams params;

	final static BigInteger ZERO = BigInteger.valueOf(0);

	// discrete logarithm domain parameters
	private BigInteger presetP;

	private BigInteger presetQ;

	private BigInteger presetG;

	private BigInteger presetX; // private key

	private BigInteger presetY; // public key

	/**
	 * Accumulates Z and then the message bytes; its digest becomes H.
	 */
	private MessageDigest dataSeed;

	/**
	 * Hashes the padded big-endian bytes of g^K when signing, or of W when verifying, to give R or
	 * the value compared with R.
	 */
	private MessageDigest TMP_md;

	/**
	 * H, E_byte and R are digestLen-byte work buffers, allocated by initialize, so no sign or
	 * verify may run before an init call.
	 */
	private byte[] H;

	private byte[] E_byte;

	private byte[] R;

	/**
	 * The low 64 bytes of Y's encoding, right-aligned; the fixed prefix of every message hash.
	 */
	private byte[] Z;

	private int digestLen;

	/**
	 * Set once by getSigningRandom and reused for every K.
	 */
	private SecureRandom signingRandom;

	private SecureRandom appRandom;

	protected String hashAlgorithm;

	/**
	 * HashAlgorithm must be a MessageDigest algorithm name such as "SHA1" ,
	 * "SHA256"...
	 * 
	 * @param hashAlgorithm
	 * @throws NoSuchAlgorithmException
	 */
	public KCDSA(String hashAlgorithm) throws NoSuchAlgorithmException {
		super(hashAlgorithm + "withKCDSA");
		this.hashAlgorithm = hashAlgorithm;
		try {
			// Any failure, including an unknown name, surfaces as a RuntimeException instead of
			// the declared NoSuchAlgorithmException.
			dataSeed = MessageDigest.getInstance(hashAlgorithm);
			TMP_md = MessageDigest.getInstance(hashAlgorithm);
			digestLen = dataSeed.getDigestLength();
		} catch (Exception e) {
			throw new RuntimeException(hashAlgorithm + " is not supported");
		}
	}

	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {

		if (!(privateKey instanceof KCDSAPrivateKey))
			throw new InvalidKeyException("not a KCDSA private key: "
					+ privateKey);

		KCDSAPrivateKey key = (KCDSAPrivateKey) privateKey;
		presetX = key.getX();
		presetY = key.getY();
		initialize(key.getParams());
	}

	protected void engineInitSign(PrivateKey privateKey, SecureRandom r)
			throws InvalidKeyException {
		if (!(privateKey instanceof KCDSAPrivateKey))
			throw new InvalidKeyException("not a KCDSA private key: "
					+ privateKey);

		KCDSAPrivateKey key = (KCDSAPrivateKey) privateKey;
		presetX = key.getX();
		presetY = key.getY();
		// initialize does not read appRandom; it is read only when getSigningRandom first runs.
		appRandom = r;
		initialize(key.getParams());
	}

	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {

		if (!(publicKey instanceof KCDSAPublicKey))
			throw new InvalidKeyException("not a KCDSA public key: "
					+ publicKey);

		KCDSAPublicKey key = (KCDSAPublicKey) publicKey;
		// Only Y is needed here, and Z is built from Y, so the verifier hashes the same prefix as
		// the signer.
		presetY = key.getY();
		initialize(key.getParams());
	}

	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {

		throw new InvalidParameterException("this method is depecated.");
	}

	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		if (params instanceof KCDSAParams) {
			// Replaces only P, Q and G; a later init overwrites them with the key's parameters.
			setParams((KCDSAParams) params);
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}

	protected Object engineGetParameter(String param)
			throws InvalidParameterException {

		throw new InvalidParameterException("this method is depecated.");

	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	protected byte[] engineSign() throws SignatureException {

		byte[] sign = null;

		try {

			generateH();

			BigInteger s;
			// A zero S is rejected, so a fresh K, R and E are drawn until S is nonzero; H is
			// computed once because the message digest is consumed.
			do {
				BigInteger K = generateK();
				generateR(K);
				s = generateS(K, generateE());
			} while (s.compareTo(ZERO) == 0);

			KCDSASignedData signData = new KCDSASignedData(R, s);
			sign = signData.getEncoded();
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}

		reset();
		return sign;
	}

	protected int engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		byte[] sign = null;

		try {

			generateH();
			BigInteger s;
			do {
				BigInteger K = generateK();
				generateR(K);
				s = generateS(K, generateE());
			} while (s.compareTo(ZERO) == 0);

			KCDSASignedData signData = new KCDSASignedData(R, s);
			sign = signData.getEncoded();

			// Room is measured from offset to the end of outbuf; len is not consulted.
			if (sign.length > outbuf.length - offset)
				throw new SignatureException("Too Short Buffer");
			System.arraycopy(sign, 0, outbuf, offset, sign.length);
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}

		reset();
		return sign.length;
	}

	protected void engineUpdate(byte b) throws SignatureException {

		try {
			dataSeed.update(b);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected void engineUpdate(byte[] inbuf, int inOff, int inLen)
			throws SignatureException {

		try {
			dataSeed.update(inbuf, inOff, inLen);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] signature) throws SignatureException {

		byte[] r = null;
		BigInteger s = null;

		try {
			// get the R and S value
			KCDSASignedData signData = new KCDSASignedData(signature);
			r = signData.getR();
			s = signData.getS();

			// R must be exactly one digest long, since it is copied into the digestLen-byte R
			// buffer below.
			if (r.length != digestLen) {
				throw new SignatureException("Invalid R length");
			}

			BigInteger e, w;
			// check S
			if (!(s.compareTo(presetQ) < 0 && s.compareTo(ZERO) > 0)) {
				throw new SignatureException("Invalid S");
			}
			System.arraycopy(r, 0, R, 0, digestLen);
			generateH();
			e = generateE();
			w = generateWW(s, e);

			reset();

			return isEqual(w);

		} catch (Exception e) {
			// Every failure in the block, including the R-length and S-range checks, reaches the
			// caller with this one message.
			throw new SignatureException("invalid encoding for signature");
		}
	}

	private boolean isEqual(BigInteger w) {
		byte[] tmp = w.toByteArray();
		byte tmp1[];
		// toByteArray adds a leading zero when the top bit is set, e.g. 0x80 becomes 00 80; it is
		// dropped so only magnitude bytes are hashed.
		if (tmp[0] == 0x00 && (tmp[1] & 0x80) != 0x00) {
			tmp1 = new byte[tmp.length - 1];
			System.arraycopy(tmp, 1, tmp1, 0, tmp1.length);
			tmp = tmp1;
		}

		// Left-pads with zeros to bitLength(p)/8 bytes, e.g. 256 for a 2048-bit p, so the hash
		// matches generateR's encoding of the same value.
		int len = presetP.bitLength() / 8;
		for (int i = tmp.length; i < len; i++) {
			TMP_md.update((byte) 0x00);
		}

		TMP_md.update(tmp);

		byte[] digest2 = TMP_md.digest();

		return ArrayComparator.equals(digest2, R);

	}

	private BigInteger generateK() {
		byte[] buffer;
		// Draws bitLength(q)/8 random bytes and retries until the value is below q, giving K in
		// [0, q).
		buffer = new byte[presetQ.bitLength() / 8];
		BigInteger k;
		SecureRandom random = getSigningRandom();

		do {
			random.nextBytes(buffer);
			k = new BigInteger(1, buffer);
		} while (k.compareTo(presetQ) != -1);

		return k;
	}

	private BigInteger generateWW(BigInteger S, BigInteger E) {
		BigInteger W = (presetY.modPow(S, presetP)).multiply(presetG.modPow(E,
				presetP));
		// W = Y^S · g^E mod p; for a valid signature it equals the signer's g^K, so its hash
		// reproduces R.
		return W.mod(presetP);
	}

	private void generateR(BigInteger K) throws DigestException {
		BigInteger v = presetG.modPow(K, presetP);
		byte dig[], tmp[];

		dig = v.toByteArray();
		if (dig[0] == 0x00 && (dig[1] & 0x80) != 0x00) {
			tmp = new byte[dig.length - 1];
			System.arraycopy(dig, 1, tmp, 0, tmp.length);
			dig = tmp;
		}

		int len = presetP.bitLength() / 8;
		for (int i = dig.length; i < len; i++) {
			TMP_md.update((byte) 0x00);
		}

		TMP_md.update(dig);
		// Writes the hash straight into the R buffer, which engineSign then encodes.
		TMP_md.digest(R, 0, digestLen);
	}

	private void generateH() throws DigestException {
		// digest also resets dataSeed, so reset must feed Z again before the next message.
		dataSeed.digest(H, 0, digestLen);
	}

	private BigInteger generateE() {
		for (int i = 0; i < digestLen; i++) {
			// E is R XOR H byte by byte, read as a nonnegative number and reduced mod q.
			E_byte[i] = (byte) (R[i] ^ H[i]);
		}

		BigInteger e = new BigInteger(1, E_byte);
		return e.mod(presetQ);
	}

	private BigInteger generateS(BigInteger K, BigInteger e) {
		BigInteger S = (presetX.multiply(K.subtract(e)));
		return S.mod(presetQ);
	}

	private SecureRandom getSigningRandom() {
		// The first call fixes the source for this object's life; later values of appRandom are
		// not used.
		if (signingRandom == null) {
			if (this.appRandom != null) {
				signingRandom = this.appRandom;
			} else {
				signingRandom = new SecureRandom();
			}
		}
		return signingRandom;
	}

	private void initialize(KCDSAParams params) {
		H = new byte[digestLen];
		E_byte = new byte[digestLen];
		R = new byte[digestLen];
		Z = new byte[64];

		byte[] presetY_byte = presetY.toByteArray();

		int srcPos = 0, dstPos = 0;
		int copyLen = 0;

		// Keeps the last 64 bytes when Y's encoding is longer, e.g. 257 bytes gives srcPos 193. A
		// shorter encoding is right-aligned, e.g. 20 bytes gives dstPos 44, leaving leading zeros.
		if (presetY_byte.length > 64)
			srcPos = presetY_byte.length - 64;
		else
			dstPos = 64 - presetY_byte.length;

		if (presetY_byte.length > 64)
			copyLen = 64;
		else
			copyLen = presetY_byte.length;

		System.arraycopy(presetY_byte, srcPos, Z, dstPos, copyLen);

		// Starts the message hash with Z before any engineUpdate data arrives.
		dataSeed.reset();
		dataSeed.update(Z);
		setParams(params);
	}

	private void reset() {
		this.dataSeed.reset();
		this.dataSeed.update(this.Z);
	}

	private void setParams(KCDSAParams params) {

		presetP = params.getP();
		presetQ = params.getQ();
		presetG = params.getG();

	}

}
