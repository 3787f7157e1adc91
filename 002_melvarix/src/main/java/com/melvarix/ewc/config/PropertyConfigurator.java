/*
 * Builds every configuration object first and installs them into ServiceManager only at the end. A
 * failure while reading the file, resources, users or cluster URLs therefore throws before any
 * ServiceManager setter runs. ServiceLog is initialized last, from the configuration that was just
 * installed.
 */
package com.melvarix.ewc.config;

import com.melvarix.ewc.log.ServiceLog;
import com.melvarix.ewc.service.PropertyServiceResource;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceServer;
import com.melvarix.ewc.service.ServiceUser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * service.properties를 읽어 ServiceManager에 설정 정보, 메시지 자원, 사용자 리스트,
 * 클러스터 서버 리스트를 설정하고 ServiceLog를 초기화한다.
 * (ServiceConfigurator, ReloadConfiguration, AdminService에서 호출)
 */
public class PropertyConfigurator
{
	/** 메시지 자원 파일 (service.home 기준) */
	public static final String RESOURCE_FILE = "config/resource.properties";
	/** 사용자 리스트 파일 (userlogflag, users) */
	public static final String USER_FILE = "config/user.properties";
	/** 사용자 세션을 공유하는 다른 서버의 기준 URL 리스트 (예: http://host:8080/servlet/) */
	public static final String KEY_CLUSTER_SERVERS = "service.cluster.servers";

	private PropertyConfigurator() {}

	public static void configure(String serviceHome, String configFile) throws ConfigurationException
	{
		// Ensures a trailing separator so the relative file constants join correctly; on Unix,
		// /opt/svc becomes /opt/svc/ before config/user.properties is added.
		if (!serviceHome.endsWith("/") && !serviceHome.endsWith(File.separator))
			serviceHome += File.separator;

		PropertiesConfiguration conf = new PropertiesConfiguration(configFile);
		// Set in memory on the loaded configuration, overriding any file value with the
		// separator-terminated path.
		conf.setProperty("service.home", serviceHome);
		conf.setProperty("configuration.loaded", "true");

		PropertyServiceResource resource = new PropertyServiceResource();
		ServiceUser userList = new ServiceUser();
		try
		{
			resource.load(serviceHome + RESOURCE_FILE);
			userList.load(serviceHome + USER_FILE);
		}
		catch (IOException ex)
		{
			throw new ConfigurationException("메시지 자원 또는 사용자 리스트를 읽지 못했습니다.", ex);
		}

		List servers = new ArrayList();
		// An absent key yields an empty list, so a configuration with no cluster servers is
		// allowed.
		for (Iterator it = conf.getList(KEY_CLUSTER_SERVERS).iterator(); it.hasNext();)
		{
			// Trimmed so stray spaces around list entries do not break URL parsing; a single
			// malformed entry aborts the whole configure call.
			String url = it.next().toString().trim();
			try
			{
				servers.add(new ServiceServer(new URL(url)));
			}
			catch (MalformedURLException ex)
			{
				throw new ConfigurationException("서버 URL이 잘못되었습니다. url=" + url, ex);
			}
		}

		ServiceManager.setConfiguration(conf);
		ServiceManager.setServiceResource(resource);
		ServiceManager.setUserList(userList);
		ServiceManager.setServerList(servers);
		ServiceLog.initialize(conf);
	}
}
