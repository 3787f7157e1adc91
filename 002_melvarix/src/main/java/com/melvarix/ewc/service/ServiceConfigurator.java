/*
 * Servlet whose init does the application's startup setup. It loads service.properties through
 * PropertyConfigurator, then logs values read back through ServiceManager to show what was loaded.
 * Finally it can register a database-monitoring listener. That last step reads protocol.properties
 * from the same config directory. Only when demonitor.notify is exactly "true" does it create the
 * class named by service.dbmonitor.class and add it to the ConnectionManager instance.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.config.ConfigurationException;
import com.melvarix.ewc.config.PropertyConfigurator;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.event.DBMonitoringListener;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service 시작시 초기화 정보를 설정하기 위한 HttpServlet 서브클래스.
 *
 */
public class ServiceConfigurator extends HttpServlet
{
	/**
	 * Application의 시작을 알리고 환경설정 파일을 읽어들인다.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		// super.init must run first: getServletContext and log below depend on the stored config.
		super.init(config);

		log("ServiceConfigurator.init() started.");
		log("current working directory=" + System.getProperty("user.dir"));

		String serviceHome = getServiceHome();
		String configuration = getConfiguration();

		try
		{
			PropertyConfigurator.configure(serviceHome, configuration);
		}
		catch (ConfigurationException ex)
		{
			// Errors are logged and init carries on, so the logging and listener steps still run.
			log("환경설정 오류가 발생하였습니다.", ex);
		}

		//테스트를 위한 측정위치.
		logTestProperties();

		//demonitor.notify setting
		try
		{
			String configfile = serviceHome + File.separator +
			    "config" + File.separator + "protocol.properties";
			Properties cmConfig = WasfUtil.getInstance().getProperties(configfile);
			// "true".equals is null-safe, so a missing demonitor.notify key skips registration,
			// and so does "TRUE".
			if ("true".equals(cmConfig.getProperty("demonitor.notify")))
			{
				// The named class needs an accessible no-argument constructor for newInstance.
				Class clazz = Class.forName(cmConfig.getProperty("service.dbmonitor.class"));
				ConnectionManager.getInstance().addConnectionListener((DBMonitoringListener) clazz.newInstance());
			}
		}
		// 리스너 클래스를 생성하지 못하면 등록하지 않고 넘어간다.
		catch (ClassNotFoundException ex) {}
		catch (IllegalAccessException ex) {}
		catch (InstantiationException ex) {}

		log("ServiceConfigurator.init() ended.");
	}

	protected String getServiceHome()
	{
		return getServletContext().getRealPath("/");
	}

	protected String getConfiguration()
	{
		return getServiceHome() + File.separatorChar +
		    "config" + File.separatorChar + "service.properties";
	}

	private void logTestProperties()
	{
		// This reads the configuration installed by configure above, so it must run after that
		// call.
		Configuration conf = ServiceManager.getConfiguration();
		ServiceResource resource = ServiceManager.getServiceResource();

		String loaded = conf.getString("configuration.loaded");
		String serviceHome = conf.getString("service.home");
		String wasfHome = conf.getString("service.wasf.home");

		String resourceLoaded = resource.getString("resource.loaded");

		Log log = LogFactory.getLog(ServiceConfigurator.class);
		if (log.isInfoEnabled())
		{
			log.info("configuration loaded = [" + loaded + "]");
			log.info("service home = [" + serviceHome + "]");
			log.info("wasf home = [" + wasfHome + "]");
			log.info("resource loaded = [" + resourceLoaded + "]");
		}
	}

	static class EWCConfigMonitor extends Thread
	{
	}
}
