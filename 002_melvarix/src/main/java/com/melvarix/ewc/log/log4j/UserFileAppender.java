/*
 * Sets the user type, the file name "user.log", and ServiceLog's SESSION_GROUP and SESSION_USER
 * constants as parent and level names on construction.
 */
package com.melvarix.ewc.log.log4j;

import com.melvarix.ewc.log.ServiceLog;

/**
 * @UserFileAppender.java
 *
 */
public class UserFileAppender extends LevelFileAppender {

	private static final String TYPE = "com.melvarix.user";
	private static final String FILE_NAME = "user.log";

	public UserFileAppender() {
		setType(TYPE);
		setFileName(FILE_NAME);
		setParentLevelName(ServiceLog.SESSION_GROUP);
		setLevelName(ServiceLog.SESSION_USER);
	}
}
