package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

/**
 * CertificateIssuer class is an implementation of <code>CertificateIssuer</code>
 * extension defined in RFC3280, <b>Internet X.509 Public Key Infrastructure
 * Certificate and CRL Profile</b>.
 * <p>CRL entries issued by an indirect CRL are assumed to have no issuer unless
 * a CRL Entry extension of type <code>CertificateIssuer</code> is present.
 * If no <code>CertificateIssuer</code> CRL entry extension is provided, then
 * the CRL issuer is assumed to be the issuer of the last CRL entry present in
 * the CRL, or if this is the first entry, the indirect CRL is assumed to be the
 * issuer.</p>
 *
 * <p>To encode a Certificate Issuer extension on a CRL entry:
 * <pre><code>
 * X509CRLInfo crl = new X509CRLInfo();
 * crl.revoke("AA1234AA", new Date());
 * ...
 * ASN1CRLEntry entry = crl.getEntry("AA1234AA"); // retrieve entry
 * entry.addExtension(new CertificateIssuer(myGeneralName));
 * ...
 * </code></pre></p>
 *
 * <p>
 * ASN.1 syntax of CRL entry Certificate Issuer is defined as: <br>
 * <pre>
 * id-ce-certificateIssuer OBJECT IDENTIFIER ::= { id-ce 29 }
 *
 * CertificateIssuer ::= GeneralNames
 * </pre>
 *
 * @see		X509CRLEntry
 */
public class CertificateIssuer extends Extension
{
	public static final String OID = "2.5.29.29";

	// General names
	private GeneralNames names;

	public CertificateIssuer()
	{
		super();
		this.setExtensionID(OID);
		this.setCritical(false);

		names = new GeneralNames();
	}

	/**
	 * Constructs certificate issuer from <code>GeneralNames</code>
	 * @param names list of General names
	 */
	public CertificateIssuer(GeneralNames names)
	{
		super();
		this.setExtensionID(OID);
		this.setCritical(false);

		this.names = names;
	}

	/**
	 * Constructs certificate issuer extension from encoded data.
	 * @param encoding DER encoding of issuer name
	 */
	public CertificateIssuer(byte[] encoding) throws ASN1Exception
	{
		this();

		// Decode this extension from encoded data.
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	/**
	 * Adds an issuer to this certificate issuer extension.
	 * @param name issuer name
	 * @see GeneralName
	 */
	public void add(GeneralName name)
	{
		this.modified = true;
		names.add(name);
	}

	/**
	 * Adds an issuer to this certificate issuer extension.
	 * @param gnType General Name type
	 * @param gnValue General Name value
	 * @see GeneralName
	 */
	public void add(int gnType, String gnValue)
	{
		this.modified = true;

		GeneralName name = new GeneralName();
		name.set(gnType, gnValue);
		names.add(name);
	}

	/**
	 * Removes all selected certificate issuers.
	 */
	public void clear()
	{
		names.clear();
	}

	/**
	 * Returns the number of issuers.
	 * @return	the number of selected issuers
	 */
	public int size()
	{
		return names.size();
	}

	/**
	 * Returns the elements of this certificate issuer extension as
	 * a list of <code>GeneralName</code>s. The elements are
	 * enumerated in the order in which been selected.
	 * @return		an enumeration of <code>GeneralName</code>s
	 */
	public Enumeration elements()
	{
		return names.elements();
	}

/* *************************************************************

	Internal implementation

****************************************************************/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		names.encode(enc);
		this.extVal = enc.toByteArray();
	}
	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		names.decode(dec);
	}
	protected boolean shouldOmitted()
	{
		return (names.size() == 0);
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Certificate Issuer:");
		if (this.critical)
			buf.append(" critical");
		buf.append('\n');
		if (shouldOmitted())
		{
			indent(buf, indent + 1);
			buf.append("<empty>\n");
		}
		else
		{
			names.toString(buf, indent + 1, true);
		}
	}
}
