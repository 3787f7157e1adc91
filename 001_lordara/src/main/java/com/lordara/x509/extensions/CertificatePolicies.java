package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * CertificatePolicies class is an implementation of "Certificate Policies" extension
 * defined in RFC3280, <b>Internet X.509 Public Key Infrastructure Certificate
 * and CRL Profile</b>.
 *
 * <p>The certificate policies extension contains a sequence of one or more policy
 * information terms, each of which consists of an object identifier (OID) and
 * optional qualifiers. The optional qualifiers, which may be present,
 * are <em>not</em> expected to change the definition of the policy.
 *
 * <p>To Create a Certificate Policies extension on a public key certificate:
 * <pre><code>
 * X509CertInfo certInfo = new X509CertInfo();
 * ...
 * CertificatePolicies policyExt = new CertificatePolicies();
 * PolicyInfo policyInfo = new PolicyInfo();
 * ...
 * policyInfo.setPolicyID(policyOID);
 * policyInfo.setQualifierType(PolicyInfo.CPS_QUALIFIER);
 * policyInfo.setCPSURI(cpsURI);
 * ...
 * policyExt.add(policyInfo);
 * certInfo.addExtension(policyExt);
 * ...
 * </code></pre></p>
 *
 * <p>RFC3280 recommends that policy information terms are listed in order of
 * their OID values to facilitate certificate comparison.
 *
 * <p>If a <code>CertificatePolicies</code> extension is used by the BaseVerifier
 * or PathVerifier for policy processing, the verifier must be initialized with
 * the set of policy identifiers which are acceptable to the relying party.
 * This initialization is represented by the "initial-policy-set" constrained
 * input defined by RFC3280.
 * <pre>
 *	Properties props = new Properties();
 *	props.put(VerifierParams.PARAM_INITIAL_POLICY_SET, "1.3.6.1.4.1.102.1.1,"
 *			+ "1.3.6.1.4.1.102.1.2");
 *	verifier.initialize(props); </code></pre></p>
 *
 *
 * <p>
 * ASN.1 syntax of certificate policies is defined as:
 * <pre> <code>
 *SEQUENCE SIZE (1..MAX) OF PolicyInformation
 *PolicyInformation ::= SEQUENCE {
 *	policyIdentifier	CertPolicyId,
 *	policyQualifiers	SEQUENCE SIZE (1..MAX) OF
 *							PolicyQualifierInfo OPTIONAL  }
 *CertPolicyId ::= OBJECT IDENTIFIER
 *PolicyQualifierInfo ::= SEQUENCE {
 *	policyQualifierId	PolicyQualifierID,
 *	qualifier			ANY DEFINED BY policyQualifierId }
 *PolicyQualifierID ::= OBJECT IDENTIFIER
 * </code></pre></p>
 *
 * <p><b>IMPORTANT:</b> All class implementing <code>PolicyQualifierInfo</code> must
 * be registered a new qualifier class to <code>PolicyInfo</code> class.
 * Example:
 * <blockquote>
 * <code><code>
 * PolicyInfo.addQualifierClass(PolicyInfo.ANYPOLICY_OID,
 *			"org.foo.pki.x509.qualifiers.FooQualifier");
 * </code></code>
 * </blockquote>
 *
 * @see		PolicyInfo
 * @see		PolicyQualifierInfo
 * @see		UserNotice
 */
public class CertificatePolicies extends Extension implements MultiValueExtension
{
	public static final String OID = "2.5.29.32";

	// Certificate policies
	private Vector policies; // vector of PolicyInfos

	public CertificatePolicies()
	{
		super();
		this.setExtensionID(OID);
		// is not marked critical
		this.setCritical(false);

		policies = new Vector();
	}

	public CertificatePolicies(byte[] encoding) throws ASN1Exception
	{
		this();

		// Decode this extension from encoded data.
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	/**
	 * Add an policy info into this <code>CertificatePolicies</code> extension.
	 * @param	info policy information
	 */
	public void add(PolicyInfo info)
	{
		this.modified = true;
		policies.addElement(info);
	}

	/**
	 * Removes all certificate policies.
	 */
	public void clear()
	{
		this.modified = true;
		policies.removeAllElements();
	}

	/**
	 * Returns the elements of this certificate policies extension as
	 * a list of <code>PolicyInfo</code>s. The elements are
	 * enumerated in the order in which the corresponidng policies been added.
	 * @return	an enumeration of <code>PolicyInfo</code>s.
	 */
	public Enumeration elements()
	{
		return policies.elements();
	}
	/**
	 * Returns the number of policies of this extension.
	 * @return	the number of selected policies
	 */
	public int size()
	{
		return policies.size();
	}

	/**
	 * Returns a policy information at the specified position in this extension.
	 * @param index index of the policy to return.
	 * @return	the policy information at the specified position, or
	 *			null if specified index has no policy info.
	 */
	public PolicyInfo policyAt(int index)
	{
		if (index < 0 || index >= policies.size()) return null;

		return (PolicyInfo)policies.elementAt(index);
	}

	public ASN1OID[] getPolicyIDs()
	{
		ASN1OID[] oids = new ASN1OID[policies.size()];
		for(int i=0; i< oids.length; i++)
		{
			oids[i] = policyAt(i).getPolicyID();
		}

		return oids;
	}

	public PolicyInfo getPolicy(ASN1OID oid)
	{
		for(int i=0; i<policies.size(); i++)
		{
			PolicyInfo ti = (PolicyInfo)policies.elementAt(i);
			if (ti.equals(oid))	return ti;
		}

		return null;
	}

/* *************************************************************

	Internal implementation

****************************************************************/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequenceOf();
		for(int i=0; i<policies.size(); i++)
		{
			PolicyInfo asn1 = (PolicyInfo)policies.elementAt(i);
			asn1.encode(enc);
		}
		enc.endOf(seq);
		this.extVal = enc.toByteArray();
	}
	protected void decodeExtValue() throws ASN1Exception
	{
		policies.removeAllElements();

		BERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequenceOf();

		while(!dec.endOf(seq))
		{
			PolicyInfo asn1 = new PolicyInfo();
			asn1.decode(dec);
			policies.addElement(asn1);
		}
	}
	protected boolean shouldOmitted()
	{
		return (policies.size() == 0);
	}

	public boolean loadExtension(boolean critical, String extName,
												X509Certificate cert,
												String oid, Properties props)
		{
			int ix = 1;
			while (true)
			{
				PolicyInfo info = new PolicyInfo();
				String name = oid;
				String value = props.getProperty(name + ix + ".policyid");
				if (value == null) break;
				info.setPolicyID(value);

				String prefix = oid + ix + ".qualifier.";
				info.loadQualifiers(prefix, props, info);
				
				policies.addElement(info);
				ix++;
			}

			return (policies.size() > 0);
		}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Certificate Policies:");
		if (this.critical)
			buf.append(" critical");
		buf.append('\n');
		if (!shouldOmitted())
		{
			for(int i=0; i<policies.size(); i++)
			{
				PolicyInfo info = (PolicyInfo)policies.elementAt(i);
				indent(buf, indent+1);
				buf.append("Policy Information:\n");
				info.toString(buf, indent+2);
			}
		}
		else
		{
			indent(buf, indent+1);
			buf.append("<empty>\n");
		}
	}
}
