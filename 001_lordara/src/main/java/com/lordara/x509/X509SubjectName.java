package com.lordara.x509;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.cert.CertificateException;

/**
 * Something that holds a subject name and subject alternative names,
 * as checked by name constraints.
 */
public interface X509SubjectName
{
	public Name getSubjectName() throws CertificateException;

	public SubjectAltName getSubjectAltName() throws CertificateException;
}
