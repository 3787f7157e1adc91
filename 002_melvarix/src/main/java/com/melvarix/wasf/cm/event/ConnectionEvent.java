/*
 * Carries a connection failure report to listeners: the source object, a host IP, a numeric error
 * code and an error message, all changeable afterwards through setters.
 */
package com.melvarix.wasf.cm.event;

import java.io.Serializable;
import java.util.EventObject;

public class ConnectionEvent extends EventObject  implements Serializable {
		
		private String hostIP 	= null;
  		private int errorCode 	= 0;
  		private String errorMessage = null;
		
		public ConnectionEvent(Object source, String hostIP, int errorCode, String errorMessage){
				super(source);
				this.hostIP = hostIP;
				this.errorCode = errorCode;
				this.errorMessage = errorMessage;
		}
		
		/**
		 * Writes the protected source field inherited from EventObject, so the constructor's
		 * source can be replaced; getSource then returns the new value.
		 */
		public void setSource(Object source) {
				this.source = source;
		}
		
		public Object getSource() {
				return super.getSource();
		}
		
		public void setHostIP(String hostIP) {
				this.hostIP = hostIP;
		}
		
		public String getHostIP() {
				return hostIP;
		}
		
		public void setErrorCode(int errorCode) {
				this.errorCode = errorCode;
		}
		
		public int getErrorCode() {
				return errorCode;
		}
		
		public void setErrorMessage(String errorMessage) {
				this.errorMessage = errorMessage;
		}
		
		public String getErrorMessage() {
				return errorMessage;
		}
}
