/*
 * Holds a CA revocation URL certificate extension as a string, DER-encoding it as an IA5String
 * into extVal and decoding it back when built from raw extension bytes. A null or empty URL makes
 * shouldOmitted true, so the extension can be left out.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

public class NetscapeCARevocationURL extends Extension
    implements SettableExtension
{
	public static final String OID = "2.16.840.1.113730.1.4";

	private String url = null;

	public NetscapeCARevocationURL()
	{
		// Defaults to a non-critical extension with an empty URL, which shouldOmitted treats as
		// absent.
		this(false, "");
	}

	public NetscapeCARevocationURL(boolean critical, String url)
	{
		setExtensionID(OID);
		setCritical(critical);
		set(url);
	}

	public NetscapeCARevocationURL(boolean critical, URL url)
	{
		this(critical, url.toString());
	}

	public NetscapeCARevocationURL(byte[] extvalue)
		throws ASN1Exception
	{
		this();
		// The clone keeps later changes to the caller's array out of extVal before decoding
		// replaces the empty default URL.
		extVal = (byte[])extvalue.clone();
		decodeExtValue();
	}

	public String getCARevocationURL()
	{
		return url;
	}

	public URL getCARevocationURLAsURL()
		throws MalformedURLException
	{
		// With the default empty URL, this throws MalformedURLException.
		return new URL(url);
	}

	public void set(String url)
	{
		modified = true;
		this.url = new String(url);
	}

	public void set(URL _url)
	{
		modified = true;
		this.url = _url.toString();
	}

	protected void encodeExtValue()
		throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeIA5String(url);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue()
		throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		url = dec.decodeIA5String();
	}

	protected boolean shouldOmitted()
	{
		return (url == null || url.length() == 0);
	}

	public boolean loadExtension(boolean critical, String value,
										 X509Certificate cert)
	{
		setCritical(critical);
		this.url = new String(value);

		return true;
	}
}
