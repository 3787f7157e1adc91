package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;

import java.util.Vector;

/**
 * Certificates of a PKCS#7 SignedData.
 * <pre>
 * CertificateSet ::= SET OF Certificate
 * </pre>
 */
public class Certificates
{
	private Vector certs = new Vector();

	public Certificates()
	{
	}

	/** @return the certificates as X509CertImpl objects. */
	public Vector getAsVector()
	{
		return certs;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		certs.removeAllElements();
		int set = dec.decodeSetOf();
		while (!dec.endOf(set)) {
			X509CertImpl cert = new X509CertImpl();
			cert.decode(dec);
			certs.addElement(cert);
		}
	}
}
