/*
 * Serves an HTML page on GET that reports whether four property files in the web application's
 * config directory can be loaded. doGet checks them in a fixed order: service, protocol, resource,
 * then log4j. For each one it builds a path with a getXxxConfiguration helper, constructs a
 * PropertiesConfiguration from it, and appends a success or failure line to a single message
 * string. A shared flag records whether any check failed, and a final overall pass or fail line is
 * added. doException then writes the whole message as the response, whichever the outcome.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.config.PropertiesConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 설치가 정상적으로 되었는 지 확인한다.
 */
public class InstallTestServiceController extends HttpServlet {
	static Log log = LogFactory.getLog(InstallTestServiceController.class);
	private static final String SERVICE_TYPE_USER = "user";
	private static final String SERVICE_TYPE_SECURITY = "security";
	
	/**
	 * Reassigned by each of the four checks in doGet; the checks use only whether construction
	 * finished without an exception.
	 */
	private Configuration config;
	
	public void doGet(HttpServletRequest servletReq, HttpServletResponse servletRes)
	throws ServletException, IOException {
		String message = "";
		// Starts true and is cleared by any failed check, so the final line reports success only
		// when all four files loaded.
		boolean isSuccess = true;
		
		//service.properties
		try {
			// An exception thrown while constructing is caught below and reported as a failure
			// with the path, and the next check still runs.
			config = new PropertiesConfiguration(getServiceConfiguration());
			message = "<html><body>";
			
			if(config == null) {
				message += "<b>service.properties파일을 읽지 못했습니다.</b><br><br>";
				isSuccess = false;
			} else {
				message += "<b>service.properties파일 읽기 성공!!</b> (" + getServiceConfiguration() + ")<br><br>";
			}
		} catch(Exception ex) {
			message += "<b>service.properties파일을 읽지 못했습니다.(" + getServiceConfiguration() + ")</b><br><br>";
			isSuccess = false;
		}

		//protocol.properties
		try {
			config = new PropertiesConfiguration(getProtocolConfiguration());
			if(config == null) {
				message += "<b>protocol.properties파일을 읽지 못했습니다.</b><br><br>";
				isSuccess = false;
			} else {
				message += "<b>protocol.properties파일 읽기 성공!!</b>(" + getProtocolConfiguration() + ")<br><br>";
			}
			message += "</body></html>";
		} catch(Exception ex) {
			message += "<b>protocol.properties파일을 읽지 못했습니다.</b><br><br>";
			isSuccess = false;
		}
		
		//resource.properties
		try {
			config = new PropertiesConfiguration(getResourceConfiguration());
			if(config == null) {
				message += "<b>resource.properties파일을 읽지 못했습니다.</b><br><br>";
				isSuccess = false;
			} else {
				message += "<b>resource.properties파일 읽기 성공!!</b>(" + getResourceConfiguration() + ")<br><br>";
			}
			message += "</body></html>";
		} catch(Exception ex) {
			message += "<b>resource.properties파일을 읽지 못했습니다.</b><br><br>";
			isSuccess = false;
		}
		
		//log4j.properties
		try {
			config = new PropertiesConfiguration(getLogConfiguration());
			if(config == null) {
				message += "<b>log4j.properties파일을 읽지 못했습니다.</b><br><br>";
				isSuccess = false;
			} else {
				message += "<b>log4j.properties파일 읽기 성공!!</b>(" + getLogConfiguration() + ")<br><br>";
			}
			message += "</body></html>";
		} catch(Exception ex) {
			message += "<b>log4j.properties파일을 읽지 못했습니다.</b><br><br><br><br>";
			isSuccess = false;
		}
		
		//최종 결과
		if(isSuccess){
			message += "<b>설치 테스트 성공했습니다.";
		}else{
			message += "<b>설치 테스트 실패했습니다.";
		}
		// The response status is left at the servlet default, so the outcome shows only in the
		// page text.
		doException(servletReq, servletRes, message);
	}
	
	private String getServiceHome() {
		// The file-system path of the web application root; each helper below appends the
		// separator, "config", the separator again and the file name.
		return getServletContext().getRealPath("/");
	}
	
	private String getServiceConfiguration() {
		return getServiceHome()+File.separatorChar+"config"+File.separatorChar+"service.properties";
	}

	private String getProtocolConfiguration() {
		return getServiceHome()+File.separatorChar+"config"+File.separatorChar+"protocol.properties";
	}

	private String getResourceConfiguration() {
		return getServiceHome()+File.separatorChar+"config"+File.separatorChar+"resource.properties";
	}
	
	private String getLogConfiguration() {
		return getServiceHome()+File.separatorChar+"config"+File.separatorChar+"log4j.properties";
	}
		
	private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, String response)
	throws ServletException, IOException {
		// Marks the page as HTML with a fixed charset and asks clients not to reuse a cached copy,
		// so a reload reflects the files as they are now.
		servletRes.setContentType("text/html; charset=KSC5601");
		servletRes.setHeader("Cache-Control", "no-cache");
		PrintWriter out = servletRes.getWriter();
		out.println(response);
		out.close();
	}
}
