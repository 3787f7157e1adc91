package com.lordara.plugin.util;

import com.lordara.plugin.exception.LordaraException;
import com.lordara.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers of the plug-in.
 */
public class CertUtil
{
	/**
	 * Reads a certificate given as PEM text or as bare Base64 of its DER encoding.
	 */
	public static X509Certificate loadCertificate(String cert) throws LordaraException
	{
		try {
			byte[] data = cert.getBytes("ISO-8859-1");
			if (cert.indexOf("-----BEGIN") < 0)
				data = Base64Util.decode(data);
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new LordaraException("[CertUtil:loadCertificate] " + e, e);
		}
	}
}
