package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * Invalidity Date CRL entry extension (2.5.29.24): the date on which the key
 * is known or suspected to have been compromised.
 * <pre>
 * InvalidityDate ::= GeneralizedTime
 * </pre>
 */
public class InvalidityDate extends Extension
{
	public static final String OID = "2.5.29.24";

	private Date date = null;

	public InvalidityDate(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeGeneralizedTime(date);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		date = new DERDecoder(extVal).decodeGeneralizedTime();
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Invalidity Date:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, indent + 1);
		buf.append(date).append('\n');
	}
}
