package com.melvarix.common.jconfig;

/**
 * jConfig(org.jconfig) 전역 설정: 설정 파일 디렉토리와 jConfig 시스템 속성
 * (jconfig.parser, jconfig.errorhandler).
 */
public class JConfig
{
	public static class Global
	{
		private static String configPath;

		/**
		 * 설정 파일(&lt;path&gt;/&lt;name&gt;_config.xml) 디렉토리를 지정하고,
		 * 이미 읽은 설정은 버려서 다음 조회 때 다시 읽게 한다.
		 */
		public static synchronized void setConfigPath(String path)
		{
			configPath = path;
			org.jconfig.ConfigurationManager cm = org.jconfig.ConfigurationManager.getInstance();
			String[] names = cm.getConfigurationNames();
			for (int i = 0; i < names.length; i++)
			{
				cm.removeConfiguration(names[i]);
			}
		}

		public static synchronized String getConfigPath()
		{
			return configPath;
		}

		public static void setProperty(String key, String value)
		{
			System.setProperty(key, value);
		}
	}
}
