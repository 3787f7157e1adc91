package com.melvarix.xchannel.service;

/**
 * DATA_SEP and DATA_SEP_CHAR hold the same character; change both together.
 */
public class ServiceConstants
{
	/**
	 * The 'DATA_SEP' is a delimiter of string data.
	 */
	public static final String DATA_SEP = "\uff5c";

	/**
	 * The 'DATA_SEP_CHAR' is a delimiter of string data.
	 */
	public static final char DATA_SEP_CHAR = '\uff5c';

	/**
	 * default constructor
	 */
	private ServiceConstants()
	{
	}

}
