/*
 * Holds one log record: time, client, host, level, source and message, plus a map of extra values
 * copied from the user's request and session. The no-argument constructor reads its time and
 * hostname from the Global singleton, and the accessors turn the fields into the text a message
 * maker prints.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//--this is log message
public class LogEvent
{
	public String log_time;
	public String log_client;
	public String log_host; // for System Loggging
	public int log_level;
	public String log_source;
	public String log_message;
	/**
	 * Keys copied from a request start with "request." and keys from a session start with
	 * "session.".
	 */
	private HashMap msgMap; // to get requst/session from ctx

	public LogEvent() {
		Global g = Global.getInstance();
		msgMap = new HashMap();
		log_time = (String) g.get("time");
		log_host = (String) g.get("hostname");
		// Level starts at DEBUG; source, message and client stay null until set.
		log_level = Log.DEBUG;
		g = null;
	}

	/**
	 * Sets the host, not the client, so getLogClient falls back to getHost.
	 */
	public LogEvent(String time, String host, int level, String source, String msg) {
		msgMap = new HashMap();
		log_time = time;
		log_host = host;
		log_level = level;
		log_source = source;
		log_message = msg;
	}

	/**
	 * The client IP comes first here and level follows source, so the argument order differs from
	 * the other constructor.
	 */
	public LogEvent(String uip, String time, String source, int level, String msg) {
		msgMap = new HashMap();
		log_client = uip;
		log_time = time;
		log_level = level;
		log_source = source;
		log_message = msg;
	}

	public String getTime() {
		return log_time;
	}

	public String getLogClient() {
		String cip = log_client; // for USER Logging
		if (cip != null) {
			return cip;
		} else {
			return getHost();
		}
	}

	public String getLogMessage() {
		return log_message;
	}

	/**
	 * Reads the IP from the Global singleton on each call rather than returning log_host.
	 */
	public String getHost() {
		return Global.getInstance().getHostIp();
	}

	public String getLevel() {
		String rs = null;
		switch (log_level) {
		case Log.ERR :
			rs = "error";
			break;
		case Log.WARN :
			rs = "warn ";
			break;
		case Log.INFO :
			rs = "info ";
			break;
		case Log.VERBOSE :
			rs = "verbo";
			break;
		case Log.DEBUG :
			rs = "debug";
			break;
		case Log.TRACE :
			rs = "trace ";
			break;
		case Log.USER :
			rs = "user ";
			break;
		// Any level without a case falls back to the DEBUG label.
		default :
			rs = "debug";
		}
		return rs;
	}

	public String getLogSource() {
		return log_source;
	}

	public void setUserRequest(UserRequest request) {
		// Example: an entry "id" becomes "request.id"; a key already in the map is overwritten.
		Set set = request.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			msgMap.put(new StringBuffer().append("request.").append(key).toString(), value);
		}
	}

	public void setUserSession(UserSession session) {
		Set set = session.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			msgMap.put(new StringBuffer().append("session.").append(key).toString(), value);
		}
	}

	public void setLogMessage(String msg) {
		log_message = msg;
	}

	public Object put(Object key, Object value) {
		return msgMap.put(key, value);
	}

	public Object get(Object key) {
		return msgMap.get(key);
	}

	/**
	 * Returns the live map, so changes through it change this event.
	 */
	public HashMap getMessageMap() {
		return msgMap;
	}
}
