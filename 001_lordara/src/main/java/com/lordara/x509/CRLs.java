package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;

import java.util.Vector;

/**
 * CRLs of a PKCS#7 SignedData.
 * <pre>
 * CertificateRevocationLists ::= SET OF CertificateList
 * </pre>
 */
public class CRLs
{
	private Vector crls = new Vector();

	public CRLs()
	{
	}

	/** @return the CRLs as X509CRLImpl objects. */
	public Vector getAsVector()
	{
		return crls;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		crls.removeAllElements();
		int set = dec.decodeSetOf();
		while (!dec.endOf(set)) {
			X509CRLImpl crl = new X509CRLImpl();
			crl.decode(dec);
			crls.addElement(crl);
		}
	}
}
