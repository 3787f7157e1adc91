/*
 * Holds one revoked-certificate entry of a CRL (serial number, revocation time and optional
 * extensions) and converts it to and from DER. Setters and extension changes set the modified
 * flag, and getEncoded re-encodes only when that flag is set or no bytes are cached. The
 * byte-array constructor decodes the input and caches a copy of it as the encoding. equals
 * compares these DER encodings byte by byte.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Time;
import com.lordara.util.StringUtil;
import com.lordara.x509.extensions.CRLReason;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

public class X509CRLEntryImpl extends X509CRLEntry implements ASN1Type {

	private BigInteger serial;

	private Time revDate;

	private Extensions extns;

	protected byte[] encoded;

	/**
	 * True when the cached encoding may be stale; getEncoded clears it after re-encoding.
	 */
	protected boolean modified;

	public X509CRLEntryImpl() {
		serial = null;
		revDate = new Time();
		extns = new Extensions();
		encoded = null;
		modified = true;
	}

	public X509CRLEntryImpl(byte bs[]) throws ASN1Exception {
		this();
		DERDecoder derdecoder = new DERDecoder(bs);
		decode(derdecoder);
		// Keeps a private copy of the input as the cached encoding, and clearing modified lets
		// getEncoded return it without re-encoding.
		encoded = (byte[]) bs.clone();
		modified = false;
	}

	public X509CRLEntryImpl(BigInteger biginteger, Date date) {
		this();
		serial = biginteger;
		revDate.setTime(date);
		modified = true;
	}

	public void decode(ASN1Decoder asn1decoder) throws ASN1Exception {
		int i = asn1decoder.decodeSequence();
		serial = asn1decoder.decodeInteger();
		revDate.decode(asn1decoder);
		// Clearing first keeps extensions from an earlier decode out of the result when the object
		// is reused.
		extns.clear();
		// entry extensions are an optional SEQUENCE (tag 48)
		if (!asn1decoder.nextIsOptional(48))
			extns.decode(asn1decoder);
		asn1decoder.endOf(i);
	}

	public void encode(ASN1Encoder asn1encoder) throws ASN1Exception {
		int i = asn1encoder.encodeSequence();
		asn1encoder.encodeInteger(serial);
		revDate.encode(asn1encoder);
		// Leaving out an empty extension list matches the optional check in decode, so an entry
		// without extensions decodes and re-encodes to the same bytes.
		if (extns.size() > 0)
			asn1encoder.encodeAny(extns.getEncoded());
		asn1encoder.endOf(i);
	}

	public boolean equals(Object obj) {
		if (obj instanceof X509CRLEntry) {
			Object obj1 = null;
			Object obj2 = null;
			byte thisEncoded[];
			byte otherEncoded[];
			try {
				thisEncoded = getEncoded();
				otherEncoded = ((X509CRLEntry) obj).getEncoded();
			} catch (Exception e) {
				return false;
			}
			// Equal only when the encodings have the same length and every byte matches.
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

	public BigInteger getSerialNumber() {
		return serial;
	}

	public Date getRevocationDate() {
		return revDate.getTime();
	}

	public boolean hasExtensions() {
		return extns.size() > 0;
	}

	public void setSerial(BigInteger biginteger) {
		modified = true;
		serial = biginteger;
	}

	public void setRevDate(Date date) {
		modified = true;
		revDate.setTime(date);
	}

	/**
	 * Goes through addExtension so that the new reason marks the entry modified.
	 */
	public void setReason(int i) {
		Extension extension = new CRLReason(i);
		addExtension(extension);
	}

	public byte[] getEncoded() throws CRLException {
		try {
			// After, say, setSerial, modified is true here, so the entry is encoded again and
			// cached.
			if (modified || encoded == null) {
				DEREncoder derencoder = new DEREncoder();
				encode(derencoder);
				encoded = derencoder.toByteArray();
				modified = false;
			}
		} catch (ASN1Exception asn1exception) {
			throw new CRLException(asn1exception.toString());
		}
		return encoded;
	}

	public void toString(StringBuffer stringbuffer, int i) {
		StringUtil.indent(stringbuffer, i);
		stringbuffer.append("Serial : 0x");
		// The serial is printed in hexadecimal, so 255 appears as 0xff.
		stringbuffer.append(serial.toString(16));
		stringbuffer.append('\n');
		StringUtil.indent(stringbuffer, i);
		stringbuffer.append("Revoked At : ");
		stringbuffer.append(revDate.getTime());
		stringbuffer.append('\n');
		if (extns.size() > 0) {
			X509ExtensionBuilder x509extensionbuilder = new X509ExtensionBuilder();
			StringUtil.indent(stringbuffer, i);
			stringbuffer.append("X509v3 Extensions :");
			stringbuffer.append('\n');
			// Each extension is rebuilt by the builder and printed one indent level deeper than
			// the entry.
			for (int j = 0; j < extns.size(); j++)
				x509extensionbuilder.build(extns.elementAt(j)).toString(
						stringbuffer, i + 1);

		}
	}

	public String toString(int i) {
		StringBuffer stringbuffer = new StringBuffer(64);
		toString(stringbuffer, i);
		return new String(stringbuffer);
	}

	public String toString() {
		return toString(0);
	}

	public Set getCriticalExtensionOIDs() {
		return extns.getCriticalOIDs();
	}

	public byte[] getExtensionValue(String s) {
		return extns.getExtensionValue(s);
	}

	public Set getNonCriticalExtensionOIDs() {
		return extns.getNonCriticalOIDs();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	public Extension getExtension(String s) {
		return extns.getExtension(s);
	}

	public void addExtension(Extension extension) {
		modified = true;
		extns.add(extension);
	}

	public void clearExtension() {
		modified = true;
		extns.clear();
	}

	public void removeExtension(String s) {
		modified = true;
		extns.remove(s);
	}
}
