/*
 * Passes the system logger's type, file name string and level string to the inherited
 * CommonFileAppender setters when constructed.
 */
package com.melvarix.ewc.log.log4j;

/**
 * 시스템로거
 *
 */
public class SystemFileAppender extends CommonFileAppender {
	
	private final String FindKey = "system";
	private String TYPE = "com.melvarix.system";
	private String FILE_NAME = "log.logger.system.file";
	private String FULL_LEVEL = "system.category";
	
	public SystemFileAppender() {
		setType(TYPE);
	    setFileName(FILE_NAME);
	    setFullLevel(FULL_LEVEL);
	}
}
