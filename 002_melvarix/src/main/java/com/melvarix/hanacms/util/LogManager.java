/*
 * Fills the current thread's log4j MDC with customer, user, request-name and client-address values
 * for a web request, or with blanks and a given name for work outside a request. setUserLog also
 * writes a debug line describing the request through a commons-logging Log.
 */
package com.melvarix.hanacms.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

public class LogManager {
	static Class logManagerClass;	
	/**
	 * The class reference is looked up by name once, when the class is initialized; classForName
	 * turns a ClassNotFoundException into a NoClassDefFoundError.
	 */
	static Log log = LogFactory.getLog(logManagerClass == null ? (logManagerClass = classForName("com.melvarix.hanacms.util.LogManager")) : logManagerClass);
	public static void setUserLog(HttpSession session, HttpServletRequest request) {
		String customerId = (String)session.getValue("custid");
		String userId = (String)session.getValue("userid");
		String requestUri = request.getRequestURI();
		// The request name is the last path segment without its extension: for /app/cust/login.do,
		// begin is 9 and end is 15, which gives login.
		int begin = requestUri.lastIndexOf('/');
		int end = requestUri.lastIndexOf('.');
		// With no dot, or with a dot only in an earlier segment as in /a.b/list, the name runs to
		// the end of the URI and gives list.
		if ((end == -1) || (end < begin)) {
			end = requestUri.length();
		}
		String requestName = requestUri.substring(begin+1, end);
		String remoteAddr = request.getHeader("WL-Proxy-Client-IP");
		String sessionId = request.getRequestedSessionId();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer()
				.append("CUSTOMER_ID=[").append(customerId)
				.append("], USER_ID=[").append(userId)
				.append("], REQUEST_URI=[").append(requestUri)
				.append("], REQUEST_NAME=[").append(requestName)
				.append("], REMOTE_ADDR=[").append(remoteAddr)
				.append("], SESSION_ID=[").append(sessionId)
				.append("]").toString()
			);
		}
		if (customerId == null) customerId = "";
		if (userId == null) userId = "";		
		// The MDC is updated only when the WL-Proxy-Client-IP header is present and non-blank;
		// otherwise the thread's MDC keeps whatever it already holds.
		if (remoteAddr != null && remoteAddr.trim().length() > 0) {			
			MDC.put("customer_id", customerId.trim());
			MDC.put("user_id", userId.trim());
			MDC.put("request_name", requestName.trim());
			MDC.put("remote_addr", remoteAddr.trim());
		}
	}
	public static void setApplicationLog(String requestName) {
		MDC.put("customer_id", "");
		MDC.put("user_id", "");
		MDC.put("request_name", requestName);
		MDC.put("remote_addr", "");
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
