/*
 * A log4j appender that sends every event to one daily-rolling file, which is created on the first
 * event and cached under the fullLevel value. The file path is read from the service
 * configuration, using fileName as the key rather than as the path itself. The file appender is
 * wrapped in an AsyncAppender, so writes are queued away from the logging thread. Any change to
 * fileName, append or layout after the first event does not reach the cached appender.
 */
package com.melvarix.ewc.log.log4j;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class CommonFileAppender extends AppenderSkeleton {

	/**
	 * Cache of created appenders keyed by fullLevel; close() walks it.
	 */
	private HashMap appenders = new HashMap();
	private String type;
	private String fileName;
	private String fullLevel;
	private boolean fileAppend; 
	private static final String DATE_PATTERN = "'.'yyyy-MM-dd";
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullLevel() {
		return fullLevel;
	}

	public void setFullLevel(String fullLevel) {
		this.fullLevel = fullLevel;
	}
	
	public boolean getAppend() {
		return this.fileAppend;
	}

	public void setAppend(boolean fileAppend) {
		this.fileAppend = fileAppend;
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
	 */
	protected void append(LoggingEvent event) {
		Appender appender = getAppender();
		if (appender != null) {
			appender.doAppend(event);
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Appender#close()
	 */
	public void close() {
		if (this.closed) {
	        return;
	    }
		
	    if (!this.appenders.isEmpty()) {
	      // Closing each cached AsyncAppender also closes the file appender inside it.
	      for (Iterator iter = this.appenders.values().iterator(); iter.hasNext(); ) {
	        Appender appender = (Appender)iter.next();
	        appender.close();
	      }
	      return;
	    }
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.Appender#requiresLayout()
	 */
	public boolean requiresLayout() {
		// The layout must be set because it is handed to the file appender that this class
		// creates.
		return true;
	}

	/**
	 * Get appender
	 * @return appender
	 */
	protected Appender getAppender() {
		Appender appender = (Appender) this.appenders.get(fullLevel);
		if (appender == null) {
			try {
				appender = createAppender();
				// The name is type, a dot, then fullLevel; for example, type "access" with
				// fullLevel "info" gives "access.info".
				appender.setName(new StringBuffer().append(type).append(".").append(fullLevel).toString());
				appender.setLayout(getLayout());
				appenders.put(fullLevel, appender);
			} catch (IOException ex) {
				// On IOException the appender stays null, append drops the event, and the next
				// event tries to create the appender again.
				ex.printStackTrace();
			}
		}
		
		return appender;
	}
	
	/**
	 * Create appender
	 * @return
	 * @throws IOException
	 */
	protected Appender createAppender() throws IOException {
		Configuration conf = ServiceManager.getConfiguration();
		String filePath = conf.getString(this.fileName);
		
		DailyRollingFileAppender appender = new DailyRollingFileAppender(
			      getLayout(),
			      filePath,
			      getDatePattern());
		// With immediate flush and no buffered I/O, each event is written through as soon as the
		// inner appender handles it.
		appender.setImmediateFlush(true);
		appender.setBufferedIO(false);
		appender.setAppend(getAppend());
		
		AsyncAppender asyncApp = new AsyncAppender();
		asyncApp.addAppender(appender);
    
		return asyncApp;
	}
	
	/**
	 * DatePattern
	 * @return "'.'yyyy-MM-dd"
	 */
	private String getDatePattern() {
		// Rolls once a day and renames the old file with a dot followed by the year, month and
		// day.
		return "'.'yyyy-MM-dd";
	}
	
}
