/*
 * Passes the connect logger's type, file name string and level string to the inherited
 * CommonFileAppender setters when constructed.
 */
package com.melvarix.ewc.log.log4j;

public class ConnectFileAppender extends CommonFileAppender {
	
	private final String FindKey = "connect";
	private String TYPE = "com.melvarix.connect";
	private String FILE_NAME = "log.logger.connect.file";
	private String FULL_LEVEL = "connect.category";
	
	public ConnectFileAppender() {
		setType(TYPE);
	    setFileName(FILE_NAME);
	    setFullLevel(FULL_LEVEL);
	}
}
