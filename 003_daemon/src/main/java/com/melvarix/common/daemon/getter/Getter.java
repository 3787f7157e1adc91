package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;

/**
 * <pre>
 * WASF, Servlet, DB등 실제 필요한 데이터를 조회 하는 역할을함 
 * 연결은 XmlConfig을 통해서함
 * </pre>
 */
public interface Getter {
	
	
	public void runDataMining(DaemonContext context);
	public Object returnGetterResult();
	
	 String asciiStream = "%a";
	 String ObjectStream = "%O";
	 String ObjectStr = "%o";
}
