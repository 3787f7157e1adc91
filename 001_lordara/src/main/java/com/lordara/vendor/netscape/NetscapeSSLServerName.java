/*
 * Holds the single IA5String of the Netscape SSL Server Name extension. The constructor copies the
 * encoded value and decodes it into value, encodeExtValue rebuilds extVal from value, and toString
 * prints the heading and then the name one level deeper.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * Netscape SSL Server Name extension (2.16.840.1.113730.1.12), an IA5String.
 */
public class NetscapeSSLServerName extends Extension
{
	public static final String OID = "2.16.840.1.113730.1.12";

	private String value = null;

	public NetscapeSSLServerName(byte[] extvalue)
		throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		// The copy keeps later changes to the caller's array from reaching extVal.
		extVal = (byte[])extvalue.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue()
		throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeIA5String(value);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue()
		throws ASN1Exception
	{
		value = new DERDecoder(extVal).decodeIA5String();
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("Netscape SSL Server Name:");
		// The constructor sets the flag to false, so " critical" shows only if it is changed
		// afterwards.
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, indent + 1);
		buf.append(value).append('\n');
	}
}
