/*
 * A log4j Layout that formats every event as null, reports that it handles throwables itself, and
 * takes no options.
 */
package com.melvarix.ewc.log.log4j;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * ServiceLayout.java
 *
 */
public class ServiceLayout extends Layout {

	public String format(LoggingEvent event) {
		return null;
	}

	public boolean ignoresThrowable() {
		return false;
	}

	public void activateOptions() {
	}

}
