package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * CRLNumber class is an implementation of <code>CRLNumber</code> extension
 * defined in RFC3280, <b>Internet X.509 Public Key Infrastructure Certificate
 * and CRL Profile</b>.
 * <p>The CRL number is a non-critical CRL extension which conveys a monotonically
 * increasing sequence number for a given CRL scope and CRL issuer. This extension
 * allows users to easily determine when a particular CRL supersedes another CRL.
 * RFC3280 requires that this extension be included in all CRLs issued by conforming
 * CA's.</p>
 *
 * <p>To encode a CRL Number extension on CRL:
 * <pre><code>
 * X509CRLInfo crl = new X509CRLInfo();
 * ...
 * CRLNumber cnExt = new CRLNumber(new BigInteger("1000"));
 * crl.addExtension(cnExt);
 * ...
 * </code></pre>
 *
 * To retrieve a CRL Number extension:
 * <pre><code>
 * CRLNumber cnExt = (CRLNumber) crl.getExtension(Extension.X509v3_CRL_NUMBER);
 * if (cnExt != null)
 *     ... doStuffWith(cnExt.getCRLNumber());
 * </code></pre></p>
 *
 * <p>
 * ASN.1 syntax of CRL Number is defined ad: <br>
 * <pre>
 * id-ce-cRLNumber OBJECT IDENTIFIER ::= { id-ce 20 }
 * CRLNumber ::= INTEGER (0..MAX)
 * </pre>
 *
 * @see		CRLReason
 */
public class CRLNumber extends Extension
{
	public static final String OID = "2.5.29.20";

	// CRL Number
	private BigInteger number = null;

	/**
	 * Constructs empty CRLNumber extension.
	 */
	public CRLNumber()
	{
		super();
		this.setExtensionID(OID);
		// This extension should be marked "non-critical" in all CRLs.
		this.setCritical(false);
	}

	/**
	 * Constructs CRLNumber extension.
	 * @param number the CRL Number
	 */
	public CRLNumber(BigInteger number)
	{
		this();
		this.number = number;
	}

	/**
	 * Constructs CRLNumber extension from encoded data.
	 * @param encoding DER encoding of <code>CRLNumber</code> extension.
	 */
	public CRLNumber(byte[] encoding) throws ASN1Exception
	{
		this();

		// Decode this extension from encoded data.
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	/**
	 * Sets the CRL number.
	 * @param number the CRL Number
	 */
	public void setCRLNumber(BigInteger number)
	{
		this.modified = true;
		this.number = number;
	}

	/**
	 * Returns the CRL number.
	 * @return	the CRL Number previously set, or <code>null</code> if no
	 *			CRL Number has been set.
	 */
	public BigInteger getCRLNumber()
	{
		return this.number;
	}

/* *************************************************************

	Internal implementation

****************************************************************/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeInteger(number);
		this.extVal = enc.toByteArray();
	}
	protected void decodeExtValue() throws ASN1Exception
	{
		this.number = (new DERDecoder(extVal)).decodeInteger();
	}
	protected boolean shouldOmitted()
	{
		return (this.number == null);
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 CRL Number:");
		if (this.critical)
			buf.append(" critical");
		buf.append('\n');

		indent(buf, indent+1);
		if (shouldOmitted())
		{
			buf.append("<empty>\n");
		}
		else
		{
			buf.append("0x");
			buf.append(number.toString(16));
			buf.append('\n');
		}
	}
}
