/*
 * Servlet that starts the Allimi daemon when the container starts it. init resolves a service home
 * directory, sets its config subdirectory as the xml.config.path system property, and only then
 * calls MessageSender.startAllimi; destroy only logs.
 */
package com.melvarix.common.daemon.allimi;

import com.melvarix.common.daemon.proc.message.MessageSender;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server 기동시 Daemon기동을 위한 클래스이며 web.xml이나 server.xml에 적용시킬 수 있다.
 * 
 * <pre>
 * &lt;servlet&gt; &lt;servlet-name&gt;AllimiStarter&lt;/servlet-name&gt; &lt;display-name&gt;AllimiStarter&lt;/display-name&gt;
 * &lt;description&gt;ServerDaemon 자동기동을 위한 클래스&lt;/description&gt;
 * &lt;servlet-class&gt;com.melvarix.common.daemon.allimi.AllimiStarter&lt;/servlet-class&gt;
 * &lt;load-on-startup&gt;3&lt;/load-on-startup&gt; &lt;/servlet&gt;
 * 
 * &lt;servlet-mapping&gt; &lt;servlet-name&gt;AllimiStarter&lt;/servlet-name&gt;
 * &lt;url-pattern&gt;/servlet/AllimiStarter&lt;/url-pattern&gt; &lt;/servlet-mapping&gt;
 * </pre>
 * 
 */
public class AllimiStarter extends HttpServlet
{

	private static final long	serialVersionUID	= 3798680654255794390L;

	/**
	 * The logger's class comes from loadClass and is cached in allimiStarterClass during static
	 * initialization.
	 */
	static Log					log					= LogFactory.getLog(AllimiStarter.allimiStarterClass == null ? (allimiStarterClass = loadClass("com.melvarix.common.daemon.allimi.AllimiStarter")) : AllimiStarter.allimiStarterClass);

	public AllimiStarter()
	{
	}

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		log.debug("getServiceHome - " + getServiceHome());
		// The property is set before startAllimi runs, so it is already in place when the daemon
		// starts; for example, a home of /opt/app gives /opt/app/config.
		System.setProperty("xml.config.path", getServiceHome() + File.separator + "config");
		log.error("Allimi Service를 자동으로 시작합니다.");
		MessageSender.startAllimi();
	}

	protected String getServiceHome()
	{
		String PREFIX = "wasf.";
		String label = PREFIX + "home";
		String home = System.getProperty(label);
		// If wasf.home is unset or empty, the web application's real root path is used instead.
		if ((home == null) || "".equals(home))
			return getServletContext().getRealPath("/");
		else
			return home;
	}

	public void destroy()
	{
		log.error("Allimi Service\ub97c \uc790\ub3d9\uc73c\ub85c \uba49\ucdc4\uc2b5\ub2c8\ub2e4.");
	}

	/**
	 * This field has no initializer, so the value assigned while log is initialized is kept
	 * afterwards.
	 */
	static Class allimiStarterClass;

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class becomes an Error, which fails the static initializer that asked for
			// it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
