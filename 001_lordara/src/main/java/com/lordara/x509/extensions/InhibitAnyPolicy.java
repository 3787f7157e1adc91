/*
 * The Inhibit anyPolicy value is a single INTEGER, held as an int count of skipped certificates.
 * The constructor marks the extension critical, copies the encoding and decodes it. encodeExtValue
 * writes the count back, and toString prints it.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * Inhibit anyPolicy extension (2.5.29.54).
 * <pre>
 * InhibitAnyPolicy ::= SkipCerts
 * SkipCerts ::= INTEGER (0..MAX)
 * </pre>
 */
public class InhibitAnyPolicy extends Extension
{
	public static final String OID = "2.5.29.54";

	private int skipCerts;

	public InhibitAnyPolicy(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		// The critical flag is set here and is not read from the encoded value.
		setCritical(true);
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeInteger(skipCerts);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// The INTEGER is read into an int, and decodeIntegerAsInt decides what happens to values
		// that are out of range.
		skipCerts = new DERDecoder(extVal).decodeIntegerAsInt();
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Inhibit Any Policy:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, indent + 1);
		buf.append("Skip Certs : ").append(skipCerts).append('\n');
	}
}
