/*
 * Checked exception that can carry an error code along with its message. The code stays null
 * unless the two-argument constructor is used.
 */
package com.melvarix.wasf.util;

public class InvalidLenAttrValueException extends Exception 
{
	private String errorCode;
	
	public InvalidLenAttrValueException()
	{
	}

	public InvalidLenAttrValueException(String msg) 
	{
		super(msg);		
	}

	public InvalidLenAttrValueException(String code, String msg) 
	{
		super(msg);		
		errorCode = code;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
