package com.lordara.asn1;

/**
 * Thrown when a value cannot be encoded or decoded; the parent of ASN1Exception.
 */
public class IllegalEncodingException extends Exception
{
	public IllegalEncodingException()
	{
		super();
	}

	public IllegalEncodingException(String msg)
	{
		super(msg);
	}
}
