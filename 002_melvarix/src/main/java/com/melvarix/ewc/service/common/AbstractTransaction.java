/*
 * Base for transactions that run against a request and response and report their outcome through a
 * header whose flag and message come from a result code. makeHeader reads the protected result and
 * errMsg fields, so these must be set before it is called. result starts at 20000 and
 * resultDataList starts empty.
 */
package com.melvarix.ewc.service.common;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTransaction {

	static Log log = LogFactory.getLog(AbstractTransaction.class);

	protected ServiceResource resource;
	protected int result = 20000;
	protected String errMsg = "";
	public ServiceDataList resultDataList = null;

	public AbstractTransaction () {
		resource = ServiceManager.getServiceResource();		
		resultDataList = new ServiceDataList();
	}

	public abstract void execute(ServiceRequest req, ServiceResponse res);
    /**
     * 응답 헤더 출력
     */
    public ServiceData makeHeader(){
      String flag = "";
      String message = "";
      log.debug("============================== result = [ " + result + "]");
      if (result < 0) {
        flag = "40013";
        message = errMsg;
      } else {
        flag = "" + result;
        message = resource.getServiceMessage(result);
      }
      return makeHeader(flag, message);
    }
    private ServiceData makeHeader(String flag, String message){
      ServiceData resultHeader = new ServiceData("header", 1);
      resultHeader.add("flag", flag);
      resultHeader.add("message", message);
      return resultHeader;
    }

}
