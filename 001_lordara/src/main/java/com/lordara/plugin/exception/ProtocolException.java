package com.lordara.plugin.exception;

/**
 * Error while running a security protocol; carries the exception that caused it.
 */
public class ProtocolException extends LordaraException
{
	public ProtocolException(String msg, Exception nested)
	{
		super(msg, nested);
	}
}
