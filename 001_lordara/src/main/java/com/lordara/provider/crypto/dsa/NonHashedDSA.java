package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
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

/**
 * This class implements the Digital Signature Algorithm
 * over input that is not hashed by this engine; the data
 * given to <i>update</i> is used directly as the hash value.
 * <p>The DSA algorithm is used in the generation of Digital
 * Signatures as defined in the U.S. Government DSS FIPS-186.
 */
public class NonHashedDSA extends Signature{
    private DSAParams		params;
    private BigInteger		presetP;
    private BigInteger		presetQ;
    private BigInteger		presetG;
    private BigInteger		presetY;
    private BigInteger		presetX;

    private SecureRandom	signingRandom;
    private SecureRandom    appRandom;
    private byte []         data = null;

    public NonHashedDSA() throws NoSuchAlgorithmException{
        super("DSA");

    }

   /**
    * Initialize this signature engine context for signing.
    * @param privateKey	A private key for this signature engine.
    * @exception InvalidKeyException If the key is not a DSA
    * private key.
    */
    protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException{

	if (!(privateKey instanceof DSAPrivateKey)) {
	    throw new InvalidKeyException("not a DSA private key: "
		+ privateKey);
	}

	DSAPrivateKey pk = (DSAPrivateKey)privateKey;
	this.presetX = pk.getX();
	this.initialize(pk.getParams());
    }

   /**
    * Initialize this signature engine context for
    * signing with an application-specified source of
    * randomness
    * @param privateKey	A private key for this signature
    * @param random	A source of random numbers
    * @exception InvalidKeyException If the key is not a DSA
    * private key.
    */
    protected void engineInitSign(PrivateKey privateKey,
			SecureRandom random) throws InvalidKeyException{

	// The key is set first, and the application random is recorded afterwards.
	engineInitSign(privateKey);
	this.appRandom = random;
    }

   /**
    * Initialize this signature engine context
    * for verification.
    * @param publicKey A public key for this signature.
    * @exception InvalidKeyException If the key is not a DSA
    * public key.
    */
    protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {

	if (!(publicKey instanceof DSAPublicKey)) {
	    throw new InvalidKeyException("not a DSA public key: "
		+ publicKey);
	}

	DSAPublicKey pk = (DSAPublicKey)publicKey;
	this.presetY = pk.getY();
	this.initialize(pk.getParams());
    }

   /**
    * This method was deprecated in JDK 1.2. Please use
    * {@linkplain #engineSetParameter(java.security.spec.AlgorithmParameterSpec)
    * engineSetParameter} instead.
    */
    protected void engineSetParameter(String param,
			Object value) throws InvalidParameterException {

        throw new InvalidParameterException("this method is depecated.");

    }

    /**
    * Sets the DSA parameters p, q and g.
    * @exception InvalidAlgorithmParameterException If the specification
    * is not a DSAParams.
    */
    protected void engineSetParameter(AlgorithmParameterSpec params)
                throws InvalidAlgorithmParameterException{
        // DSAParameterSpec passes this check because it implements DSAParams.
        if(params instanceof DSAParams){
            this.setParams((DSAParams)params);
        }else{
            throw new InvalidAlgorithmParameterException();
        }

    }

   /**
    * It is deprecated in JDK 1.2.
    * @deprecated
    */
    protected Object engineGetParameter(String param)
			throws InvalidParameterException {

        throw new InvalidParameterException("this method is depecated.");
    }

    /*
    * Cloning is not supported.
    * @exception CloneNotSupportedException
    */
    public Object clone() throws CloneNotSupportedException{
        throw new CloneNotSupportedException();
    }

   /**
    * Generate a DSA signature.
    * @return A DSA signature, encoded ASN.1 DER.
    * @exception SignatureException If <i>update</i> has not been called
    * since the last call to <i>sign</i> or <i>verify</i> on this
    * signature object.
    */
    protected byte[] engineSign() throws SignatureException{

        try{
            BigInteger h = this.generateH();
            BigInteger k = this.generateK(this.presetQ);
            BigInteger r = this.generateR(this.presetG, k, this.presetP, this.presetQ);
            BigInteger s = this.generateS(k, h, this.presetX, r, this.presetQ);
            return (new DSASignedData(r,s)).getEncoded();
        }catch(Exception e){
            // Any failure here, including a missing update or a non-invertible k, reaches the
            // caller as a SignatureException.
            throw new SignatureException(e.toString());
        }
    }

   /**
    * Generate a DSA signature into the given buffer.
    * @return The length of the DER encoded signature.
    * @exception SignatureException If the buffer is null or too short,
    * or the signature can not be encoded.
    */
    protected int engineSign(byte[] bs, int offset, int len)
                                            throws SignatureException{

        BigInteger h = this.generateH();
	BigInteger k = this.generateK(this.presetQ);
	BigInteger r = this.generateR(this.presetG, k, this.presetP, this.presetQ);
        BigInteger s = this.generateS(k, h, this.presetX, r, this.presetQ);

        if(bs == null){
            throw new SignatureException("buffer is null");
        }

        // check buffer size.
        byte[] Rbytes = r.toByteArray();
        byte[] Sbytes = s.toByteArray();
        // This is an early check on the raw r and s sizes only. The DER header adds bytes, so the
        // encoded length is checked again against len below.
        if(Rbytes.length + Sbytes.length > bs.length - offset){
            throw new SignatureException("buffer length is too short");
        }

        // encode signature
        try{
            byte[] signedData = (new DSASignedData(r,s)).getEncoded();
            if(signedData.length > len){
                throw new SignatureException("buffer length is too short");
            }
            // Only the encoded bytes are written, and the rest of the caller's buffer is left
            // untouched.
            System.arraycopy(signedData, 0, bs, offset, signedData.length);
            return signedData.length;
        }catch(SignatureException e){
            throw e;
        }catch(Exception e){
            throw new SignatureException("error encoding signature");
        }
    }

   /**
    * Single byte updates are not supported.
    * @exception SignatureException Always.
    */
    protected void engineUpdate(byte b) throws SignatureException{
        throw new SignatureException("not supported");
    }

   /**
    * Set the pre-computed hash value to sign or verify.
    * Only the input of the last update is kept.
    */
    protected void engineUpdate(byte[] b, int off, int len)
				throws SignatureException{
        // Each call replaces the earlier input rather than appending to it. The copy keeps later
        // changes to the caller's array from changing the value that is signed.
        data = new byte[len];
        System.arraycopy(b, off, data, 0, len);
    }

   /**
    * Verify a DSA signature.
    * @param signature A signature to verify.  This is a DER
    * encoded ASN.1 sequence
    * @return  <code>true</code> if the signature is valid such that it was
    * generated using the corresponding public key, or <code>false</code>
    * otherwise.
    * @exception SignatureException If the signature can not be decoded.
    */
    protected boolean engineVerify(byte[] signature) throws SignatureException{

        BigInteger r = null;
        BigInteger s = null;
        try{
            DSASignedData ds = new DSASignedData(signature);
            r = ds.getR();
            s = ds.getS();
        }catch(Exception e){
            throw new SignatureException("invalid encoding for signature");
        }

        // DSA accepts only 0 < r < q and 0 < s < q. Any other value gives false, not an exception,
        // and the bound on s keeps the modInverse below from throwing when q is prime.
        if(r == null || s == null
                || r.signum() <= 0 || r.compareTo(this.presetQ) >= 0
                || s.signum() <= 0 || s.compareTo(this.presetQ) >= 0){
            return false;
        }

        BigInteger h = this.generateH();
        BigInteger w = this.generateW(s, this.presetQ);
        BigInteger u1 = this.generateU(h, w, this.presetQ);
        BigInteger u2 = this.generateU(r, w, this.presetQ);
        BigInteger v = this.generateV(this.presetG, u1, this.presetY, u2, this.presetP, this.presetQ);

        return this.isEqual(r, v);
    }

   /**
    * Determine signature equality.
    */
    private boolean isEqual(BigInteger r, BigInteger q){
        if(q.compareTo(r) == 0) {
            return true;
        }
        return false;
    }

    /**
    * Generate K.  Range is (0, q);
    */
    private BigInteger generateK(BigInteger q){
        BigInteger value;
        // Byte length is the bit length rounded up, so a 160-bit q gives 20 bytes. Values are
        // drawn again until 1 <= value < q, so k is never zero and never reduced by mod.
        byte[] bytes = new byte[(q.bitLength() + 7) / 8];
        // Called only to set signingRandom before the loop reads the field; the return value is
        // not used.
        this.getSigningRandom();
        do{
            this.signingRandom.nextBytes(bytes);
            // Signum 1 makes the bytes an unsigned big-endian number, so a leading high bit never
            // gives a negative k.
            value = new BigInteger(1, bytes);
        }while((value.compareTo(q) != -1) || (value.compareTo(new BigInteger("0")) == 0));
        return value;
    }

    /**
    * Generate W.
    */
    private BigInteger generateW(BigInteger s, BigInteger q){
        // w = s^-1 mod q. This throws if s shares a factor with q, which the range check in
        // engineVerify rules out for prime q.
        return s.modInverse(q);
    }


    /**
    * Generate U.
    */
    private BigInteger generateU(BigInteger d1, BigInteger d2, BigInteger q){
        return(d1.multiply(d2)).mod(q);
    }

    /**
    * Generate V.
    */
    private BigInteger generateV(BigInteger g, BigInteger e, BigInteger y, BigInteger f, BigInteger p, BigInteger q){
        // v = ((g^u1 * y^u2) mod p) mod q, with u1 = h*w and u2 = r*w.
        BigInteger re =(g.modPow(e, p)).multiply(y.modPow(f, p)).mod(p);
        return re.mod(q);

    }

    /**
    * Generate R.
    */
    private BigInteger generateR(BigInteger g, BigInteger k, BigInteger p, BigInteger q){
        // r = (g^k mod p) mod q.
        return(g.modPow(k, p)).mod(q);
    }

    /**
    * Generate S.
    */
    private BigInteger generateS(BigInteger k, BigInteger e, BigInteger d, BigInteger r, BigInteger q){
        // s = k^-1 (h + x*r) mod q.
        BigInteger sum = e.add(d.multiply(r));
        BigInteger re = k.modInverse(q);
        return re.multiply(sum).mod(q);
    }

    /**
    * Generate H.
    */
    private BigInteger generateH(){
        // The whole last update is taken as an unsigned big-endian number, so {0x01, 0x00} gives
        // 256. If no update has been made since initialization, data is null and this call throws.
        return new BigInteger(1, this.data);
    }

   /**
    * Retrieves the signing source we use, if it has not
    * been obtained already. The application-specified source
    * is used if one was given; otherwise, a new one is
    * instantiated at the first signing operation.
    */
    private SecureRandom getSigningRandom(){
        // Once chosen, the source stays for the life of this object, so a random passed to a later
        // engineInitSign is not picked up.
        if(this.signingRandom != null) {
            return this.signingRandom;
        }

        if(this.appRandom != null) {
            this.signingRandom = this.appRandom;
        }else{
            this.signingRandom = new SecureRandom();
        }

        return this.signingRandom;
    }


   /**
    * This resets this signature engine to that of an uninitialized one.
    */
    private void reset(){
        this.data = null;
    }

   /**
    * This resets this signature engine to that
    * of an uninitialized one,
    * but not without using the DSAParams provided to set it up.
    * @param params DSA parameters.
    */
    private void initialize(DSAParams params){
	// Clearing data means a hash given before re-initialization is never signed or verified under
	// the new key.
	this.data = null;
	this.setParams(params);
    }

    /**
     * Sets up this instance and its representation of DSA
     * to contain and use the parameters of a DSAParams object.
     * @param params DSA parameter set.
     */
    private void setParams(DSAParams params){

	// Only p, q and g are replaced here; the key values x and y keep whatever the last
	// initialization set.
	this.presetP = params.getP();
	this.presetQ = params.getQ();
	this.presetG = params.getG();
    }
}
