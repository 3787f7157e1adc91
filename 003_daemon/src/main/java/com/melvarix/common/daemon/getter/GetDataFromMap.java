/*
 * Runs a configured WASF map for the daemon by loading fixed parameters into the current
 * UserRequest and executing it through RunWasfMap. The category's msg, after the XmlConfig.ELE
 * prefix, names a config section whose map value becomes the trcode and whose param name and value
 * lists are paired by position. The service data list and WasfContext of the run are copied into
 * the ServiceResponse made in the constructor, which returnGetterResult hands out.
 */
package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.util.DaemonUtil;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.common.UserRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetDataFromMap extends GetterFactory {

	static Log log = LogFactory.getLog(GetDataFromMap.class);
	
	private ServiceResponse res = null;
	
	/**
	 * This class reads config through this field rather than the inherited static xConf.
	 */
	private XmlConfig xConf = XmlConfig.getXmlConfig();

	public GetDataFromMap(String cat){
		super(cat);
		
		// Created once here, so returnGetterResult never returns null, and each later run
		// overwrites this same object's list and context.
		res = new ServiceResponse();
		
	}
	
	public void runDataMining(DaemonContext context) {

		if(!this.isAvaliable()){
			log.error("기능이 off되어 있습니다.");
			return;
		}
		
		UserRequest ureq = context.getUserRequest();
		
		
		String sendListStr = xConf.getProperty("msg", null, category);
		// An empty msg is rejected before the prefix check.
		if(sendListStr == null || sendListStr.length() == 0){
			throw new IllegalArgumentException("sendList value is null!!");
		}
		
		if(sendListStr.startsWith(XmlConfig.ELE)){
			
			String getMethod = sendListStr.substring(XmlConfig.ELE.length());
			String map = xConf.getProperty("map", null, getMethod);
			
			// Without a map the run only logs and returns, leaving res as it was.
			if(map == null || map.length() == 0){
				log.error("거래 실행 lmap이 없음.");
				return;
			}
			
			//param해당 명입력
			
			String nameList = xConf.getProperty("name", null, getMethod+"/param");
			String valList = xConf.getProperty("value", null, getMethod+"/param");
			
			String[] nList = DaemonUtil.getUtil().parseWithDeli(",",nameList);
			String[] vList = DaemonUtil.getUtil().parseWithDeli(",",valList);
			
			// Names and values pair by index: name a,b with value 1,2 puts a=1 and b=2; unequal
			// counts throw.
			if(nList.length != vList.length){
				throw new IllegalArgumentException("param설정이 잘못되었습니다. 개수를 확인 하세요.");
			}
			
			if(log.isInfoEnabled()){log.info("start set UserRequest.");}
			
			if(nList != null && vList != null){
				for(int i=0, len=nList.length;i < len; i++){
					ureq.put(nList[i],vList[i]);
					if(log.isDebugEnabled()){log.debug("set param name["+nList[i]+"] value["+vList[i]+"]");}
				}
			} else {
				if(log.isInfoEnabled()){log.info("no param setting");}
			}
			
			if(log.isInfoEnabled()){log.info("start set UserRequest.");}
			
			//userrequest에 transaction값 셋팅
			ureq.put("trcode",map);
			context.setUserRequest(ureq);
			
			if(log.isDebugEnabled()){log.debug(context.toString());}
			
			if(log.isInfoEnabled()){log.info("["+category+"] UserRequest set complete");}
			
			// RunWasfMap is built from the context just updated, so it sees the added params and
			// trcode.
			RunWasfMap wasf = new RunWasfMap(context);
			
			res.setServiceDataList(wasf.getWasfServiceDataList());
			res.setWasfContext(wasf.getWasfContext());
			
		} else {
			throw new IllegalStateException("sendList value not valid");
		}
		
	}

	public Object returnGetterResult() {
		
		return res;
	}

}
