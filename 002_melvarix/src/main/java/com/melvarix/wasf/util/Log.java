/*
 * Static logging front end: a static initializer starts one LogMonitor on the stream named by
 * log.file (suffixed "_app" when Const.isWeb is false), takes the message maker from Plugger, and
 * turns the log.level digit string into a BitSet of enabled levels. Each log overload builds a
 * LogEvent, stamped with host and time or with the request client, and passes it to
 * logMonitor.log. The static overloads that take a level filter it through logable first, while
 * the instance overloads for throwables and for a context with a bare message skip that check.
 * loggingOn and loggingOff flip bits at runtime.
 */
package com.melvarix.wasf.util;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.WasfContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.BitSet;

public class Log implements Serializable {
	private static Log __log__ = null;
	private static WasfUtil wu = WasfUtil.getInstance();

	private static String host = "";

	//
	// static public vars.
	//
	public final static int ERR = 0;
	public final static int WARN = 1;
	public final static int INFO = 2;
	public final static int VERBOSE = 3;
	public final static int DEBUG = 4;
	public final static int TRACE = 5;
	public final static int USER = 6;

	// System Logging Constants.
	private final static int NONE = 7;

	// default logging level
	private static int DEFAULT = DEBUG;

	/** this is the instance of logMonitor used by the system **/
	private static LogMonitor logMonitor = null;

	/** methods for log **/
	private static LogMessageMaker lmm = null; // make message

	private static PrintStream _wtl_log_ = null;
	private static int[] bset = null;
	private static BitSet bits = null;

	static {
		// used to init static variables
		logMonitor = new LogMonitor();

		host = (String) Global.getInstance().get("hostname");

		String logStream = Config.getProperty("log.file");
		if (!Const.isWeb) {
			// if applet, attach _app to log file
			logStream += "_app";
		}
		logMonitor.addStream(logStream);
		logMonitor.start();

		setLogMessageMaker(Config.getProperty("log.messageMaker"));

		// Each character must be a decimal digit, or parseInt throws during class initialization;
		// for example "0101000" gives [0,1,0,1,0,0,0], enabling WARN (1) and VERBOSE (3), while
		// the default "0000000" enables nothing.
		String s = Config.getProperty("log.level", "0000000");
		bset = getIntArray(s);

		bits = new BitSet(bset.length);

		for (int i = 0; i < bset.length; i++) {
			// Only odd digits enable a level, so '2' leaves it off and '3' turns it on.
			if (bset[i] % 2 == 1) {
				// --if == 1 then on
				bits.set(i);
			}
		}
	}

	/**
	 * Default Logging Level. It is set to DEBUG as default.
	 **/
	public static void setDEFAULT(int level) {
		// Accepting 7 (NONE) makes every DEFAULT-level call through log(String),
		// log(Object,String) and log(String,String) fail logable and be dropped.
		if (level >= 0 && level <= 7)
			DEFAULT = level;
		else
			level = DEBUG;
	}

	/**
	 * Obtains the message maker from the plugger; messageMaker is not used.
	 **/
	private static void setLogMessageMaker(String messageMaker) {
		lmm = Plugger.getLogMessageMaker();
	}

	// -- singleton
	private Log() {
	}

	static Class logClass;

	public static Log getInstance() {
		if (__log__ == null) {
			// The Class object is loaded on first use and serves only as the lock; loadClass
			// rethrows failure as an Error so it can sit inside this expression.
			synchronized (logClass == null ? logClass = loadClass("com.melvarix.wasf.util.Log") : logClass) {
				if (__log__ == null) {
					__log__ = new Log();
				}
			}
		}
		return __log__;
	}

	//
	// part1 : system(no or not real client request)
	// logs for System part
	//
	public static void log(String cls, int level, String msg) {
		if (!logable(level))
			return;
		Object o = null;
		String cls2 = null;

		boolean classFound = true;
		try {
			// Loading by name may run that class's static initializer; if the class cannot be
			// resolved, the raw string is logged as the source instead.
			o = Class.forName(cls);
		} catch (ClassNotFoundException cnfe) {
			classFound = false;
		} catch (NoClassDefFoundError ncdfe) {
			classFound = false;
		}
		try {
			cls2 = ((Class) o).getName();
		} catch (Exception e) {
			classFound = false;
		}
		if (!classFound) {
			cls2 = cls;
		}

		LogEvent e = new LogEvent(wu.getNow(), host, level, cls2, msg);
		logMonitor.log(e);
	}

	final public void log(Exception e) {
		// The stack trace is printed into memory and decoded with the platform charset; it is
		// always logged at WARN with no logable check.
		String str = new String(getBytesFromThrowable(e));
		LogEvent ev = new LogEvent(wu.getNow(), host, WARN, "java.lang.System", str);
		logMonitor.log(ev);
	}

	final public void log(Throwable t) {
		String str = new String(getBytesFromThrowable(t));
		LogEvent ev = new LogEvent(wu.getNow(), host, WARN, "java.lang.System", str);
		logMonitor.log(ev);
	}

	final private byte[] getBytesFromThrowable(Throwable t) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		PrintWriter p = new PrintWriter(bo);
		t.printStackTrace(p);
		p.close();
		return bo.toByteArray();
	}

	public static void log(Object o, int level, String msg) {
		if (!logable(level))
			return;
		String cls = null;
		try {
			// A null o throws NullPointerException here, so the source becomes "null".
			cls = o.getClass().getName();
		} catch (Exception e) {
			cls = "" + o;
		}
		LogEvent e = new LogEvent(wu.getNow(), host, level, cls, msg);
		logMonitor.log(e);
	}

	//
	// part2 : user(real user request included)
	// logs for User part
	//
	public static void log(WasfContext ctx, Object o, int level, String msg) {
		if (!logable(level))
			return;
		// Without a request there is no client to attach, so the system-part form is used.
		if (ctx == null || ctx.getRequest() == null) {
			log(o, level, msg);
			return;
		}
		String cls = null;
		try {
			cls = o.getClass().getName();
		} catch (Exception e) {
			cls = "" + o;
		}

		LogEvent e = new LogEvent(ctx.getRequestClient(), wu.getNow(), cls, level, msg);
		logMonitor.log(e);
	}

	final public void log(WasfContext ctx, int level, Throwable t) {
		Throwable ta = t;
		String str = new String(getBytesFromThrowable(ta));
		// Unlike the static overloads, the level is not filtered, so a disabled level is still
		// logged.
		LogEvent e = new LogEvent(ctx.getRequestClient(), wu.getNow(), "java.lang.System", level, str);
		logMonitor.log(e);
	}

	final public void log(WasfContext ctx, String msg) {
		// DEFAULT is used without logable, so the event is logged even when that level is switched
		// off.
		LogEvent e = new LogEvent(ctx.getRequestClient(), wu.getNow(), "java.lang.System", DEFAULT, msg);
		logMonitor.log(e);
	}

	final public void log(WasfContext ctx, Throwable t) {
		log(ctx, WARN, t);
	}

	public static void log(LogEvent e, String msg) {
		// The message is overwritten on the caller's own event before it is queued.
		e.setLogMessage(msg);
		logMonitor.log(e);
	}

	public static void log(LogEvent e) {
		logMonitor.log(e);
	}

	public static void log(Object o, String msg) {
		log(o, DEFAULT, msg);
	}

	public static void log(String cls, String msg) {
		log(cls, DEFAULT, msg);
	}

	public static void log(String msg) {
		log("java.lang.System", DEFAULT, msg);
	}

	/** checks for logable 0-6 **/
	private static boolean logable(int level) {
		// Levels at or past the string's length read as false because BitSet returns false beyond
		// its set bits; a negative level throws IndexOutOfBoundsException.
		if (level >= NONE)
			return false;
		return bits.get(level);
	}

	private static int[] getIntArray(String s) {
		int len = s.length();
		int[] ri = new int[len];
		for (int i = 0; i < len; i++) {
			ri[i] = Integer.parseInt(String.valueOf(s.charAt(i)));
		}
		return ri;
	}

	/**
	 * Writes the time and the object separated by a tab, flushing each line, and does nothing
	 * while _wtl_log_ is null.
	 */
	public void wtltrace(Object o) {
		if (_wtl_log_ == null)
			return;
		// --trying to syncronized the access to _wtl_log_
		synchronized (_wtl_log_) {
			_wtl_log_.println(wu.getTime() + "\t" + o);
			_wtl_log_.flush();
		}
	}

	//
	// logging management -- set or clear one or more log flags.
	//
	public static void loggingSet(int level, boolean bFlag) {
		if (bFlag)
			loggingOn(level);
		else
			loggingOff(level);
	}

	public static void loggingOn(int level) {
		// Setting bit 7 or above has no effect on filtering, since logable rejects any level of
		// NONE or more before reading the bits.
		bits.set(level);
	}

	public static void loggingOff(int level) {
		bits.clear(level);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
