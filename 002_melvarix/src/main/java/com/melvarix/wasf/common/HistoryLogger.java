/*
 * Turns a UserObject into an XML history record stamped with the current time and sends it to
 * observers; the constructor registers a HistoryMonitor as the only observer.
 */
package com.melvarix.wasf.common;

import com.melvarix.wasf.cm.Monitor;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Observable;

public class HistoryLogger extends Observable {

	protected WasfUtil wu = WasfUtil.getInstance();

	public HistoryLogger(){
			Monitor m = new HistoryMonitor();
			addObserver(m);
	}

	// <UserEvent time=...> 로 감싼 UserObject XML을 observer에 넘긴다.
	public void historyWrite(UserObject uo){
			StringBuffer sb = new StringBuffer();
			sb.append("<UserEvent time=\"");
			sb.append(wu.getTime());
			sb.append("\">\n");
			sb.append(uo.toXML());
			sb.append("</UserEvent>");
			raiseEvent( sb.toString() );
	}

	public void raiseEvent(String s){
			// Observable skips notification unless the object is marked changed first.
			setChanged();
			notifyObservers(s);
	}
}
