/*
 * Reuses the SubjectAltName syntax under the Issuer Alternative Name OID. The byte-array
 * constructor clones the value and decodes it with the inherited decoder. Printing renders through
 * the parent and then relabels the heading.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

/**
 * Issuer Alternative Name (2.5.29.18). Same syntax as SubjectAltName.
 */
public class IssuerAltName extends SubjectAltName {

    public final static String OID = "2.5.29.18";

    public IssuerAltName() {
	setExtensionID(OID);
    }

    public IssuerAltName(byte[] extVal) throws ASN1Exception {
	this();
	this.extVal = (byte[]) extVal.clone();
	decodeExtValue0();
    }

    public void toString(StringBuffer sb, int indentLevel) {
	StringBuffer b = new StringBuffer();
	super.toString(b, indentLevel);
	// replaceFirst takes a regex, but this pattern has no special characters, so it matches
	// literally and only the first occurrence changes.
	sb.append(b.toString().replaceFirst("Subject Alternative", "Issuer Alternative"));
    }
}
