/*
 * Models an X.509 certificate revocation list that can be parsed from DER, edited, signed,
 * verified and re-encoded. Decoding keeps the raw TBSCertList bytes and also parses them into the
 * issuer, dates, entries and extensions, so verification and re-encoding reuse the exact signed
 * bytes. Two flags track what is stale: tbsModified makes encodeTBSCertList rebuild the
 * TBSCertList, and modified makes getEncoded rebuild the outer SEQUENCE. Every setter of a TBS
 * field sets tbsModified, so content edited after signing needs another call to sign before
 * export.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.Time;
import com.lordara.util.Hex;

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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

public class X509CRLImpl extends X509CRL implements ASN1Type {

	/**
	 * Stored one-based: 1 means the INTEGER is omitted from the encoding, and any larger stored
	 * value n is written as n - 1.
	 */
	protected int version;

	/**
	 * Algorithm inside the TBSCertList; encode writes it after the TBS bytes, and verify uses its
	 * name to pick the Signature engine.
	 */
	protected AlgorithmID sigAlg;

	protected Name issuer;

	protected Time thisUpdate;

	protected Time nextUpdate;

	/**
	 * Revoked entries as X509CRLEntry objects, encoded in list order.
	 */
	protected Vector entries;

	protected Extensions extensions;

	/**
	 * Outer algorithm read after the TBSCertList on decode; toString reports it.
	 */
	protected AlgorithmID signatureAlg;

	protected ASN1BitString signature;

	/**
	 * Cached full DER, returned by getEncoded while neither flag is set.
	 */
	protected byte[] encoded;

	/**
	 * TBSCertList DER, either as received by decode or as last built by encodeTBSCertList; these
	 * are the bytes signed and verified.
	 */
	protected byte[] encodedTBSCertList;

	protected boolean tbsModified;

	protected boolean modified;

	/**
	 * tbsModified starts set with no cached TBS bytes, so the first encode builds the TBSCertList;
	 * nextUpdate stays null, meaning omitted, until set.
	 */
	public X509CRLImpl() {
		encodedTBSCertList = null;
		tbsModified = true;
		sigAlg = new AlgorithmID();
		issuer = new Name();
		thisUpdate = new Time();
		nextUpdate = null;
		entries = new Vector();
		extensions = new Extensions();
		signatureAlg = new AlgorithmID();
	}

	public X509CRLImpl(InputStream inputstream) throws CRLException,
			IOException {
		encodedTBSCertList = null;
		tbsModified = true;
		sigAlg = new AlgorithmID();
		issuer = new Name();
		thisUpdate = new Time();
		nextUpdate = null;
		entries = new Vector();
		extensions = new Extensions();
		signatureAlg = new AlgorithmID();
		try {
			decode(inputstream);
		} catch (ASN1Exception asn1exception) {
			// An ASN1Exception caused by an IOException is unwrapped so stream failures keep their
			// IOException type; any other failure becomes a CRLException prefixed with "X509CRL.".
			Throwable throwable = asn1exception.getCause();
			if (throwable instanceof IOException)
				throw (IOException) throwable;

			throw new CRLException("X509CRL."+asn1exception.toString());
		} catch (Exception exception) {
			throw new CRLException("X509CRL."+exception.toString());
		}
	}

	public X509CRLImpl(byte bs[]) throws CRLException {
		encodedTBSCertList = null;
		tbsModified = true;
		sigAlg = new AlgorithmID();
		issuer = new Name();
		thisUpdate = new Time();
		nextUpdate = null;
		entries = new Vector();
		extensions = new Extensions();
		signatureAlg = new AlgorithmID();
		try {
			decode(bs);
		} catch (Exception exception) {
			throw new CRLException("X509CRL."+exception.toString());
		}
	}

	public void decode(byte bs[]) throws ASN1Exception {
		DERDecoder derdecoder = new DERDecoder(bs);
		decode(derdecoder);
		// Caches a copy of the input and clears modified, so getEncoded returns these bytes
		// unchanged until something is edited.
		encoded = (byte[]) bs.clone();
		modified = false;
	}

	public void decode(InputStream inputstream) throws ASN1Exception {
		// The encoded cache stays as it was here, so with no earlier cache getEncoded re-encodes
		// from the parsed fields.
		decode(new DERDecoder(inputstream));
	}

	private void decodeTBSCertList(byte bs[]) throws ASN1Exception {
		BERDecoder derdecoder = new DERDecoder(bs);
		int i = derdecoder.decodeSequence();
		// Universal tag 2 is INTEGER; when the decoder reports it absent the CRL is version 1,
		// otherwise the stored value is the encoded one plus one, e.g. INTEGER 1 gives version 2.
		if (derdecoder.nextIsOptional(2)) {
			version = 1;
		} else {
			version = derdecoder.decodeIntegerAsInt();
			version++;
		}
		sigAlg.decode(derdecoder);
		issuer.decode(derdecoder);
		thisUpdate.decode(derdecoder);
		// nextUpdate is present only if the next tag is UTCTime (23) or GeneralizedTime (24)
		int j = derdecoder.peekNextTag();
		if (j == 23 || j == 24) {
			if (nextUpdate == null)
				nextUpdate = new Time();
			nextUpdate.decode(derdecoder);
		} else {
			nextUpdate = null;
		}
		// Drops entries from an earlier decode so reusing this object does not merge two lists.
		entries.removeAllElements();
		// Universal tag 16 is SEQUENCE; the revoked-certificates list is optional, and when it is
		// absent entries stay empty.
		if (!derdecoder.nextIsOptional(16)) {
			int k = derdecoder.decodeSequenceOf();
			while (!derdecoder.endOf(k)) {
				X509CRLEntryImpl x509crlentryimpl = new X509CRLEntryImpl();
				x509crlentryimpl.decode(derdecoder);
				entries.addElement(x509crlentryimpl);
			}
		}
		// Extensions sit inside an explicit [0] wrapper, closed after Extensions decodes its own
		// contents.
		if (!derdecoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			int l = derdecoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			extensions.decode(derdecoder);
			derdecoder.endOf(l);
		}
		derdecoder.endOf(i);
	}

	public void decode(ASN1Decoder asn1decoder) throws ASN1Exception {
		// Indefinite lengths are switched off for the CRL, and the caller's setting is put back
		// after the signature is read.
		boolean flag = asn1decoder.IndefiniteLengthAllowed();
		asn1decoder.allowIndefiniteLength(false);
		int i = asn1decoder.decodeSequence();
		// Captures the TBSCertList as raw bytes and parses them with a fresh DER decoder, so the
		// cache holds exactly what was signed and tbsModified can be cleared.
		encodedTBSCertList = asn1decoder.decodeAnyAsByteArray();
		tbsModified = false;
		decodeTBSCertList(encodedTBSCertList);
		signatureAlg.decode(asn1decoder);
		signature = asn1decoder.decodeBitString();
		asn1decoder.endOf(i);
		asn1decoder.allowIndefiniteLength(flag);
	}

	private byte[] encodeTBSCertList() throws ASN1Exception {
		// Reusing unchanged cached bytes keeps a decoded CRL's signature valid.
		if (!tbsModified && encodedTBSCertList != null)
			return encodedTBSCertList;
		DEREncoder derencoder = new DEREncoder();
		int i = derencoder.encodeSequence();
		// Any extension forces version 2; without extensions a value below 2 becomes 1. For
		// example setVersion(0) with no extensions yields version 1 and no INTEGER, while version
		// 2 is written as INTEGER 1.
		if (extensions.size() > 0)
			version = 2;
		else if (version < 2)
			version = 1;
		if (version > 1)
			derencoder.encodeInteger(version - 1);
		sigAlg.encode(derencoder);
		issuer.encode(derencoder);
		thisUpdate.encode(derencoder);
		if (nextUpdate != null)
			nextUpdate.encode(derencoder);
		if (entries.size() > 0) {
			int j = derencoder.encodeSequenceOf();
			// Each entry's own DER is inserted raw; an entry's CRLException is rethrown as
			// ASN1Exception so callers see one exception type.
			for (int k = 0; k < entries.size(); k++) {
				X509CRLEntry x509crlentry = (X509CRLEntry) entries.elementAt(k);
				try {
					derencoder.encodeAny(x509crlentry.getEncoded());
				} catch (CRLException crlexception) {
					throw new ASN1Exception(crlexception.toString());
				}
			}
			derencoder.endOf(j);
		}
		if (extensions.size() > 0) {
			int l = derencoder.encodeExplicit(ASN1Tag.makeContextTag(0));
			derencoder.encodeAny(extensions.getEncoded());
			derencoder.endOf(l);
		}
		derencoder.endOf(i);
		// Caching and clearing the flag lets later calls skip re-encoding until a setter changes a
		// field.
		encodedTBSCertList = derencoder.toByteArray();
		derencoder.finish();
		tbsModified = false;
		return encodedTBSCertList;
	}

	public void encode(ASN1Encoder asn1encoder) throws ASN1Exception {
		int i = asn1encoder.encodeSequence();
		// The TBSCertList goes in as already encoded bytes, followed by the algorithm and
		// signature to form the three-part outer SEQUENCE.
		asn1encoder.encodeAny(encodeTBSCertList());
		sigAlg.encode(asn1encoder);
		asn1encoder.encodeBitString(signature);
		asn1encoder.endOf(i);
	}

	public boolean equals(Object obj) {
		// Equal means the full DER encodings match byte for byte; if either side cannot be encoded
		// the result is false.
		if (obj instanceof X509CRL) {
			Object obj1 = null;
			Object obj2 = null;
			byte thisEncoded[];
			byte otherEncoded[];
			try {
				thisEncoded = getEncoded();
				otherEncoded = ((X509CRL) obj).getEncoded();
			} catch (Exception exception) {
				return false;
			}
			if (thisEncoded.length != otherEncoded.length)
				return false;
			for (int i = 0; i < thisEncoded.length; i++)
				if (thisEncoded[i] != otherEncoded[i])
					return false;

			return true;
		} else {
			return false;
		}
	}

	public int getVersion() {
		return version;
	}

	public Principal getIssuerDN() {
		return issuer;
	}
	
	public javax.security.auth.x500.X500Principal getIssuerX500Principal() {
		try {
			// Built from the issuer's DER; an encoding failure yields null instead of an
			// exception.
			return new javax.security.auth.x500.X500Principal(issuer.getEncoded());
		} catch (Exception e) {
			return null; 
		}		
	}

	public Date getNextUpdate() {
		if (nextUpdate == null)
			return null;
		else
			return nextUpdate.getTime();
	}

	public Date getThisUpdate() {
		return thisUpdate.getTime();
	}

	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}

	public void setSignature(byte bs[]) {
		// Only the outer encoding goes stale; the cached TBS bytes stay because the signature lies
		// outside them.
		if (signature == null)
			signature = new ASN1BitString();
		signature.setByteArray(bs);
		modified = true;
	}

	public void setSigAlg(AlgorithmID algorithmid) {
		// Separate copies go into both algorithm fields, and both encodings go stale because the
		// inner algorithm is signed.
		sigAlg = (AlgorithmID) algorithmid.clone();
		signatureAlg = (AlgorithmID) algorithmid.clone();
		tbsModified = true;
		modified = true;
	}

	/**
	 * Linear scan by serial number; the first match wins and null means not found.
	 */
	public X509CRLEntry getRevokedCertificate(BigInteger biginteger) {
		for (int i = 0; i < entries.size(); i++) {
			X509CRLEntry x509crlentry = (X509CRLEntry) entries.elementAt(i);
			if (biginteger.equals(x509crlentry.getSerialNumber()))
				return x509crlentry;
		}

		return null;
	}

	public Set getRevokedCertificates() {
		// A new set copied from entries, or null rather than an empty set when nothing is revoked.
		if (entries.size() > 0)
			return new HashSet(entries);
		else
			return null;
	}

	public boolean isRevoked(Certificate certificate) {
		Object obj = null;
		X509CertImpl x509certimpl;
		// Revoked means the certificate's issuer matches this CRL's issuer and its serial number
		// appears among the entries.
		if (certificate instanceof X509CertImpl) {
			x509certimpl = (X509CertImpl) certificate;
		} else {
			try {
				// Other certificate types are re-parsed from their encoding; if that fails but the
				// object is an X509Certificate, issuers are compared as X500Principals, and a null
				// CRL principal counts as no match.
				x509certimpl = new X509CertImpl(certificate.getEncoded());
			} catch (Exception exception1) {
				if (!(certificate instanceof java.security.cert.X509Certificate))
					return false;
				java.security.cert.X509Certificate x509certificate = (java.security.cert.X509Certificate) certificate;
				X500Principal crlIssuer = getIssuerX500Principal();
				if (crlIssuer == null
						|| !crlIssuer.equals(x509certificate.getIssuerX500Principal()))
					return false;
				return getRevokedCertificate(x509certificate.getSerialNumber()) != null;
			}
		}
		// This path compares the issuers' string forms.
		if (!x509certimpl.getIssuerDN().toString().equals(
				getIssuerDN().toString()))
			return false;
		if (getRevokedCertificate(x509certimpl.getSerialNumber()) != null)
			return true;
		else
			return false;
	}

	public void verify(PublicKey publickey) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		verify(publickey, (String) null);
	}

	public void verify(PublicKey publickey, String s) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		Signature signature = null;
		// The engine comes from the TBS algorithm name, from the named provider when one is given.
		if (s == null)
			signature = Signature.getInstance(getSigAlgName());
		else
			signature = Signature.getInstance(getSigAlgName(), s);
		signature.initVerify(publickey);
		// For an unedited decoded CRL this checks exactly the received TBSCertList; a mismatch
		// throws instead of returning a value.
		signature.update(getTBSCertList());
		if (!signature.verify(getSignature()))
			throw new CRLException("Bad Signature");
		else
			return;
	}

	public boolean hasExtensions() {
		return extensions.size() > 0;
	}

	public byte[] getEncoded() throws CRLException {
		try {
			// The TBS part is still reused by encodeTBSCertList when only modified is set, e.g.
			// after setSignature.
			if (tbsModified || modified || encoded == null) {
				DEREncoder derencoder = new DEREncoder();
				encode(derencoder);
				encoded = derencoder.toByteArray();
				derencoder.finish();
				modified = false;
			}
		} catch (ASN1Exception asn1exception) {
			throw new CRLException(asn1exception.toString());
		}
		return encoded;
	}

	public String toString() {
		// Prints fields in encoding order; X509CRLEntryImpl entries use their indented form at
		// level 1, other entries their plain toString.
		StringBuffer stringbuffer = new StringBuffer(8192);
		stringbuffer.append("Version : ");
		stringbuffer.append(version);
		stringbuffer.append('\n');
		stringbuffer.append("Signature Algorithm : ");
		stringbuffer.append(sigAlg.getAlgName());
		stringbuffer.append('\n');
		stringbuffer.append("Issuer : ");
		stringbuffer.append(issuer.toString());
		stringbuffer.append('\n');
		stringbuffer.append("This Update : ");
		stringbuffer.append(thisUpdate.toString());
		stringbuffer.append('\n');
		if (nextUpdate != null) {
			stringbuffer.append("Next Update : ");
			stringbuffer.append(nextUpdate.toString());
			stringbuffer.append('\n');
		}
		stringbuffer.append("CRL Entries : ");
		stringbuffer.append(entries.size());
		stringbuffer.append(" entries\n");
		for (int i = 0; i < entries.size(); i++) {
			Object entry = entries.elementAt(i);
			if (entry instanceof X509CRLEntryImpl)
				((X509CRLEntryImpl) entry).toString(stringbuffer, 1);
			else
				stringbuffer.append(entry.toString());
		}

		if (extensions.size() > 0) {
			// Each extension is turned into a typed view by X509ExtensionBuilder before printing.
			X509ExtensionBuilder x509extensionbuilder = new X509ExtensionBuilder();
			stringbuffer.append("X509v3 Extensions :\n");
			for (int j = 0; j < extensions.size(); j++)
				x509extensionbuilder.build(extensions.elementAt(j)).toString(
						stringbuffer, 1);

		}
		stringbuffer.append("SignatureAlgorithm : ");
		stringbuffer.append(signatureAlg.getAlgName());
		stringbuffer.append('\n');
		stringbuffer.append("Signature : ");
		stringbuffer.append(signature.getUnusedBits());
		stringbuffer.append(" unused bits\n");
		stringbuffer.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ',
				1));
		stringbuffer.append('\n');
		return new String(stringbuffer);
	}

	public byte[] getTBSCertList() throws CRLException {
		Object obj = null;
		byte tbs[];
		try {
			tbs = encodeTBSCertList();
		} catch (ASN1Exception asn1exception) {
			throw new CRLException(asn1exception.toString());
		}
		if (tbs == null)
			throw new CRLException("Unable to encode TBSCertList");
		else
			return tbs;
	}

	public Set getCriticalExtensionOIDs() {
		return extensions.getCriticalOIDs();
	}

	public byte[] getExtensionValue(String s) {
		return extensions.getExtensionValue(s);
	}

	public Set getNonCriticalExtensionOIDs() {
		return extensions.getNonCriticalOIDs();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	public void sign(PrivateKey privatekey, AlgorithmID algorithmid)
			throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
		sign(privatekey, algorithmid, null);
	}

	public void sign(PrivateKey privatekey, AlgorithmID algorithmid, String s)
			throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
		Object obj = null;
		Signature instance;
		try {
			// Resolving the engine first means an unknown algorithm or provider fails before any
			// field changes; a missing provider becomes a CRLException.
			if (s == null)
				instance = Signature.getInstance(algorithmid.getAlgName());
			else
				instance = Signature.getInstance(algorithmid.getAlgName(), s);
		} catch (NoSuchProviderException nosuchproviderexception) {
			nosuchproviderexception.printStackTrace();
			throw new CRLException(nosuchproviderexception.toString());
		}
		// The new algorithm is part of the TBS, so both flags are set and the TBSCertList is
		// re-encoded before being signed.
		sigAlg = algorithmid;
		tbsModified = true;
		modified = true;
		try {
			instance.initSign(privatekey);
			getTBSCertList();
			instance.update(getTBSCertList());
			byte bytes[] = instance.sign();
			// Created lazily because a CRL from the default constructor has no signature yet.
			if (signature == null)
				signature = new ASN1BitString();
			signature.setByteArray(bytes);
			signatureAlg = algorithmid;
		} catch (SignatureException signatureexception) {
			throw new CRLException(signatureexception.toString());
		}
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public Extension getExtension(String s) {
		return extensions.getExtension(s);
	}

	public void addExtension(Extension extension) {
		// Adding any extension also makes the next TBS encoding use version 2.
		tbsModified = true;
		extensions.add(extension);
	}

	public void clearExtensions() {
		tbsModified = true;
		extensions.clear();
	}

	public void removeExtension(String s) {
		tbsModified = true;
		extensions.remove(s);
	}

	public void setVersion(int i) {
		tbsModified = true;
		version = i;
	}

	public void setThisUpdate(Date date) {
		tbsModified = true;
		thisUpdate.setTime(date);
	}

	public void setNextUpdate(Date date) {
		tbsModified = true;
		// Creating the Time here makes nextUpdate appear in the encoding; no setter in this class
		// sets it back to null.
		if (nextUpdate == null)
			nextUpdate = new Time();
		nextUpdate.setTime(date);
	}

	public void setIssuerDN(Name name) {
		tbsModified = true;
		issuer = name;
	}

	public void setIssuerDN(String s) {
		tbsModified = true;
		issuer.set(s);
	}

	public void add(X509CRLEntry x509crlentry) {
		tbsModified = true;
		entries.addElement(x509crlentry);
	}

	public int getCRLEntrySize() {
		return entries.size();
	}
}
