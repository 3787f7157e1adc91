/*
 * Sends each logging event to a separate daily rolling log file chosen by the value the current
 * thread has put into the log4j MDC under the id key. append reads that id and drops events whose
 * id is null or blank. getAppender looks up a cached child appender for the id, and createAppender
 * builds one lazily the first time an id appears. Every child gets this appender's layout and
 * append flag. close passes the close call on to all cached children.
 */
package com.melvarix.hanacms.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class IdFileAppender extends AppenderSkeleton {
	//-------------------------------------------------------------------------
	// Static variables
	//-------------------------------------------------------------------------
	private static final String DEFAULT_ID_KEY = "id";
	/**
	 * Rolling suffix added to the rotated file name: a literal dot followed by year-month-day, so
	 * files roll once a day.
	 */
	private static final String DATE_PATTERN = "'.'yyyy-MM-dd";
	//-------------------------------------------------------------------------
	// instance variables
	//-------------------------------------------------------------------------
	private HashMap appenders = new HashMap();
	private String idKey;
	private String file;
	private String repository;
	private boolean fileAppend;
	//-------------------------------------------------------------------------
	// open properties for (configuration)
	//-------------------------------------------------------------------------
	public String getIdKey() { return (idKey==null) ? DEFAULT_ID_KEY : idKey; }
	public void setIdKey(String idKey) { this.idKey = idKey; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getRepository() { return repository; }
	public void setRepository(String repository) { this.repository = repository; }
	public boolean getAppend() { return fileAppend; }
	public void setAppend(boolean fileAppend) { this.fileAppend = fileAppend; }
	//-------------------------------------------------------------------------
	// override from AppenderSkeleton class
	//-------------------------------------------------------------------------
	public void close() {
		// The children are closed, but nothing is removed from the map.
		if (closed) return;
		if (!appenders.isEmpty()) {
			for (Iterator iter = appenders.values().iterator(); iter.hasNext();) {
				Appender appender = (Appender) iter.next();
				appender.close();
			}
		}
	}
	
	//-------------------------------------------------------------------------
	// override from AppenderSkeleton class
	//-------------------------------------------------------------------------	
	public boolean requiresLayout() { return true; }
	
	//-------------------------------------------------------------------------
	// override from AppenderSkeleton class
	//-------------------------------------------------------------------------	
	protected void append(LoggingEvent event) {
		// The id comes from the logging thread's MDC, so each thread sets its own id before
		// logging.
		String id = (String)MDC.get(getIdKey());
		if (isValid(id)) {
			Appender appender = getAppender(id);
			if (appender != null) {
				appender.doAppend(event);
			}
		}
	}
	
	/**
	 * Returns the cached appender, or creates, names, lays out and caches a new one. If creation
	 * throws IOException, the error goes to errorHandler and null is returned without caching. The
	 * next event with that id will therefore try to create it again.
	 */
	protected Appender getAppender(String id) {
		Appender appender = (Appender)appenders.get(id);
		if (appender == null) {
			try {
				appender = createAppender(id);
				appender.setName(getClass().getName() + "." + id);
				// The children reuse this appender's layout, which is why requiresLayout returns
				// true.
				appender.setLayout(getLayout());				
				appenders.put(id, appender);
			} catch (IOException ex) {
				errorHandler.error("Could not create appender for " + id, ex, ErrorCode.FILE_OPEN_FAILURE);
			}
		}
		return appender;
	}
	
	/**
	 * With repository "logs", id "u1" and file "app.log", the path is "logs/u1/app.log".
	 */
	protected Appender createAppender(String id) throws IOException {
		// one daily rolling file per id: <repository>/<id>/<file>
		StringBuffer filePath = new StringBuffer(64);
		filePath.append(getRepository());
		filePath.append('/').append(id);
		File parent = new File(filePath.toString());
		// The per-id directory must exist before DailyRollingFileAppender opens the file. mkdirs
		// also creates any missing repository directories.
		if (!parent.exists()) parent.mkdirs();
		filePath.append('/').append(getFile());
		// This constructor opens the file right away, so IOException comes from here and is
		// handled in getAppender.
		DailyRollingFileAppender appender = new DailyRollingFileAppender(getLayout(), filePath.toString(), getDatePattern());
		appender.setAppend(getAppend());		
		return appender;
	}
	
	/**
	 * A whitespace-only id counts as missing, so such events are dropped instead of going to a
	 * blank directory.
	 */
	private boolean isValid(String id) {
		return (id != null) && (id.trim().length() > 0);
	}
	private String getDatePattern() {
		return DATE_PATTERN;
	}
}
