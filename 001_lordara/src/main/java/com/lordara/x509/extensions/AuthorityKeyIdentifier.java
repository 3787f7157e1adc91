/*
 * Reads and writes the Authority Key Identifier value, a SEQUENCE of three optional fields with
 * implicit context tags 0, 1 and 2. An absent field is held as null. The constructor copies the
 * encoding and decodes it. encodeExtValue writes only the non-null fields, and in tag order.
 * toString prints only the fields that are present.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.util.Hex;

import java.math.BigInteger;

/**
 * Authority Key Identifier extension (2.5.29.35).
 * <pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *    keyIdentifier             [0] KeyIdentifier           OPTIONAL,
 *    authorityCertIssuer       [1] GeneralNames            OPTIONAL,
 *    authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL }
 * </pre>
 */
public class AuthorityKeyIdentifier extends Extension
{
	public static final String OID = "2.5.29.35";

	/**
	 * Each field is null when it is absent, and the encode, decode and toString methods all test
	 * for that null.
	 */
	private byte[] keyId = null;
	private GeneralNames issuer = null;
	private BigInteger serial = null;

	public AuthorityKeyIdentifier(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		if (keyId != null) {
			// The implicit tag [0] replaces the OCTET STRING tag. The fields must be written in
			// the order 0, 1, 2 to match the SEQUENCE.
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeOctetString(keyId);
		}
		if (issuer != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			issuer.encode(enc);
		}
		if (serial != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
			enc.encodeInteger(serial);
		}
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		BERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequence();
		// Each field is reset to null before its optional check, so a field missing from this
		// encoding does not keep a value from an earlier decode.
		keyId = null;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			keyId = dec.decodeOctetString();
		}
		issuer = null;
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			issuer = new GeneralNames();
			issuer.decode(dec);
		}
		serial = null;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
			serial = dec.decodeInteger();
		}
		dec.endOf(seq);
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Authority Key Identifier:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		if (keyId != null) {
			indent(buf, indent + 1);
			buf.append("Key Identifier : ").append(Hex.dumpHex(keyId)).append('\n');
		}
		if (issuer != null) {
			indent(buf, indent + 1);
			buf.append("Issuer :\n");
			issuer.toString(buf, indent + 2, true);
		}
		if (serial != null) {
			indent(buf, indent + 1);
			// Example: a serial of 4660 prints as "Serial Number : 0x1234", since toString(16)
			// gives hex digits without leading zeros.
			buf.append("Serial Number : 0x").append(serial.toString(16)).append('\n');
		}
	}
}
