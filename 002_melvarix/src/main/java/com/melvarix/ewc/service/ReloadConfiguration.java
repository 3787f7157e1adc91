/*
 * Servlet that re-reads configuration on a GET request, choosing what to reload from the
 * reloadType parameter. Without the parameter it reloads both EWC and WASF. The EWC path builds
 * the path to service.properties under the web application's config directory and passes it to
 * PropertyConfigurator. The WASF path only signals Const.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.ConfigurationException;
import com.melvarix.ewc.config.PropertyConfigurator;
import com.melvarix.wasf.util.Const;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EWC 및 WASF 환경설정을 다시 읽어들이는 서블릿.
 */
public class ReloadConfiguration extends HttpServlet
{
	static Log log = LogFactory.getLog(ReloadConfiguration.class);

	final static String reloadWASF = "WASF";
	final static String reloadEWC = "EWC";

	/**
	 * reloadType 파라미터가 없으면 EWC와 WASF 설정을 모두 다시 읽는다.
	 */
	public void doGet(HttpServletRequest servletReq, HttpServletResponse servletRes)
	throws ServletException, IOException
	{
		String reloadType = servletReq.getParameter("reloadType");
		// A missing parameter reloads both, EWC first and then WASF.
		if (reloadType == null)
		{
			reloadEWC();
			reloadWASF();
			return;
		}

		// The match is exact and case-sensitive, so "EWC" reloads EWC only, while "ewc" or any
		// other value reloads nothing.
		if (reloadType.equals(reloadEWC))
		{
			reloadEWC();
		}

		if (reloadType.equals(reloadWASF))
		{
			reloadWASF();
		}
	}

	protected void reloadEWC()
	{
		String serviceHome = getServiceHome();
		String configuration = getConfiguration();
		try
		{
			PropertyConfigurator.configure(serviceHome, configuration);
		}
		catch (ConfigurationException ex)
		{
			// A configuration failure is only written to the servlet context log, so the GET still
			// completes normally.
			log("환경설정 오류가 발생하였습니다.", ex);
		}
	}

	protected void reloadWASF()
	{
		Const.setReload();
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
}
