/*
 * Data field separator, the full-width bar, as a string and a char.
 */
package com.melvarix.ewc.service;

public class ServiceConstants
{
	public static final String DATA_SEP = "｜";
	public static final char DATA_SEP_CHAR = '｜';

	private ServiceConstants()
	{
	}
}
