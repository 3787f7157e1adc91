/*
 * Passes pairs of input and output bytes to one background StatisticsMonitor, which is created and
 * started when the class loads. log is static and wraps each pair in a StatisticsEvent, so callers
 * need no instance from getInstance.
 */
package com.melvarix.wasf.util;

import java.io.Serializable;

import org.apache.commons.logging.LogFactory;

 public class Statistics implements Serializable {
	private static Statistics statistics = null;
	private static StatisticsMonitor sMonitor = null;
	static org.apache.commons.logging.Log log =
		LogFactory.getLog(
			com.melvarix.wasf.util.Statistics.class);
	static {
		sMonitor = new StatisticsMonitor();
		sMonitor.start();
	}
	private Statistics() {

	}
	public static Statistics getInstance() {
		if (statistics == null) {
			synchronized (com.melvarix.wasf.util.Statistics.class) {
				if (statistics == null) {
					statistics = new Statistics();
				}
			}
		}
		return statistics;
	}
	public static void log(byte[] input, byte[] output) {		
		StatisticsEvent e = new StatisticsEvent(input, output);
		sMonitor.log(e);
	}
}
