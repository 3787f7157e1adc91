package com.lordara.plugin.exception;

/**
 * Error of the Lordara plug-in (certificates, keys, the client-server protocol).
 */
public class LordaraException extends Exception
{
	public LordaraException(String msg)
	{
		super(msg);
	}

	public LordaraException(String msg, Exception nested)
	{
		super(msg, nested);
	}
}
