package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GetterFactory implements Getter{

	static Log log = LogFactory.getLog(GetterFactory.class);
	static XmlConfig xConf = XmlConfig.getXmlConfig();
	String category = null;
	
	public GetterFactory(String cat){
		category = cat;
	}
	
	public abstract void runDataMining(DaemonContext context);
	public abstract Object returnGetterResult();
	
	public boolean isAvaliable(){
		boolean isAval = new Boolean(xConf.getProperty("avaliable", "true", category)).booleanValue();
		
		return isAval;
	}
}
