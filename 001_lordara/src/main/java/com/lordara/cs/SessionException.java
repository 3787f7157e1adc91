package com.lordara.cs;

import com.lordara.plugin.exception.ProtocolException;

public class SessionException extends ProtocolException {

	/**
	 * @param msg error message
	 * @param nested nested exception
	 */
	public SessionException(String msg, Exception nested) {
		super(msg, nested);
	}
}
