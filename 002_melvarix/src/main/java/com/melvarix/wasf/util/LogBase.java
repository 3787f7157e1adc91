/*
 * Declares the logging contract: numeric levels from ERR (0) to NONE (7), plus overloads of log
 * that each come in a pair, one plain and one taking a WasfContext first. A message can come from
 * a class name, an object, an exception, a throwable or a ready LogEvent.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.common.WasfContext;

public interface LogBase
{
	int ERR = 0;
	int WARN = 1;
	int INFO = 2;
	int VERBOSE = 3;
	int DEBUG = 4;
	int TRACE = 5;
	int USER = 6;
	int NONE = 7;
	/**
	 * DEFAULT has the same value as DEBUG (4).
	 */
	int DEFAULT = 4;

	/**
	 * Takes one of the level numbers above.
	 */
	void setDEFAULT(int level); //Default Logging Level
	void setLogMessageMaker(); //sets the default message maker.

	//
	// System Logs.
	//
	void log(String cls, int level, String msg);
	void log(WasfContext contex, String cls, int level, String msg);

	void log(Exception e);
	void log(WasfContext contex, Exception e);

	void log(Throwable t);
	void log(WasfContext contex, Throwable t);

	void log(Object o, int level, String msg);
	void log(WasfContext contex, Object o, int level, String msg);

	void log(LogEvent e, String msg);
	void log(WasfContext contex, LogEvent e, String msg);

	void log(LogEvent e);
	void log(WasfContext contex, LogEvent e);

	void log(Object o, String msg);
	void log(WasfContext contex, Object o,String msg);

	void log(String cls, String msg);
	void log(WasfContext contex, String cls,String msg);

	void log(String msg);
	void log(WasfContext contex, String msg);
}
