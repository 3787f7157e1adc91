/*
 * Observer that passes each notified argument's string form to writeToFile, targeting the file
 * named by the log.history property.
 */
package com.melvarix.wasf.common;

import com.melvarix.wasf.cm.Monitor;
import com.melvarix.wasf.util.Config;

import java.util.Observable;

public class HistoryMonitor extends Monitor {
		
		public HistoryMonitor() {
				setTarget( Config.getProperty( "log.history" ));
		}

		public void update(Observable obj, Object arg){
				String s = arg.toString();
				writeToFile(s);
		}
}
