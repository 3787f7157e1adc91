/*
 * Formats a LogEvent with the configured "log.messageformat" pattern, client first, message last.
 */
package com.melvarix.wasf.util;

public class LogMessageToApplet extends LogMessageMaker {

	
	public String writeMessage(LogEvent e) {

		String msgFormat =  Config.getProperty("log.messageformat");
		return Message.msg(msgFormat, e.getLogClient(), e.getTime(), e.getLevel(), e.getHost(), e.getLogSource(), e.getLogMessage());
	}
}
