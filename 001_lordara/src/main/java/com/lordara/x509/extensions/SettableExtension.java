package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that a CA sets from one configuration value.
 */
public interface SettableExtension
{
	public boolean loadExtension(boolean critical, String value, X509Certificate cert);
}
