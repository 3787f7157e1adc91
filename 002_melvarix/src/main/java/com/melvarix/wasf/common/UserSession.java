/*
 * Wraps an HTTP request and acts as a map whose reads and writes go to the UserObject held in the
 * session attribute "UserObject" when one exists, and otherwise to this Hashtable itself. get, put
 * and isLogin first call setHttpSession, which looks up the existing session without creating one
 * and sets the login flag from whether a session was found. The uo field caches the UserObject
 * read by the last get or put. remove, keys, elements, the contains methods and toString route on
 * that cached value, so their results depend on whether get or put ran earlier.
 */
package com.melvarix.wasf.common;

import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.util.Config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserSession extends Hashtable implements Serializable {
	/**
	 * The Class passed to the logger is loaded once through loadClass and cached in
	 * userSessionClass.
	 */
	static Log log=LogFactory.getLog((UserSession.userSessionClass == null) ? (UserSession.userSessionClass = loadClass("com.melvarix.wasf.common.UserSession")) : UserSession.userSessionClass);

	private HttpSession sess;
	private HttpServletRequest req;

	private boolean login = false;
	private UserObject uo;
	
	public UserSession() {
	}
	public UserSession(HttpServletRequest req) {
		this.req=req;
	}

	public UserSession(UserRequest req) {
		this.req=req.getHttpServletRequest();
	}

	public void setHttpSession() {
		try {
			// Passing false means an absent session is reported as null rather than created.
			sess=req.getSession(false); //If there's no session yet, it returns null.
			if(sess==null) return;
			// Login is set true whenever any session exists, whether or not it holds a UserObject.
			login = true;
		} catch(NullPointerException npe) {
			sess = null;
			login = false;
			log.debug("UserSession NO-setHttpSession=>"+login);
		}
	}

	public HttpSession getHttpSession() {
		if(sess==null) setHttpSession();
		return sess;
	}

	public void invalidateSession() {
		try {
			sess = req.getSession(false); //If there's no session yet, it returns null.
			if(sess!=null) {
				sess.invalidate();
			}
		} catch(NullPointerException npe) {
			sess.invalidate();
		}
	}


	/**
	 * 0) "userip"이면 요청의 원격 주소를 돌려줌.
	 * 1) UserObject에서 찾음.
	 * 2) 1)에서 찾아지지 않으면, 이 객체 자체에서 찾음.
	 * @return java.lang.Object
	 * @param key java.lang.Object
	 */
	public Object get(Object key) {
		log.debug("UserSession get() started.");
		Object o= null;

		setHttpSession();

		// The key must be a String, or the cast throws ClassCastException. "userip" is answered
		// from the request and never from stored values.
		if(((String)key).equals("userip")) {
			if(req!=null) return req.getRemoteAddr();
			else return null;
		}
		try {
			// With no session the NullPointerException is caught, and uo keeps whatever the
			// previous call cached.
			uo=(UserObject)sess.getAttribute("UserObject");
		} catch(NullPointerException npe1) {
			login=false;
			if(log.isInfoEnabled())log.info("UserSession there's no UserObject in session.");
		}
		try {
			o = uo.get(key);
		} catch(NullPointerException npe2) {
			if(log.isInfoEnabled())log.info("UserSession there's no UserObject in session.");
		}
		try {
			// Falls back to this table only when the UserObject is missing, lacks the key or maps
			// it to null. For example, a value put before login is still found here afterwards.
			if(o == null) {
				o = super.get(key);
			}
		} catch(Exception e3) {
			if(log.isInfoEnabled())log.info("UserSession there's no key value in session.super");
		}

		log.debug("UserSession get() ended.");
		return o;
	}

	public Object put(Object key, Object value) {
		Object o=null;
		
		setHttpSession();
		// Without a session the value is kept locally, and null is returned instead of any
		// previous value.
		if(login == false) {
			super.put(key, value);
			return null;
		} else if(sess==null) {
			super.put(key, value);
			return null;
		}
		try {
			uo=(UserObject)sess.getAttribute("UserObject");
			// A session without a UserObject also stores locally.
			if(uo==null) {
				super.put(key, value);
				return null;
			}
		} catch(NullPointerException npe) {
			login=false;
			return null;
		}
		o = uo.put(key, value);
		// Binds the modified object back into the session attribute.
		sess.setAttribute("UserObject", uo);
		return o;
	}
	
	public String getUserID() {
		return (String)get("userid");
	}
	
	public boolean isLogin() {
		// When the wasf.debug property is "true", every caller counts as logged in without any
		// session check.
		boolean rb = new Boolean(Config.getProperty("wasf.debug", "false")).booleanValue();
		if (rb)return true;
		setHttpSession();
		if(!login || sess==null) return false;
		return sess.getAttribute("UserObject") instanceof UserObject;
	}
	
	/**
	 * Sessionkey remove시 Socket(DB) Connection Recycle을 같이 날린다.
	 */
	public Object remove(Object key) {
		Object o=null;
		// Uses the cached uo, not a fresh read from the session.
		if(uo!=null) {
			o = uo.remove(key);
		} else {
			o = super.remove(key);
		}

		try {
			// Removing "fixedConnection" also drops the matching recycle entry from the
			// ConnectionManager. Exceptions here are swallowed, so the removed value is still
			// returned.
			if(((String)key).equals("fixedConnection")) {
				ConnectionManager cm = ConnectionManager.getInstance();
				uo.get("userCid");
				Object recycle = cm.getRecycle(key);
				if(recycle!=null) {
					cm.removeRecycle(recycle);
					if(log.isInfoEnabled()) log.info("UserSession fixedConnection removed.");
				} else {
					if(log.isInfoEnabled()) log.info("UserSession fixedConnection remove fail.");
				}
			}
		} catch(Exception e) {}
		
		return o;
	}

	public Enumeration keys () {
		return uo==null ? super.keys() : uo.keys();
	}
	
	public java.util.Enumeration elements() {
		return uo==null ? super.elements() : uo.elements();
	}
	
	public boolean contains(java.lang.Object value) {
		return uo==null ? super.contains(value) : uo.contains(value);
	}
	public boolean containsValue(java.lang.Object value) {
		return uo==null ? super.containsValue(value) : uo.containsValue(value);
	}
	public boolean containsKey(java.lang.Object key) {
		return uo==null ? super.containsKey(key) : uo.containsKey(key);
	}
	
	public String toString() {
		return uo==null ? super.toString() : uo.toString();
	}
	static Class userSessionClass;
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError so the static initializer needs no
	 * checked handling.
	 */
	static Class loadClass(String className) {
		try  {
       		return Class.forName(className);
		} catch (ClassNotFoundException e) {
       		throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
