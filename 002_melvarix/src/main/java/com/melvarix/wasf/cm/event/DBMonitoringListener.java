/*
 * Callback for receiving a ConnectionEvent when a disconnection is reported.
 */
package com.melvarix.wasf.cm.event;

public interface DBMonitoringListener {
		public void notifyDisconn (ConnectionEvent evt);
}
