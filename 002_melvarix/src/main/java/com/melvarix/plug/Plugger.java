/*
 * Static factory for WASF's pluggable parts. Most getters return a fresh default object on each
 * call, while the pool monitor and history logger are created lazily, once, under the class lock.
 * initPlugger can swap the log message maker class, and it must run before getLogMessageMaker for
 * the swap to take effect.
 */
package com.melvarix.plug;

import com.melvarix.wasf.cm.Monitor;
import com.melvarix.wasf.cm.PoolMonitor;
import com.melvarix.wasf.common.HistoryLogger;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.dom.RequestInspector;
import com.melvarix.wasf.dom.SimpleRequestInspector;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.FormatBase;
import com.melvarix.wasf.util.LogMessageMaker;
import com.melvarix.wasf.util.PatternFormat;
import com.melvarix.wasf.util.Tracer;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WASF plug-in registry: hands out the formatter, request inspector, tracer, monitors and
 * log message maker that the engine uses. The defaults are the tree's own classes; the
 * log message maker may be replaced with the class named by "log.messageMaker".
 */
public class Plugger {
	static Log log = LogFactory.getLog(Plugger.class);
	/**
	 * Starts as the default, so getLogMessageMaker works even if initPlugger never runs.
	 */
	private static Class messageMaker = LogMessageMaker.class;
	private static Monitor poolMonitor;
	private static HistoryLogger historyLogger;

	public static void initPlugger() {
		String name = Config.getProperty("log.messageMaker");
		if (name == null || name.length() == 0) return;
		try {
			// Only loads the class. Whether it extends LogMessageMaker and has a public
			// no-argument constructor is found out only in getLogMessageMaker.
			messageMaker = Class.forName(name);
		} catch (ClassNotFoundException e) {
			log.error("log.messageMaker [" + name + "] not found; the default is used", e);
		}
	}

	public static LogMessageMaker getLogMessageMaker() {
		try {
			// An unloadable class or one that is not a LogMessageMaker (a ClassCastException)
			// falls back to the default without logging, again on every call.
			return (LogMessageMaker) messageMaker.newInstance();
		} catch (Exception e) {
			return new LogMessageMaker();
		}
	}

	public static String doEncode(String str, int mode) {
		return WasfUtil.doEncode(str, mode);
	}

	public static FormatBase getFormatter() {
		return new PatternFormat();
	}

	public static RequestInspector getRequestInspector(UserRequest req, UserSession ses, String map, EFRecordSet result) {
		return new SimpleRequestInspector(req, ses, map, result);
	}

	public static Tracer getTracer() {
		return new Tracer();
	}

	/**
	 * synchronized makes the lazy creation happen at most once across threads, so every caller
	 * shares one monitor.
	 */
	public static synchronized Monitor getPoolMonitor() {
		if (poolMonitor == null) poolMonitor = new PoolMonitor();
		return poolMonitor;
	}

	public static synchronized HistoryLogger getHistoryLogger() {
		if (historyLogger == null) historyLogger = new HistoryLogger();
		return historyLogger;
	}

	/** extra values for Global; none by default */
	public static Hashtable setGlobal() {
		// Returns a new empty table on each call, so a caller may fill it without affecting
		// others.
		return new Hashtable();
	}
}
