package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.util.StringUtil;

/**
 * DistPoint class implements CRL distribution point.
 *
 * <p>There are three essential CRL distribution point attributes:
 * <ul>
 * <li>distribution point name (DPN)
 * <li>revocation reasons to be included in the CRL
 * <li>CRL issuer
 * </ul>
 * <p>DPN attribute identifies one or more of the locations at which the CRL
 * issued to a particular scope can be retrieved. A DPN can contain either
 * a full name or a name <em>relative</em> to an X.500 distinguished name
 * associated with the CRL issuer. If the source of the CRL is known in
 * advance, then a full CRL distribution point will identify the source CRL.</p>
 *
 * <p>Revocation reasons restrict the CRL scope to be</p>
 * <ul>
 * <li>key compromise
 * <li>ca compromise
 * <li>affiliation changed
 * <li>superseded
 * <li>certificate hold
 * <li>cessation of operation
 * <li>privilege withdrawn
 * <li>aa compromise
 * </ul>
 * <p>A distribution point with no <em>reasons</em> listed is for all reasons.</p>
 *
 * <p>CRLIssuer identifies the issuer of a CRL in which the entry can be
 * found if the certificate is revoked. A CRL issuer may be required if the CRL
 * distribution point is delegated (means that the indirect CRL issuer is not
 * the end-entity's certificate issuer). A distribution point is issued by
 * the same CRL issuer of the scope if CRL issuer is absent. A CRL
 * issuer is often the end-entity's certificate issuer.</p>
 *
 * <p> <b>Distribution point ::= SEQUENCE {
 *	[0] distributionPoint			DistributionPointName OPTIONAL,
 *	[1] reasons						ReasonFlags OPTIONAL,
 *	[2] crlIssuer					GeneralNames OPTIONAL }</b>
 *
 * @see		CRLDistributionPoints
 * @see		DistributionPointName
 * @see		ReasonFlags
 */
public class DistPoint extends ASN1Object
{
	// CRL distribution point name
	private DPN dpn;
	// reason flags
	private ReasonFlags reasons;
	// General name of CRL issuers
	private GeneralNames issuer;

	// [0] constructed, context-specific
	private static final int DPN_TAG = 0xA0;
	// [1] primitive, context-specific
	private static final int REASON_TAG = 0x81;
	// [2] constructed, context-specific
	private static final int ISSUER_TAG = 0xA2;

	// GeneralName choice for uniformResourceIdentifier
	private static final int URI_NAME_TYPE = 6;


	public DistPoint()
	{
		dpn = null;
		reasons = null;
		issuer = new GeneralNames();
	}

	/**
	 * Adds reason of revocation for which this distribution point is used.
	 * @param reason RFC3280 reason code
	 */
	public void setReason(int reason)
	{
		this.modified = true;

		if (reasons == null) reasons = new ReasonFlags();

		reasons.set(reason);
	}

	/**
	 * Removes reason of revocation for which this distribution point is used.
	 * @param reason RFC3280 reason code
	 */
	public void unsetReason(int reason)
	{
		this.modified = true;

		if (reasons == null) reasons = new ReasonFlags();

		reasons.unset(reason);
	}

	/**
	 * Sets all reasons according to provided reason code string.
	 * @param rsnCode a bit string treated as a reason code
	 */
	public void setReasons(String rsnCode)
	{
		this.modified = true;

		if (reasons == null) reasons = new ReasonFlags();

		reasons.setReasons(rsnCode);
	}

	/**
	 * check given reason code is in this reasons flag.
	 * @param code reason code
	 */
	public boolean isAReason(int code)
	{
		if (reasons == null) return false;

		return reasons.isAReason(code);
	}

	/**
	 * Adds an issuer to CRL issuers of this distribution point.
	 * <p>CRL issuers must be specified, for those extensions (Authority/Subject Key ID) which
	 * present but without specifying an issuer.
	 * @param name name of the existing issuer
	 */
	public void addIssuer(String name)
	{
		this.modified = true;

		GeneralName issuer = new GeneralName();
		issuer.setFromString(name);
		this.issuer.add(issuer);
	}

	/**
	 * Adds an issuer to CRL issuers of this distribution point.
	 * <p>CRL issuers must be specified, for those extensions (Authority/Subject Key ID) which
	 * present but without specifying an issuer.
	 * @param name name of the existing issuer
	 */
	public void addIssuer(Name name)
	{
		this.modified = true;

		GeneralName issuer = new GeneralName(name);
		this.issuer.add(issuer);
	}
	/**
	 * Adds distribution point name for this distribution point.
	 * @param gUri general name URI
	 */
	public void addDistPointURI(String[] gUri)
	{
		for (int i = 0; i < gUri.length; i++)
		{
			addDistPointURI(gUri[i]);
		}
	}

	/**
	 * Adds distribution point name for this distribution point.
	 * @param gUri general name URI
	 */
	public void addDistPointURI(String gUri)
	{
		modified = true;

		GeneralName name = new GeneralName();
		name.set(URI_NAME_TYPE, gUri);

		if (dpn == null)
			dpn = new DPN();

		dpn.fullName.add(name);
		dpn.selected = 0;
	}

	/**
	 * Sets distribution point name for this distribution point.
	 * <p>In the case of delta CRL issuers, the distribution point of CRL
	 * containing the delta CRL indicator must be the point relative to
	 * CRL issuer name.
	 * @param rdn RDN string containing the distribution name.
	 */
	public void setDistPointRDN(String rdn) throws IllegalArgumentException
	{
		this.modified = true;

		if (dpn == null)
			dpn = new DPN();

		dpn.rname.set(rdn);
		dpn.selected = 1;
	}

	public GeneralNames getIssuer()
	{
		return issuer;
	}
	public boolean containsFullName()
	{
		if (dpn == null || (dpn.selected != 0)) return false;
		return true;
	}

	/**
	 * Gets distribution point names.
	 * <p>There may be three possibilities for the contents of this attribute.
	 * <ul>
	 * <li>If the distribution point contains the complete CRL, the attribute
	 *     contains the name(s) for this complete CRL.
	 * <li>If the distribution point contains the partitioned CRL and it
	 *     resides in the CRL issuer's X.500 directory entry, this attribute
	 *     contains the DN (Distinguished Name) from the entry in which the
	 *     CRL (or partitioned CRL) resides. This DN is the same as the
	 *     the DN of the certificate being used to obtain this CRL.
	 * <li>If the partitioned CRL does not reside in the CRL issuer's directory
	 *     name, this field contains the DN for where this CRL is located, and
	 *	   cRLIssuer field contains the directory name of the CRL issuer.
	 * </ul>
	 * @see		DistributionPointName
	 */
	public GeneralNames getFullName()
	{
		if (dpn == null || (dpn.selected == 1)) return null;
		return dpn.fullName;
	}
	public RDN getRDN()
	{
		if (dpn == null || dpn.selected == 0) return null;
		return dpn.rname;
	}


/* *************************************************************

	ASN1 encoding/decoding

****************************************************************/
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();

		if (dpn != null)
		{
			int oid = enc.encodeExplicit(DPN_TAG);
			dpn.encode(enc);
			enc.endOf(oid);
		}
		if (reasons != null)
		{
			enc.nextIsImplicit(REASON_TAG);
			reasons.encode(enc);
		}
		if (issuer.size() > 0)
		{
			enc.nextIsImplicit(ISSUER_TAG);
			issuer.encode(enc);
		}

		enc.endOf(seq);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();

		if (dec.nextIsOptional(DPN_TAG))
			this.dpn = null;
		else
		{
			this.dpn = new DPN();
			int oid = dec.decodeExplicit(DPN_TAG);
			dpn.decode(dec);
			dec.endOf(oid);
		}

		if (dec.nextIsOptional(REASON_TAG))
			reasons = null;
		else
		{
			reasons = new ReasonFlags();
			dec.nextIsImplicit(REASON_TAG);
			reasons.decode(dec);
		}
		if (dec.nextIsOptional(ISSUER_TAG))
			issuer.clear();
		else
		{
			dec.nextIsImplicit(ISSUER_TAG);
			issuer.decode(dec);
		}

		dec.endOf(seq);
	}
	protected boolean shouldOmitted()
	{
		return ((dpn == null) && (reasons == null) && (issuer.size() == 0));
	}

	public void toString(StringBuffer buf, int indent)
	{
		if (dpn != null)
		{
			StringUtil.indent(buf, indent);
			buf.append("Distribution Point Name:\n");
			dpn.toString(buf, indent + 1);
		}
		if (reasons != null && !reasons.isClean())
		{
			StringUtil.indent(buf, indent);
			buf.append("Reasons :\n");
			StringUtil.indent(buf, indent + 1);
			buf.append(reasons.toString());
			buf.append('\n');
		}
		if (issuer.size() > 0)
		{
			StringUtil.indent(buf, indent);
			buf.append("CRL Issuer :\n");
			issuer.toString(buf, indent + 1, true);
		}
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer(40);
		this.toString(buf, 0);
		return new String(buf);
	}

}
