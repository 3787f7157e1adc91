/*
 * Sets the service type, the file name "service.log", and the ServiceLog SESSION_SERVICE and
 * SESSION_CATEGORY constants as parent and level names on construction.
 */
package com.melvarix.ewc.log.log4j;

import com.melvarix.ewc.log.ServiceLog;

/**
 * @ServiceFileAppender.java
 *
 */
public class ServiceFileAppender extends LevelFileAppender {

	private static final String TYPE = "com.melvarix.service";
	private static final String FILE_NAME = "service.log";

	public ServiceFileAppender() {
		setType(TYPE);
		setFileName(FILE_NAME);
		setParentLevelName(ServiceLog.SESSION_SERVICE);
		setLevelName(ServiceLog.SESSION_CATEGORY);
	}
	
}
