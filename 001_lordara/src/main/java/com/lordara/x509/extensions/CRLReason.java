package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * CRLReason class is an implementation of <code>ReasonCode</code> extension
 * defined in RFC3280, <b>Internet X.509 Public Key Infrastructure Certificate
 * and CRL Profile</b>.
 * <p>The reasonCode extension identifies the reason for the certificate revocation.
 * CRL issuers are strongly encouraged to include meaningful reason codes in CRL
 * entries where they can be provided to users for informational purposes.
 * A reasonCode value of unspecified (0) is treated the same as the absence of
 * the reasonCode extension.
 *
 * <p>To encode a Reason code on a CRL entry:
 * <pre><code>
 * X509CRLInfo crl = new X509CRLInfo();
 * crl.revoke("AA1234AA", new Date());
 * ...
 * ASN1CRLEntry entry = crl.getEntry("AA1234AA"); // retrieve entry
 * entry.addExtension(new CRLReason(CRLReason.CESSATION_OF_OPERATION));
 * ...
 * </code></pre>
 * Note that if reason code is <code>CERTIFICATE_HOLD</code>, the invalidity date
 * extension, which defined in section 5.3.2 of RFC 3280, should also be supported:
 * <pre><code>
 * ...
 * entry.addExtension(new CRLReason(CRLReason.CERTIFICATE_HOLD));
 * entry.addExtension(new InvalidityDate(new Date(0)));
 * ...
 * </code></pre></p>
 *
 * <p>
 * ASN.1 syntax of Reason code is defined as: <br>
 * <pre>
 * id-ce-cRLReason OBJECT IDENTIFIER ::= { id-ce 21 }
 *	-- reasonCode ::= { CRLReason }
 *	CRLReason ::= ENUMERATED {
 *			 unspecified             (0),
 *			 keyCompromise           (1),
 *			 cACompromise            (2),
 *			 affiliationChanged      (3),
 *			 superseded              (4),
 *			 cessationOfOperation    (5),
 *			 certificateHold         (6),
 *			 removeFromCRL           (8),
 *			 privilegeWithdrawn      (9),
 *			 aACompromise           (10) }
 * </pre>
 *
 * @see		CRLNumber
 * @see		InvalidityDate
 */
public class CRLReason extends Extension
{
	public static final String OID = "2.5.29.21";

	// Reason code values
	public static final int UNSPECIFIED = 0;
	public static final int KEY_COMPROMISE = 1;
	public static final int CA_COMPROMISE = 2;
	public static final int AFFILIATION_CHANGED = 3;
	public static final int SUPERSEDED = 4;
	public static final int CESSATION_OF_OPERATION = 5;
	public static final int CERTIFICATE_HOLD = 6;
	// skip value 7
	public static final int REMOVE_FROM_CRL = 8;
	public static final int PRIVILEGE_WITHDRAWN = 9;
	public static final int AA_COMPROMISE = 10;

	// Reason code value
	private int reason = UNSPECIFIED;

	/**
	 * Constructs empty reason code extension.
	 */
	public CRLReason()
	{
		super();
		this.setExtensionID(OID);
		// This extension should be marked "non-critical" in all CRLs.
		this.setCritical(false);
	}

	/**
	 * Constructs reason code extension.
	 * @param reason reason code
	 */
	public CRLReason(int reason)
	{
		this();
		this.reason = reason;
	}

	/**
	 * Constructs reason code extension from encoded data.
	 * @param encoding DER encoding of reason code extension
	 */
	public CRLReason(byte[] encoding) throws ASN1Exception
	{
		this();

		// Decode this extension from encoded data.
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	/**
	 * Sets the CRL reason code.
	 * <p> Specified code value is encoded with DER encoding.
	 * @param reason reason code
	 * @see		X509CRLEntry
	 */
	public void setCRLReason(int reason)
	{
		modified = true;
		this.reason = reason;
	}

	/**
	 * Gets the CRL reason code.
	 * @return reason code
	 */
	public int getCRLReason()
	{
		return reason;
	}


/* *****************************************************************

	Internal implementation

********************************************************************/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeEnumeration(reason);
		extVal = enc.toByteArray();
	}
	protected void decodeExtValue() throws ASN1Exception
	{
		reason = (new DERDecoder(extVal)).decodeEnumeration();
	}
	protected boolean shouldOmitted()
	{
		return (reason == UNSPECIFIED);
	}

	public static int getCRLReason(String value)
	{
		int ret = UNSPECIFIED;
		if (value.equalsIgnoreCase("KEYCOMPROMISE"))
			ret = KEY_COMPROMISE;
		else if (value.equalsIgnoreCase("CACOMPROMISE"))
			ret = CA_COMPROMISE;
		else if (value.equalsIgnoreCase("AFFILIATIONCHANGED"))
			ret = AFFILIATION_CHANGED;
		else if (value.equalsIgnoreCase("SUPERSEDED"))
			ret = SUPERSEDED;
		else if (value.equalsIgnoreCase("CESSATIONOFOPERATION"))
			ret = CESSATION_OF_OPERATION;
		else if (value.equalsIgnoreCase("CERTIFICATEHOLD"))
			ret = CERTIFICATE_HOLD;
		else if (value.equalsIgnoreCase("REMOVEFROMCRL"))
			ret = REMOVE_FROM_CRL;

		return ret;
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 CRL Reason:");
		if (this.critical)
			buf.append(" critical");
		buf.append('\n');

		indent(buf, indent+1);
		switch (reason)
		{
		case UNSPECIFIED:
			buf.append("Unspecified\n");
			break;
		case KEY_COMPROMISE:
			buf.append("Key Compromise\n");
			break;

		case CA_COMPROMISE:
			buf.append("CA Compromise\n");
			break;

		case AFFILIATION_CHANGED:
			buf.append("Affiliation Changed\n");
			break;

		case SUPERSEDED:
			buf.append("Superseded\n");
			break;

		case CESSATION_OF_OPERATION:
			buf.append("Cessation Of Operation\n");
			break;

		case CERTIFICATE_HOLD:
			buf.append("Certificate Hold\n");
			break;

		case REMOVE_FROM_CRL:
			buf.append("Remove From CRL\n");
			break;

		case PRIVILEGE_WITHDRAWN:
			buf.append("Privilege Withdrawn\n");
			break;

		case AA_COMPROMISE:
			buf.append("AA Compromise\n");
			break;
		}
	}
}
