/*
 * Serves as a Service that, when executed, fills its response with one header entry: a status flag
 * of 20000 and the service message looked up for that same code. Callers set a request, call
 * execute, then read the response.
 */
package com.melvarix.ewc.service.user;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RejectUserTransaction implements Service {
	
	private ServiceRequest req;

	private ServiceResponse res;

	static Log log = LogFactory.getLog(RejectUserTransaction.class);

	public RejectUserTransaction() {
		log.debug("RejectUserTransaction() --- 시작");			
		// The response is created once here, so getResponse returns the same object before and
		// after execute.
		this.res = new ServiceResponse();
		log.debug("AuthentificationService() --- 종료");			
	}

	public void setRequest(ServiceRequest req) {
		this.req = req;
	}

	public ServiceResponse getResponse() {
		return this.res;
	}

	public void execute() {		
		
		updateList2Memory();
	}

	private void updateList2Memory() {

		log.debug("updateList2Memory() --- 시작");		
	
		ServiceDataList resList = new ServiceDataList();

		ServiceData resHeader = new ServiceData("header", 1);
		resHeader.add("flag", new Integer(20000).toString());
		// The message comes from the service resource for the same code 20000 as the flag, so the
		// two stay paired.
		resHeader.add("message", ServiceManager.getServiceResource().getServiceMessage(20000));
		resList.add(resHeader);

		// Each execute call builds a fresh list and sets it on this shared response.
		this.res.setServiceDataList(resList);

		log.debug("updateList2Memory() --- 종료");		
	}
}
