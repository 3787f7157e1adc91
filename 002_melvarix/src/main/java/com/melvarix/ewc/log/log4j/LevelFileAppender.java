package com.melvarix.ewc.log.log4j;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LevelFileAppender.java
 * 레벨별로 파일에 기록하는 Appender
 *
 */
public class LevelFileAppender extends AppenderSkeleton {

	private static final String ANONYMOUS_APPENDER = "anonymous";
	private static final String DATE_PATTERN = "'.'yyyy-MM-dd";
	
	private String type;
	/**
	 * Delegate appenders, keyed "parent.level" or "anonymous", created on demand.
	 */
	private HashMap appenders = new HashMap();
	
	private String repository;
	private String fileName;
	private boolean fileAppend;
	
	private String parentLevelName;
	private String levelName;
	
	/**
	 * Get appender type
	 * @return appender type
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get log file repository
	 * @return log file repository path
	 */
	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	/**
	 * Get log file name
	 * @return log file name
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Get append mode
	 * @return true/false
	 */
	public boolean getAppend() {
		return this.fileAppend;
	}

	public void setAppend(boolean fileAppend) {
		this.fileAppend = fileAppend;
	}

	/**
	 * Get parent level name
	 * @return parent level name
	 */
	public String getParentLevelName() {
		return parentLevelName;
	}

	public void setParentLevelName(String parentLevelName) {
		this.parentLevelName = parentLevelName;
	}

	/**
	 * Get level name
	 * @return level name
	 */
	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	
	/**
	 * Get Service Appender.<br>
	 * 해당 서비스 세션(MDC)을 가지고 Appender를 조회한다.
	 * @param parentName parent MDC category name
	 * @param name MDC category name
	 */
	public Appender getServiceAppender(String parentName, String name) {
		// Lookup only. Returns null until an event carrying these MDC values has created the
		// appender.
		return (Appender) this.appenders.get(new StringBuffer().append(parentName).append(".").append(name).toString());
	}
	
	/**
	 * Get Anonymous Appender.
	 * @return Anonymous Appender
	 */
	public Appender getAnonymousServiceAppender() {
		// Returns null until getAnonymousAppender() has created it.
		return (Appender) this.appenders.get(ANONYMOUS_APPENDER);
	}

	/**
	 * Close appender.
	 */
	public void close() {
		if (this.closed) {
	        return;
	    }
		
	    if (!this.appenders.isEmpty()) {
	      for (Iterator iter = this.appenders.values().iterator(); iter.hasNext(); ) {
	        Appender appender = (Appender)iter.next();
	        appender.close();
	      }
	      return;
	    }
	}

	/**
	 * Requires layout
	 */
	public boolean requiresLayout() {
		return true;
	}

	/**
	 * Append log.
	 * 로그를 추가한다.
	 */
	protected void append(LoggingEvent event) {
		// The MDC is read here, on the thread that logged. This happens before the event reaches
		// the async delegate, whose worker thread does not share this MDC.
		String parentLevel = (String) MDC.get(parentLevelName);
		String level = (String) MDC.get(levelName);
		
		if (isAnonymous(parentLevel, level)) {
			// events without session levels are dropped
			return;
		}
		else {
			Appender appender = getAppender(parentLevel, level);
			if (appender != null) {
				appender.doAppend(event);
			}
		}
	}
	
	/**
	 * Get appender
	 * @return appender
	 */
	protected Appender getAppender(String parentLevel, String level) {
		// Example: parent "orders" and level "batch" give the key "orders.batch". The appender is
		// named type + ".orders.batch".
		String fullLevel = new StringBuffer().append(parentLevel).append(".").append(level).toString();
		Appender appender = (Appender) this.appenders.get(fullLevel);
		if (appender == null) {
			try {
				// Creation runs once per new parent/level pair, so each distinct pair keeps its
				// own open file.
				appender = createAppender(parentLevel, level);
				appender.setName(new StringBuffer().append(type).append(".").append(fullLevel).toString());
				appender.setLayout(getLayout());
				appenders.put(fullLevel, appender);
			} catch (IOException ex) {
				// The failure goes to log4j's error handler and nothing is cached. This event is
				// dropped, and the next event with the same levels retries.
				errorHandler.error("Could not create appender for " + fullLevel, ex, ErrorCode.FILE_OPEN_FAILURE);
			}
		}
		
		return appender;
	}
	
	/**
	 * Get anonymous appender
	 * @return anonymous appender
	 */
	protected Appender getAnonymousAppender() {
		Appender appender = (Appender) this.appenders.get(ANONYMOUS_APPENDER);
		if (appender == null) {
			try {
				appender = createAnonymousAppender();
				appender.setName(new StringBuffer().append(type).append(".").append(ANONYMOUS_APPENDER).toString());
				appender.setLayout(getLayout());
				appenders.put(ANONYMOUS_APPENDER, appender);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return appender;
	}
	
	/**
	 * Create file appender.
	 * @return file appender
	 * @throws IOException
	 */
	protected Appender createAppender(String parentLevel, String level) throws IOException {
		StringBuffer filePath = new StringBuffer(64);
		filePath.append(getRepository());
		
		// Example: repository "/logs", parent "orders", level "batch" and fileName "svc.log" give
		// "/logs/orders/batch/svc.log". The MDC values are used as path segments exactly as given.
		filePath.append('/').append(parentLevel);
		filePath.append('/').append(level);
		File parent = new File(filePath.toString());
		// The directory is created before the file appender opens the file inside it.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		filePath.append('/').append(this.fileName);
		
		DailyRollingFileAppender appender = new DailyRollingFileAppender(
			      getLayout(),
			      filePath.toString(),
			      getDatePattern());
		appender.setAppend(getAppend());
		
		// The AsyncAppender wrapper moves file writes off the logging thread.
		AsyncAppender asyncApp = new AsyncAppender();
		asyncApp.addAppender(appender);

		return asyncApp;
	}
	
	/**
	 * Create anonymous file appender.
	 * @return anonymous file appender
	 * @throws IOException
	 */
	protected Appender createAnonymousAppender() throws IOException {
		// Anonymous output goes to repository/anonymous/fileName, next to the per-level folders.
		File parent = new File(new StringBuffer().append(getRepository()).append("/").append(ANONYMOUS_APPENDER).toString());
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		String filePath = new StringBuffer().append(getRepository()).append("/").append(ANONYMOUS_APPENDER)
								.append("/").append(this.fileName).toString();

		DailyRollingFileAppender appender = new DailyRollingFileAppender(
				     getLayout(),
				     filePath,
				     getDatePattern());
		appender.setAppend(getAppend());
		
		AsyncAppender asyncApp = new AsyncAppender();
		asyncApp.addAppender(appender);
		
		return asyncApp;
	}
	
	/**
	 * Check logging is anonymous.
	 * @param parentLevel
	 * @param level
	 * @return true if anonymous
	 */
	private boolean isAnonymous(String parentLevel, String level) {
		// Whitespace-only values count as missing, the same as null.
		return parentLevel == null || parentLevel.trim().length() == 0
		|| level == null || level.trim().length() == 0;
	}
	
	/**
	 * DatePattern
	 * @return "'.'yyyy-MM-dd"
	 */
	private String getDatePattern() {
		// Rolled files get a dot and the day (year-month-day) appended to the file name, once per
		// day.
		return "'.'yyyy-MM-dd";
	}
	
}
