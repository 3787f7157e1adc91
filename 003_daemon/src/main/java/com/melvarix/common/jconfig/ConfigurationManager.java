/*
 * Returns a named jConfig configuration, first loading name_config.xml from the directory held by
 * JConfig.Global when that file exists and jConfig has no handler for the name yet.
 */
package com.melvarix.common.jconfig;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.handler.XMLFileHandler;

/**
 * JConfig.Global의 디렉토리에서 &lt;name&gt;_config.xml을 읽는 jConfig ConfigurationManager.
 * 파일이 없으면 jConfig 기본 방식(CLASSPATH)으로 읽는다.
 */
public class ConfigurationManager
{
	static Log log = LogFactory.getLog(ConfigurationManager.class);

	public static synchronized Configuration getConfiguration(String name)
	{
		org.jconfig.ConfigurationManager cm = org.jconfig.ConfigurationManager.getInstance();
		String path = JConfig.Global.getConfigPath();
		File file = new File(path == null ? "." : path, name + "_config.xml");
		// With no path set or no such file, jConfig's own default lookup serves the name.
		if (path != null && cm.getConfigurationHandler(name) == null && file.exists())
		{
			try
			{
				cm.load(new XMLFileHandler(file.getPath()), name);
			}
			catch (ConfigurationManagerException ex)
			{
				// A failed load is only logged, and the lookup below still runs.
				log.error("설정 파일을 읽지 못했습니다. file=" + file, ex);
			}
		}
		return org.jconfig.ConfigurationManager.getConfiguration(name);
	}
}
