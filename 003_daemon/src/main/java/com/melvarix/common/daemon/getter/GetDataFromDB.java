package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * db에 대한 질의를 할 경우 사용 
 * </pre>
 */
public class GetDataFromDB extends GetterFactory {

	static Log log = LogFactory.getLog(GetDataFromDB.class);
	private ArrayList list = null;
	
	public GetDataFromDB(String cat){
		super(cat);
		
		list = new ArrayList();
	}
	
	public void runDataMining(DaemonContext context) {

		if(!this.isAvaliable()){
			log.error("기능이 off되어 있습니다.");
			return;
		}
	}

	public Object returnGetterResult() {
		return list;
	}

}
