package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.util.Hex;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/*
Certificate ::= SEQUENCE
{
    tbsCertificate              TBSCertificate,
    signatureAlgorithm          AlgorithmIdentifier,
    signatureValue              BIT STRING
}

TBSCertificate ::= SEQUENCE
{
    version                 [0]  EXPLICIT Version DEFAULT v1,
    serialNumber                 CertificateSerialNumber,
    signature                    AlgorithmIdentifier,
    issuer                       Name,
    validity                     Validity,
    subject                      Name,
    subjectPublicKeyInfo         SubjectPublicKeyInfo,
    issuerUniqueID          [1]  IMPLICIT UniqueIdentifier OPTIONAL,
    -- if present, version shall be v2 or v3
    subjectUniqueID         [2]  IMPLICIT UniqueIdentifier OPTIONAL,
    -- if present, version shall be v2 or v3
    extensions              [3]  EXPLICIT Extensions OPTIONAL
    -- if present, version shall be v3
}
Version ::= INTEGER  {  v1(0), v2(1), v3(2)  }

CertificateSerialNumber ::= INTEGER

Validity ::= SEQUENCE
{
    notBefore               Time,
    notAfter                Time
}

Time ::= CHOICE
{
    utcTime                 UTCTime,
    generalTime             GeneralizedTime
}

UniqueIdentifier ::= BIT STRING

SubjectPublicKeyInfo ::= SEQUENCE
{
   algorithm            AlgorithmIdentifier,
   subjectPublicKey     BIT STRING
}

Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension

Extension ::= SEQUENCE
{
    extnID      OBJECT IDENTIFIER,
    critical    BOOLEAN DEFAULT FALSE,
    extnValue   OCTET STRING
}

*/

/**
 *  Certificate for X.509 V1/V2/V3
 */
public class X509CertImpl extends X509Certificate implements ASN1Type, X509SubjectName {
    //certificate info
    /**
     * certificate version        : INTEGER  {  v1(0), v2(1), v3(2)  }
     */
    protected int version;       // default = 1

    /**
     * certificate serial number  : INTEGER
     */
    protected BigInteger serial;

    /**
     * signature algorithm info
     */
    protected AlgorithmID sigAlg;

    /**
     * issuer info                : Name[]
     */
    protected Name issuer;

    /**
     * validity data              : Time
     */
    protected Time notBefore;

    protected Time notAfter;

    /**
     * subject info
     */
    protected Name subject;

    /**
     * publickey info
     */
    protected PublicKeyInfo keyInfo;

    /**
     * uid of issuer (Optional)   : BIT STRING
     */
    protected byte[] issuerUID;

    /**
     * uid of subject (Optional)  : BIT STRING
     */
    protected byte[] subjectUID;

    /**
     * extensions                : SEQUENCE
     */
    protected Extensions exts;

    protected AlgorithmID signatureAlg;
    /**
     * signature value
     */
    protected ASN1BitString signature;

    protected byte[] encodedTBSCert = null;

    protected boolean tbsModified = true;

    protected byte[] encoded;
    protected boolean modified;

    protected PublicKey pubKey;

    protected int basicConstraints = -2;
    protected boolean[] keyusage = null;

    /**
     *  Creates an empty instance of X509Certificate
     *  v1
     */
    public X509CertImpl() {
        version = 1;
        serial = null;
        sigAlg = new AlgorithmID();
        issuer = new Name();
        notBefore = new Time();
        notAfter = new Time();
        subject = new Name();
        keyInfo = new PublicKeyInfo();
        issuerUID = null;
        subjectUID = null;
        exts = new Extensions();
        signatureAlg = new AlgorithmID();
        signature = new ASN1BitString();
    }

    /**
     *  Creates a new instance of X509Certificate by decoding DER stream of
     *  the certificate.
     *
     *  @param in Input stream of DER encoded binary data
     *  @throws  CertificateException on parsing errors.
     */
    public X509CertImpl(InputStream in) throws CertificateException, IOException {
        this();

        //decode input stream
        try {
            decode(in);
        }
        catch (ASN1Exception ex) {
            Throwable t = ex.getCause();
            if (t instanceof IOException)
                throw (IOException) t;
            else
                throw new CertificateException("X509Certificate." + ex.toString());
        }
        catch (Exception ex) {
            throw new CertificateException("X509Certificate." + ex.toString());
        }
    }

    /**
     *  Creates an instance of X509Certificate by decoding the input DER byte
     *  array.
     *
     *  @param b Input byte array of DER encoded data
     *  @throws  CertificateException on parsing errors.
     */
    public X509CertImpl(byte[] b)
            throws CertificateException {
        this();

        //decode input stream
        try {
            decode(b);
        }
        catch (Exception ex) {
            throw new CertificateException("X509Certificate." + ex.toString());
        }
    }

    public void decode(byte[] data) throws ASN1Exception {
        decode(new DERDecoder(data));
        encoded = (byte[]) data.clone();
        modified = false;
    }

    public void decode(InputStream is) throws ASN1Exception {
        decode(new DERDecoder(is));
    }

    private void decodeTBSCert(byte[] encoded) throws ASN1Exception {
        int length;
        int v;
        BERDecoder dec = new DERDecoder(encoded);
        int elms = dec.decodeSequence();

        //parse version
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == true) {
            version = 1;        //v1
        } else {
            v = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            version = dec.decodeIntegerAsInt();
            dec.endOf(v);
            version += 1;       //to internal version representation
        }

        serial = dec.decodeInteger();

        sigAlg.decode(dec);

        issuer.decode(dec);

        //validity
        length = dec.decodeSequence();

        notBefore.decode(dec);

        notAfter.decode(dec);

        dec.endOf(length);

        subject.decode(dec);

        keyInfo.decode(dec);

        //issuer UID
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)) == true) {
            issuerUID = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            issuerUID = dec.decodeOctetString();
        }

        //subject UID
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(2)) == true) {
            subjectUID = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
            subjectUID = dec.decodeOctetString();
        }

        //extensions
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3)) == true) {
            exts.clear();
        } else {
            v = dec.decodeExplicit(ASN1Tag.makeContextTag(3));
            exts.decode(dec);
            dec.endOf(v);
        }

        dec.endOf(elms);
    }

    /**
     * when tbsModified is true, encode TBS part of certificate.
     */
    private byte[] encodeTBSCert()
            throws ASN1Exception {
        if (tbsModified == false && encodedTBSCert != null) {
            return encodedTBSCert;
        }

        DEREncoder enc = new DEREncoder();

        int seq = enc.encodeSequence();

        //determine certificate version
        if (exts.size() > 0) version = 3;
        else if (issuerUID != null || subjectUID != null)
            version = 2;
        else version = 1;

        //encode version
        if (version > 1) {
            //default is v1 (version = 1)
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeInteger(version - 1);
            enc.endOf(exp);
        }

        //serial number
        enc.encodeInteger(serial);

        //signature algorithm
        sigAlg.encode(enc);

        //Issuer
        issuer.encode(enc);

        //validity
        int val = enc.encodeSequence();
        notBefore.encode(enc);
        notAfter.encode(enc);
        enc.endOf(val);

        //subject
        subject.encode(enc);

        //subject public key info
        enc.encodeAny(keyInfo.getEncoded());

        //issuer UID
        if (issuerUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeOctetString(issuerUID, 0, issuerUID.length);
        }

        //subject UID
        if (subjectUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
            enc.encodeOctetString(subjectUID, 0, subjectUID.length);
        }
        //extensions
        if (exts.size() > 0) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
            enc.encodeAny(exts.getEncoded());
            enc.endOf(exp);
        }

        enc.endOf(seq);

        encodedTBSCert = enc.toByteArray();
        enc.finish();
        tbsModified = false;
        return encodedTBSCert;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        //write TBSCertificate
        enc.encodeAny(encodeTBSCert());

        //write signature algorithm
        sigAlg.encode(enc);
        //write signature
        enc.encodeBitString(signature);
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        boolean indefinite = dec.IndefiniteLengthAllowed();
        dec.allowIndefiniteLength(false);
        // read elements
        int seq = dec.decodeSequence();
        //read tbs elements
        encodedTBSCert = dec.decodeAnyAsByteArray();
        tbsModified = false;
        //decode tbs
        decodeTBSCert(encodedTBSCert);
        //decode signature algorithm
        signatureAlg.decode(dec);
        //decode signature
        signature = dec.decodeBitString();
        dec.endOf(seq);
        dec.allowIndefiniteLength(indefinite);
    }

    /**
     *   Returns the complete DER encoded binary data of this certificate.
     */
    public byte[] getEncoded()
            throws CertificateEncodingException {
        try {
            if (tbsModified == true || modified == true || encoded == null) {
                DEREncoder enc = new DEREncoder();

                encode(enc);
                encoded = enc.toByteArray();
                enc.finish();
                modified = false;
            }
        }
        catch (ASN1Exception ex) {
            throw new CertificateEncodingException(ex.toString());
        }
        return encoded;
    }

    /**
    * Checks whether the certificate is currently valid based on system
    * date.
    *
    * @throws CertificateExpiredException if the certificate has expired.
    * @throws CertificateNotYetValidException if the certificate is not yet valid.
    */
    public void checkValidity()
            throws CertificateExpiredException, CertificateNotYetValidException {
        checkValidity(Calendar.getInstance().getTime());
    }

    /**
    * Checks whether the certificate is valid at a specified date.
    *
    * @throws CertificateExpiredException if the certificate has expired.
    * @throws CertificateNotYetValidException if the certificate is not yet valid.
    */
    public void checkValidity(Date date)
            throws CertificateExpiredException, CertificateNotYetValidException {
        if (notBefore.getTime().after(date))
            throw new CertificateNotYetValidException();
        if (notAfter.getTime().before(date))
            throw new CertificateExpiredException();

    }

    /**
     *  @return the version of this X.509 certificate.
     */
    public int getVersion() {
        return version;
    }

    /**
     *  @return the serial number of this certficiate.
     */
    public BigInteger getSerialNumber() {
        return serial;
    }

    /**
     *  @return issuer's distinguished name as an instance of Principal.
     */
    public Principal getIssuerDN() {
        return issuer;
    }

    /**
     *  @return issuer's distinguished name as an instance of X500Principal,
     *          or null if it cannot be encoded.
     */
    public X500Principal getIssuerX500Principal() {
        try {
            return new X500Principal(issuer.getEncoded());
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     *  @return subject's distinguished name as an instance of Principal.
     */
    public Principal getSubjectDN() {
        return subject;
    }

    /**
     *  @return subject's distinguished name as an instance of X500Principal,
     *          or null if it cannot be encoded.
     */
    public X500Principal getSubjectX500Principal() {
        try {
            return new X500Principal(subject.getEncoded());
        }
        catch (Exception ex) {
            return null;
        }
    }


    /**
     *  @return start of validity date.
     */
    public Date getNotBefore() {
        return new Date(notBefore.getTime().getTime());
    }

    /**
     *  @return end of validity date.
     */
    public Date getNotAfter() {
        return new Date(notAfter.getTime().getTime());
    }

    /**
     *  @return DER encoded byte array of TBSCertificate.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        byte[] data;
        try {
            data = encodeTBSCert();
        }
        catch (ASN1Exception ex) {
            throw new CertificateEncodingException(ex.toString());
        }
        if (data == null) {
            throw new CertificateEncodingException("Unable to encode TBSCertificate");
        }
        return data;
    }

    /**
     *  @return signature field of this certificate.
     */
    public byte[] getSignature() {
        return signature.getAsByteArray();
    }


    /**
     *  @return  algorithm name of the signature algorithm.
     */
    public String getSigAlgName() {
        return sigAlg.getAlgName();
    }

    /**
     *  @return  OID of the signature algorithm.
     */
    public String getSigAlgOID() {
        return sigAlg.getAlg();
    }

    /**
     *  @return  parameters of the signature algorithm.
     */
    public byte[] getSigAlgParams() {
        return sigAlg.getParameter();
    }

    /**
     * Set the signature bits of this certificate.
     *
     * @param data raw signature bits;
     */
    public void setSignature(byte[] data) {
        signature.setByteArray(data);
        modified = true;
    }

    /**
     * Set the signature algorithm of this certificate.
     *
     * @param alg the AlgorithmID of the signature algorithm.
     */
    public void setSigAlg(AlgorithmID alg) {
        sigAlg = (AlgorithmID) alg.clone();
        signatureAlg = (AlgorithmID) alg.clone();
        tbsModified = true;
        modified = true;
    }

    // ========================================================
    //  Bit data in certificate
    // ========================================================

    /**
     *  @return always null; the issuer's unique ID is not exposed.
     */
    public boolean[] getIssuerUniqueID() {
        return null;
    }

    /**
     *  @return always null; the subject's unique ID is not exposed.
     */
    public boolean[] getSubjectUniqueID() {
        return null;
    }

    /**
     *  @return an array of boolean elements indicating key usages for this
     *          certificate, or null if the extension is absent or cannot be
     *          parsed. For instance, the first element of the array is
     *          true only if the certificate's key is used for digital
     *          signature.
     *
     *  @see KeyUsage
     */
    public boolean[] getKeyUsage() {
        // cache result if key usage exists
        if (keyusage == null) {
            try {
                byte[] ext = getExtensionValue("2.5.29.15");
                if (ext == null) {
                    keyusage = null;
                } else {
                    keyusage = new KeyUsage(ext).getBooleanArray();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                keyusage = null;
            }
        }
        return keyusage;
    }

    /**
     *  @return the maximum number of CA path after this certificate, or -1
     *          if this is not a CA certificate.
     */
    public int getBasicConstraints() {
        // cache result; -2 means not yet evaluated
        if (basicConstraints == -2) {
            try {
                byte[] ext = getExtensionValue("2.5.29.19");
                if (ext == null) {
                    basicConstraints = -1;
                } else {
                    BasicConstraints bc = new BasicConstraints(ext);
                    if (bc.isCA()) {
                        basicConstraints = bc.getPathLen();
                    } else {
                        basicConstraints = -1;
                    }
                }
            }
            catch (Exception ex) {
                basicConstraints = -1;
            }
        }
        return basicConstraints;
    }

    // ========================================================
    //  Cryptographic operations
    // ========================================================

    /**
     *  Verify signature of this certificate.
     *
     *  @param key the public key of the issuer
     */
    public void verify(PublicKey key)
            throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        verify(key, (String) null);
    }

    public void verify(PublicKey key, String provider)
            throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {

        Signature sig;
        if (provider == null) sig = Signature.getInstance(getSigAlgName());
        else sig = Signature.getInstance(getSigAlgName(), provider);

        // checks two algorithm identifier inside certificate are matched
        if (sigAlg.getAlg().equals(signatureAlg.getAlg()) == false) {
            throw new CertificateException("Unmatched signature algorithm");
        }

        sig.initVerify(key);
        sig.update(getTBSCertificate());
        if (sig.verify(getSignature()) == false) {
            throw new CertificateException("Bad Signature");
        }
    }

    /**
     *  @return the public key encoded as an instance of PublicKey.
     */
    public java.security.PublicKey getPublicKey() {
        if (pubKey == null) {
            try {
                pubKey = keyInfo.getPublicKey();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                pubKey = null;
            }
        }
        return pubKey;
    }

    /**
     * Set the public key of this certificate.
     *
     * @param key the public key
     * @throws InvalidKeyException if the key is not a valid sub type of PublicKey
     *         regarding this certification
     */
    public void setPublicKey(PublicKey key) throws InvalidKeyException {
        tbsModified = true;
        keyInfo.setPublicKey(key);
        pubKey = key;
    }

    /**
    * Set public key algorithm.
    *
    * @param alg A public key algorithm
    */
    public void setPublicKeyAlg(AlgorithmID alg) {
        tbsModified = true;
        keyInfo.setAlgorithm(alg);
    }

    public Set getCriticalExtensionOIDs() {
        return exts.getCriticalOIDs();
    }

    public byte[] getExtensionValue(ASN1OID oid) {
        return exts.getExtensionValue(oid);
    }

    public byte[] getExtensionValue(String oid) {
        return exts.getExtensionValue(oid);
    }

    /**
     * @return a set of OIDs (as String) of non critical extensions.
     */
    public Set getNonCriticalExtensionOIDs() {
        return exts.getNonCriticalOIDs();
    }

    /**
     * @return always false.
     */
    public boolean hasUnsupportedCriticalExtension() {
        return false;
    }

    /**
     * Compares this certificate for equality with the specified object.
     * @param other The object to test for equality with this object.
     * @return true if the other object is an X509Certificate with the same
     *         serial number and issuer; false otherwise.
     * @see Object
     */
    public boolean equals(Object other) {
        if (other instanceof X509Certificate == false) {
            return false;
        }
        X509Certificate that = (X509Certificate) other;
        if (serial.equals(that.getSerialNumber()) == false) {
            return false;
        }
        if (issuer.equals(that.getIssuerDN()) == false) {
            return false;
        }
        return true;
    }

    // ========================================================
    //  Methodes for Certificate Builder Interface
    // ========================================================

    /**
     *  sign this certificate using the algorithm specified in parameter.
     *
     *  @exception  CertificateException if signing is failed.
     *
     */
    public void sign(PrivateKey key, AlgorithmID alg)
            throws CertificateException, InvalidKeyException, NoSuchAlgorithmException {
        sign(key, alg, null);
    }

    public void sign(PrivateKey key, AlgorithmID alg, String provider)
            throws CertificateException, InvalidKeyException, NoSuchAlgorithmException {
        //get signature instance
        Signature sig = null;

        try {
            if (provider == null) sig = Signature.getInstance(alg.getAlgName());
            else sig = Signature.getInstance(alg.getAlgName(), provider);
        }
        catch (NoSuchProviderException ex) {
            ex.printStackTrace();
            throw new CertificateException(ex.toString());
        }
        sigAlg = (AlgorithmID) alg.clone();
        signatureAlg = (AlgorithmID) alg.clone();
        tbsModified = true;

        //sign
        try {
            sig.initSign(key);
            sig.update(getTBSCertificate());
            signature.setByteArray(sig.sign());
        }
        catch (SignatureException ex) {
            throw new CertificateException(ex.toString());
        }
        modified = true;
    }

    /**
     *  Returns Extension for specific extension OID.
     */
    public Extension getExtension(String oid) {
        return exts.getExtension(oid);
    }

    public Extensions getExtensions() {
        return exts;
    }

    /**
     *  Add an Extension to this Certificate.
     */
    public void addExtension(Extension ext) {
        tbsModified = true;
        exts.add(ext);
    }

    /**
     *  Clear all extensions in this certificate.
     */
    public void clearExtensions() {
        tbsModified = true;
        exts.clear();
    }

    /**
     *  Remove an Extension from this certificate.
     */
    public void removeExtension(String oid) {
        tbsModified = true;
        exts.remove(oid);
    }

    /**
     *  Checks if certificate is self-signed. true if subject and issuer
     *  are not NULL DNs and they are matched.
     */
    public boolean isSelfSigned() {
        if (subject == null || issuer == null) return false;
        if (subject.isNullDN() == true || issuer.isNullDN() == true)
            return false;
        return subject.equals(issuer);
    }

    /**
     *  Set serial number of this certificate.
     */
    public void setSerialNumber(BigInteger num) {
        tbsModified = true;
        serial = num;
    }

    /**
     *  Set validity period for this certificate. The arguments are used by
     *  UTC Time in default.
     */
    public void setNotBefore(Date notBefore) {
        tbsModified = true;
        this.notBefore.setTime(notBefore);
    }

    /**
     *  Set validity period for this certificate. The arguments are used by
     *  UTC Time in default.
     */
    public void setNotAfter(Date notAfter) {
        tbsModified = true;
        this.notAfter.setTime(notAfter);
    }

    /**
     * set this validity period using GeneralizedTime.  By default,
     * UTCTime is used.
     */
    public void setForceGeneralizedTime() {
        tbsModified = true;
        notBefore.setForceGeneralizedTime(true);
        notAfter.setForceGeneralizedTime(true);
    }

    /**
     *  Set issuer distinguished name of this certificate.
     */
    public void setIssuerDN(Name issuer) {
        tbsModified = true;
        this.issuer = issuer;
    }

    public void setIssuerDN(String issuer) {
        tbsModified = true;
        this.issuer = new Name(issuer);
    }

    /**
     *  Set subject distinguished name of this certificate.
     */
    public void setSubjectDN(Name subject) {
        tbsModified = true;
        this.subject = subject;
    }

    public void setSubjectDN(String subject) {
        tbsModified = true;
        this.subject = new Name(subject);
    }

    public Name getSubjectName() throws CertificateException {
        return subject;
    }

    public SubjectAltName getSubjectAltName() throws CertificateException {
        try {
            byte[] value = getExtensionValue("2.5.29.17");
            return new SubjectAltName(value);
        }
        catch (Exception ex) {
            throw new CertificateException(ex.getMessage());
        }
    }

    /**
     * Generates a string representation of this certificate.
     * @return a string representation of this certificate
     */

    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("Version : ");
        sb.append(version);
        sb.append('\n');
        sb.append("Serial Number : 0x");
        sb.append(serial.toString(16));
        sb.append('\n');
        sb.append("Signature Algorithm : ");
        sb.append(sigAlg.getAlgName());
        sb.append('\n');
        sb.append("Issuer : ");
        sb.append(issuer.toString());
        sb.append('\n');
        sb.append("Not Before : ");
        sb.append(notBefore.toString());
        sb.append('\n');
        sb.append("Not After : ");
        sb.append(notAfter.toString());
        sb.append('\n');
        sb.append("Subject : ");
        sb.append(subject.toString());
        sb.append('\n');
        sb.append("Public Key : ");
        sb.append(keyInfo.getAlgName());
        sb.append('\n');
        sb.append(Hex.prettyDump(keyInfo.getPublicKeyAsByteArray(), 48, ' ', 1));
        sb.append('\n');
        if (issuerUID != null) {
            sb.append("Issuer User Identifier : ");
            sb.append(Hex.dumpHex(issuerUID));
            sb.append('\n');
        }
        if (subjectUID != null) {
            sb.append("Subject User Identifier : ");
            sb.append(Hex.dumpHex(subjectUID));
            sb.append('\n');
        }
        if (exts.size() > 0) {
            X509ExtensionBuilder builder = new X509ExtensionBuilder();
            sb.append("X509v3 Extensions :");
            sb.append('\n');
            for (int i = 0; i < exts.size(); i++) {
                Extension ex = (Extension) exts.elementAt(i);
                Extension out = builder.build(ex);
                out.toString(sb, 1);
            }
        }
        sb.append("SignatureAlgorithm : ");
        sb.append(signatureAlg.getAlgName());
        sb.append('\n');
        sb.append("Signature : ");
        sb.append(signature.getUnusedBits());
        sb.append(" unused bits\n");
        sb.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ', 1));
        sb.append('\n');
        return new String(sb);
    }
}
