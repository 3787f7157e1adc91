package com.melvarix.wasf.servlet;

import javax.servlet.http.HttpServletRequest;

public class ServletRequestUtil {

	private HttpServletRequest req;

	public ServletRequestUtil() {
	}

	public ServletRequestUtil(HttpServletRequest req) {
		this.req = req;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		String sep = System.getProperty("line.separator");
		String tmp;

		String sessionID;

		try {
			sessionID = req.getSession(false).getId();
		} catch (NullPointerException npe1) {
			tmp = "Invalid Session";
			sessionID = tmp;
		}

		sb.append("[SessionID]");
		sb.append(sessionID);
		sb.append(sep);

		tmp = req.getMethod();
		sb.append("[Method]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getPathInfo(); //	The part of this request Path that appears after the Servlet Path
		// but before the query string
		sb.append("[PathInfo]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getQueryString();
		sb.append("[QueryString]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getRequestURI(); //	The portion of this request URI that indicates the context of the
		// request
		sb.append("[RequestURI]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getServletPath();
		sb.append("[ServletPath]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getRemoteUser(); // Returns the login of the user making this request, if the user has
		// been authenticated, or null if the user has not been authenticated
		sb.append("[RemoteUser]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getCharacterEncoding(); // Returns the name of the character encoding used in the body of
		// this request. null 일 경우 ISO-8859-1 이다.
		sb.append("[CharacterEncoding]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getContentLength() + ""; // Returns the length, in bytes, of the request body and made
		// available by the input stream, or -1 if the length is not known
		sb.append("[ContentLength]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getContentType(); // Returns the Internet Media Type of the request body, or null if the
		// type is not known
		sb.append("[ContentType]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getRemoteAddr(); // Returns the Internet Protocol (IP) address of the client or last
		// proxy that sent the request
		sb.append("[RemoteAddr]");
		sb.append(tmp);
		sb.append(sep);

		tmp = req.getRemoteHost(); // Returns the fully qualified name of the client or the last proxy
		// that sent the request the server attempts to resolve the IP address
		// into a host name
		sb.append("[RemoteHost]");
		sb.append(tmp);
		sb.append(sep);

		return sb.toString();

	} //end of toString()
}
