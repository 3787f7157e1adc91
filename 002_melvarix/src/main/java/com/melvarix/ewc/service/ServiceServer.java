package com.melvarix.ewc.service;

import java.net.URL;

/**
 * 사용자 세션을 공유하는 클러스터의 다른 서버. (PropertyConfigurator가 만든다)
 */
public class ServiceServer
{
	private final URL url;

	public ServiceServer(URL url)
	{
		this.url = url;
	}

	/**
	 * 서버의 기준 URL (UserSessionCluster가 서블릿 이름을 붙인다)
	 */
	public URL getUrl()
	{
		return url;
	}

	public String toString()
	{
		return url.toString();
	}
}
