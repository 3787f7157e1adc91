package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;

/**
 * AccessDescription of the Authority and Subject Information Access extensions.
 * <pre>
 * AccessDescription ::= SEQUENCE {
 *    accessMethod    OBJECT IDENTIFIER,
 *    accessLocation  GeneralName }
 * </pre>
 */
public class AccessDescription implements ASN1Type {

    private ASN1OID method;
    private GeneralName location;

    public AccessDescription() {
	method = new ASN1OID();
	location = new GeneralName();
    }

    /**
     * @param accessMethod OID (or name) of the access method
     * @param location where the information is found
     */
    public AccessDescription(String accessMethod, GeneralName location) {
	this.method = new ASN1OID(accessMethod);
	this.location = location;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
	int seq = enc.encodeSequence();
	enc.encodeObjectIdentifier(method);
	location.encode(enc);
	enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
	int seq = dec.decodeSequence();
	method = dec.decodeObjectIdentifier();
	location = new GeneralName();
	location.decode(dec);
	dec.endOf(seq);
    }

    public void toString(StringBuffer sb, int indentLevel) {
	for (int k = 0; k < indentLevel; k++)
	    sb.append("    ");
	String name = method.getName();
	sb.append(name != null ? name : method.get());
	sb.append(" - ");
	sb.append(location.toString(true));
    }

    public String toString() {
	StringBuffer sb = new StringBuffer(60);
	toString(sb, 0);
	return new String(sb);
    }
}
