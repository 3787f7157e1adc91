package com.melvarix.ewc.config;

/**
 * 설정 정보를 읽거나 적용하지 못한 경우.
 */
public class ConfigurationException extends Exception
{
	public ConfigurationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
