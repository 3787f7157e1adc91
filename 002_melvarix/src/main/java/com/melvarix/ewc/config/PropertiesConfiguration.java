/*
 * Loads a properties file through the Apache Commons Configuration parent when constructed, and
 * rethrows the library's exception as this package's ConfigurationException, keeping the original
 * as the cause.
 */
package com.melvarix.ewc.config;

/**
 * .properties 파일에서 읽은 설정 정보.
 */
public class PropertiesConfiguration extends org.apache.commons.configuration.PropertiesConfiguration implements Configuration
{
	public PropertiesConfiguration(String fileName) throws ConfigurationException
	{
		try
		{
			setFileName(fileName);
			load();
		}
		catch (org.apache.commons.configuration.ConfigurationException ex)
		{
			throw new ConfigurationException("설정 파일을 읽지 못했습니다. file=" + fileName, ex);
		}
	}
}
