package com.lordara.asn1.useful;

/**
 * Turns a decoded generic Extension into its typed class.
 */
public interface ExtensionBuilder
{
	public Extension build(Extension ext);
}
