/*
 * Wraps a servlet HTTP session behind the EwcSession interface and answers whether the current
 * request belongs to a logged-in user. isLive stores the request, the response and the request's
 * session in instance fields. Every attribute, timing and invalidate method afterwards reads that
 * stored session, so isLive must run on an instance before any of those delegating calls. The
 * user, error and origin-code getters return fixed null or zero values.
 */
package com.melvarix.ewc.session;

import com.melvarix.ewc.service.ServiceManager;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultEwcSession implements EwcSession 
{

    static Log log = LogFactory.getLog(DefaultEwcSession.class);
    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession httpSession;

    public DefaultEwcSession() 
    {
    }

    /**
     *  return value
     *  t - login, f - not login
     */
    public boolean isLive(HttpServletRequest req, HttpServletResponse res) 
    {

        request = req;
        response = res;

        // Calling getSession() with no argument creates a session when the request has none, so a
        // first visit yields a new, empty session rather than no session.
        httpSession = request.getSession();
        
        String isSessionDebug = "";
        
        isSessionDebug = ServiceManager.getConfiguration().getString("service.ewcsession.debug");

        // The configuration value NOT_CHECK turns the login check off and reports every caller as
        // logged in; any other value falls through to the attribute check below.
        if("NOT_CHECK".equals(isSessionDebug))
        {
            return true;
        }
        else 
        {
	        log.debug("think session["+httpSession+"]");
	        if (httpSession == null) 
	        {
	            return false;
	        }
	        // A session counts as logged in only when it holds a non-null EWC_USER attribute; the
	        // attribute's type and content are not examined.
	        Object EWC_USER = httpSession.getAttribute("EWC_USER");
	        log.debug("think EWC_USER["+EWC_USER+"]");
	        if (EWC_USER == null) 
	        {
	            return false;
	        }  
            return true;
        }
    }

    public String getUserID() 
    {
        return null;
    }

    public int getErrorCode() 
    {
        return 0;
    }

    public String getErrorMsg() 
    {
        return null;
    }

    public String getOriginErrCode() 
    {
        return null;
    }

    /**
     * Scans the cookies in array order and returns the value of the first one whose name matches
     * exactly, case included. It returns null when no cookie matches or the request carries no
     * cookies, and it uses the request passed in, not the stored one.
     */
    public String getCookieValue(HttpServletRequest request, String cookieName) 
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(cookieName)) {
                    return cookies[i].getValue();
                }
            }
            return null;
        }  else {
            return null;
        }
    }

    public void invalidate() {
      httpSession.invalidate();
    }

    public Object getAttribute(String name) {
        return httpSession.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return httpSession.getAttributeNames();
    }

    public long getCreationTime() {
        return httpSession.getCreationTime();
    }

    public long getLastAccessedTime() {
        return httpSession.getLastAccessedTime();
    }

    /**
     * The servlet's int interval, in seconds, is widened to long here.
     */
    public long getMaxInactiveInterval() {
        return httpSession.getMaxInactiveInterval();
    }

    public void removeAttribute(String name) {
        httpSession.removeAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        httpSession.setAttribute(name, value);
    }

    public void setMaxInactiveInterval(int interval) {
        httpSession.setMaxInactiveInterval(interval);
    }
}
