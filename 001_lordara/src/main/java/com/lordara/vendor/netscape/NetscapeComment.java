/*
 * Holds a free-text comment certificate extension, DER-encoded as an IA5String into extVal and
 * decoded from it when built from raw bytes; a null or empty comment makes shouldOmitted true, so
 * the extension can be dropped.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

public class NetscapeComment extends Extension
    implements SettableExtension
{
	public static final String OID = "2.16.840.1.113730.1.13";

	private String comment = null;

	public NetscapeComment()
	{
		this(false, "");
	}

	public NetscapeComment(boolean critical, String comment)
	{
		setExtensionID(OID);
		setCritical(critical);
		// Copying with new String means a null comment throws NullPointerException here.
		this.comment = new String(comment);
	}

	public NetscapeComment(byte[] extvalue)
		throws ASN1Exception
	{
		this();
		// Cloned so later changes to the caller's array do not alter extVal; decoding then
		// replaces the empty default.
		extVal = (byte[])extvalue.clone();
		decodeExtValue();
	}

	public String getComment()
	{
		return comment;
	}

	public void set(String comment)
	{
		modified = true;
		this.comment = new String(comment);
	}

	protected void encodeExtValue()
		throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeIA5String(comment);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue()
		throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		comment = dec.decodeIA5String();
	}

	protected boolean shouldOmitted()
	{
		return (comment == null || comment.length() == 0);
	}

	public boolean loadExtension(boolean critical, String value,
										 X509Certificate cert)
	{
		setCritical(critical);
		// Unlike set, this stores the text without setting modified.
		this.comment = new String(value);

		return true;
	}
}
