package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * DeltaCRLIndicator class is an implementation of "Delta CRL Indicator" extension
 * defined in RFC3280, <b>Internet X.509 Public Key Infrastructure Certificate
 * and CRL Profile</b>.
 * <p>If this extension is used on certificate, it means the certificate may be
 * revoked during the CRL period. <code>DeltaCRLIndictor</code> can be used to
 * reliably verify those revoked certificates.</p>
 *
 * <p>Delta CRLs contains only those updates to revocation information
 * that are issued since the issuing of the base CRL. An application of Delta-CRLs
 * is that they allow an issuer to publish revocation information more
 * frequently than they publish CRLs without the bandwidth required to
 * re-publish the base CRL.
 *
 * <p>It is intended that one of the following methods be used by certificate issuers
 * to publish revocation information if the Delta CRL Indicator is used.
 * <ul>
 * <li>One method is to locate a CRL corresponding to the Delta CRL indicator
 *     in the same CRL distribution point that was used for the Delta CRL. This
 *     method is appropriate only when all CRLs and Delta CRLs assigned to a
 *     single distribution point are issued by the same CRL issuer.
 * <li>Alternatively, certificate issuers may rely on the X.500 directory
 *	   structure to locate a CRL with the same CRL issuer as the Delta CRL and
 *	   a CRL number value equal to or greater than the value in the dits CRL
 *	   number. This method should be used if a single distribution point
 *	   contains CRLs or Delta CRLs issued by different issuers.
 *
 * <p>To Create a DeltaCRLIndicator extension on a public key certificate:
 * <pre><code>
 * X509CertInfo certInfo = new X509CertInfo();
 * ...
 * DeltaCRLIndicator deltaCRLExt = new DeltaCRLIndicator(new BigInteger(number));
 * ...
 * certInfo.addExtension(deltaCRLExt);
 * ...
 * </code></pre></p>
 *
 * <p>To retrieve an extension:
 * <pre><code>
 * DeltaCRLIndicator deltaCRLExt =
 *		(DeltaCRLIndicator)certInfo.getExtension(Extension.DELTA_CRL_INDICATOR);
 * if (deltaCRLExt != null)
 *		...doSthWith(deltaCRLExt.getDeltaCRLIndicator());
 * </code></pre></p>
 *
 * <p>
 * ASN.1 syntax of this extension is defined as:
 * <pre>
 * id-ce-deltaCRLIndicator   OBJECT IDENTIFIER ::= { id-ce 27 }
 *
 * BaseCRLNumber ::= CRLNumber
 * </pre>
 *
 * @see		CRLNumber
 */
public class DeltaCRLIndicator extends Extension
{
	/**
	 * id-ce 27, matching the ASN.1 definition above.
	 */
	public static final String OID = "2.5.29.27";

	// The base CRL Number
	private BigInteger number = null;

	/**
	 * Constructs empty DeltaCRLIndicator extension.
	 */
	public DeltaCRLIndicator()
	{
		super();
		this.setExtensionID(OID);
		// This extension is marked critical
		this.setCritical(true);
	}

	/**
	 * Constructs DeltaCRLIndicator extension with CRL Number of full CRL.
	 * @param number the CRL Number of the full CRL
	 */
	public DeltaCRLIndicator(BigInteger number)
	{
		// Chaining to the empty constructor gives every instance the same OID and critical flag.
		this();
		this.number = number;
	}

	/**
	 * Constructs DeltaCRLIndicator extension from encoded data.
	 * @param encoding DER encoding of <code>CRLNumber</code> extension.
	 */
	public DeltaCRLIndicator(byte[] encoding) throws ASN1Exception
	{
		this();

		// Decode this extension from encoded data.
		extVal = (byte[])encoding.clone();
		// The caller's array is cloned before decoding, so later changes to that array do not
		// alter this extension's value.
		decodeExtValue0();
	}

	/**
	 * Set the CRL Number of full versio of CRL in this extension.
	 * @param number the CRL Number of full version of CRL
	 */
	public void setDeltaCRLIndicator(BigInteger number)
	{
		// Passing null here makes shouldOmitted() true, and toString() then prints "<empty>".
		this.modified = true;
		this.number = number;
	}

	/**
	 * Gets the CRL Number in this extension.
	 * @return	the CRL Number of table version of CRL, or
	 *			<code>null</code> if no CRL Number has been set.
	 */
	public BigInteger getDeltaCRLIndicator()
	{
		return this.number;
	}

/* *************************************************************

	Internal implementation

****************************************************************/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		// The value is a bare INTEGER, as BaseCRLNumber is just a CRLNumber, with no enclosing
		// SEQUENCE.
		enc.encodeInteger(number);
		this.extVal = enc.toByteArray();
	}
	protected void decodeExtValue() throws ASN1Exception
	{
		// Replaces any number set earlier with the one decoded from extVal.
		this.number = (new DERDecoder(extVal)).decodeInteger();
	}
	protected boolean shouldOmitted()
	{
		// A null number is the only case treated as empty; zero still counts as a value.
		return (this.number == null);
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Delta CRL Indicator:");
		if (this.critical)
			buf.append(" critical");
		buf.append('\n');

		// The value goes one level deeper than the header line.
		indent(buf, indent+1);
		if (shouldOmitted())
		{
			buf.append("<empty>\n");
		}
		else
		{
			buf.append("0x");
			// The number is printed in lowercase hex with no padding, so 255 prints as "0xff".
			buf.append(number.toString(16));
			buf.append('\n');
		}
	}
}
