package com.lordara.asn1;

/**
 * Thrown when a string holds characters its ASN.1 string type does not allow.
 */
public class IllegalCharactersException extends ASN1Exception
{
	public IllegalCharactersException(String type, String value)
	{
		super("Illegal characters for " + type + " : " + value);
	}
}
