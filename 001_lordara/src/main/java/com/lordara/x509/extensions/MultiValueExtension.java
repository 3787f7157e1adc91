package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An extension that a CA sets from several numbered configuration properties
 * (<code>prefix + 1</code>, <code>prefix + 2</code>, ...).
 */
public interface MultiValueExtension
{
	public boolean loadExtension(boolean critical, String oid, X509Certificate caCert,
		String prefix, Properties props);
}
