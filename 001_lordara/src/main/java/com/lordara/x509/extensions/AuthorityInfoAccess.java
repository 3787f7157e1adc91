package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

/**
 * Authority Information Access (1.3.6.1.5.5.7.1.1): where the issuer's certificates
 * (caIssuers) and OCSP responder are found. Same syntax as SubjectInfoAccess.
 */
public class AuthorityInfoAccess extends SubjectInfoAccess {

    public final static String OID = "1.3.6.1.5.5.7.1.1";

    public AuthorityInfoAccess() {
	setExtensionID(OID);
    }

    public AuthorityInfoAccess(byte[] extVal) throws ASN1Exception {
	this();
	this.extVal = (byte[]) extVal.clone();
	decodeExtValue0();
    }

    public void toString(StringBuffer sb, int indentLevel) {
	StringBuffer b = new StringBuffer();
	super.toString(b, indentLevel);
	sb.append(b.toString().replaceFirst("Subject Information", "Authority Information"));
    }
}
