/*
 * Holds one key store entry of one of three kinds and converts it to and from its DER form. The
 * type field, set by each public constructor through the private one, decides which of privateKey,
 * cert and secretKey carries the content; the other two stay null. encode writes type, alias,
 * creation date, the content and, when present, the extensions inside one SEQUENCE, and decode
 * reads them back in the same order, so the two methods must change together. The getters that
 * need a password pass it on to the entry object that holds the key.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * One entry of a TBMKeyStore: a private key with its certificate chain,
 * a trusted certificate or a secret key, with its alias, creation date and extensions.
 * <pre>
 * KeyStoreEntry ::= SEQUENCE {
 *   type          INTEGER,          -- 0 private key, 1 certificate, 2 secret key
 *   alias         UTF8String,
 *   creationDate  GeneralizedTime,
 *   entry         PublicKeyEntry | Certificate | SecretKeyEntry,
 *   extensions    [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class KeyStoreEntry implements ASN1Type {

	/**
	 * These values are written as the first INTEGER. decode rejects any other value, while encode
	 * sends every type other than 0 and 1 down the secret key branch.
	 */
	public static final int PRIVATE_KEY = 0;
	public static final int CERTIFICATE = 1;
	public static final int SECRET_KEY = 2;

	private int type;
	private String alias;
	private Date creationDate;
	/**
	 * Set only for PRIVATE_KEY entries; getPrivateKey and getCertChain rely on it being null
	 * otherwise.
	 */
	private PublicKeyEntry privateKey;
	private Certificate cert;
	private SecretKeyEntry secretKey;
	private Extensions exts;

	public KeyStoreEntry() {
	}

	/**
	 * Shared by the public constructors; it stamps the current time, which decode later replaces
	 * with the stored date.
	 */
	private KeyStoreEntry(int type, String alias, Extensions exts) {
		this.type = type;
		this.alias = alias;
		this.exts = exts;
		this.creationDate = new Date();
	}

	/**
	 * Hands the plain key, the chain, encAlg and the password to PublicKeyEntry, whose failures
	 * come out as EnhancedKeyStoreException.
	 */
	public KeyStoreEntry(PrivateKey key, Certificate[] certChain, AlgorithmID encAlg, char[] password,
			String alias, Extensions exts) throws EnhancedKeyStoreException {
		this(PRIVATE_KEY, alias, exts);
		privateKey = new PublicKeyEntry(key, certChain, encAlg, password);
	}

	public KeyStoreEntry(EncryptedPrivateKeyInfo encKey, Certificate[] certChain, String alias, Extensions exts) {
		this(PRIVATE_KEY, alias, exts);
		privateKey = new PublicKeyEntry(encKey, certChain);
	}

	public KeyStoreEntry(Certificate cert, String alias, Extensions exts) {
		this(CERTIFICATE, alias, exts);
		this.cert = cert;
	}

	public KeyStoreEntry(SecretKey sKey, byte[] keyID, AlgorithmID encAlg, char[] password, String alias,
			Extensions exts) throws EnhancedKeyStoreException {
		this(SECRET_KEY, alias, exts);
		secretKey = new SecretKeyEntry(sKey, keyID, encAlg, password);
	}

	/**
	 * Keeps the given key bytes with their algorithm and takes no password, unlike the constructor
	 * above.
	 */
	public KeyStoreEntry(byte[] encKey, byte[] keyID, AlgorithmID encAlg, String alias, Extensions exts) {
		this(SECRET_KEY, alias, exts);
		secretKey = new SecretKeyEntry(encKey, keyID, encAlg);
	}

	public String getAlias() {
		return alias;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	/** @return 0 for a private key, 1 for a certificate, 2 for a secret key. */
	public int getType() {
		return type;
	}

	/**
	 * Fails for certificate and secret key entries, since only PRIVATE_KEY entries set privateKey.
	 */
	public PrivateKey getPrivateKey(char[] password) throws EnhancedKeyStoreException {
		if (privateKey == null)
			throw new EnhancedKeyStoreException("not a private key entry: " + alias);
		return privateKey.getPrivateKey(password);
	}

	public SecretKey getSecretKey(char[] password) throws EnhancedKeyStoreException {
		if (secretKey == null)
			throw new EnhancedKeyStoreException("not a secret key entry: " + alias);
		return secretKey.getSecretKey(password);
	}

	public Certificate[] getCertChain() {
		// Gives null for any entry other than a private key, not an exception as getPrivateKey
		// does.
		return (privateKey == null) ? null : privateKey.getCertChain();
	}

	public Certificate getCertificate() {
		return cert;
	}

	public byte[] getSecretKeyId() {
		return (secretKey == null) ? null : secretKey.getSecretKeyId();
	}

	public Extensions getExtensions() {
		return exts;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		enc.encodeInteger(type);
		enc.encodeUTF8String(alias);
		enc.encodeGeneralizedTime(creationDate);
		switch (type) {
		case PRIVATE_KEY:
			privateKey.encode(enc);
			break;
		case CERTIFICATE:
			// A Certificate from another provider is parsed again from its encoding so that
			// X509CertImpl can write it; any failure here becomes an ASN1Exception.
			try {
				if (cert instanceof X509CertImpl)
					((X509CertImpl) cert).encode(enc);
				else
					new X509CertImpl(cert.getEncoded()).encode(enc);
			} catch (Exception e) {
				throw new ASN1Exception(e, e.toString());
			}
			break;
		default:
			secretKey.encode(enc);
		}
		// The [0] field is written only when extensions exist, which matches the optional read in
		// decode.
		if (exts != null) {
			int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
			exts.encode(enc);
			enc.endOf(exp);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		// type is read first and picks the structure that follows. An unknown value ends decoding
		// with an exception after type, alias and date are already set.
		type = dec.decodeIntegerAsInt();
		alias = dec.decodeUTF8String();
		creationDate = dec.decodeGeneralizedTime();
		switch (type) {
		case PRIVATE_KEY:
			privateKey = new PublicKeyEntry();
			privateKey.decode(dec);
			break;
		case CERTIFICATE:
			X509CertImpl c = new X509CertImpl();
			c.decode(dec);
			cert = c;
			break;
		case SECRET_KEY:
			// Starts from an empty SecretKeyEntry whose fields decode then fills.
			secretKey = new SecretKeyEntry(null, null, new AlgorithmID());
			secretKey.decode(dec);
			break;
		default:
			throw new ASN1Exception("unknown key store entry type " + type);
		}
		// Reset first so that a reused object keeps no extensions from an earlier decode; they are
		// read only when nextIsOptional returns false for tag [0].
		exts = null;
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			int exp = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			exts = new Extensions();
			exts.decode(dec);
			dec.endOf(exp);
		}
		dec.endOf(seq);
	}
}
