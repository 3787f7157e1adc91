/*
 * Hands the request's data list to ParsingWasfData and copies the resulting data list and context
 * onto the response object created with the service.
 */
package com.melvarix.ewc.service.wasf;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WasfService implements Service {
	private ServiceRequest req;
	private ServiceResponse res = new ServiceResponse();

    static Log log = LogFactory.getLog(WasfService.class);

	public void setRequest(ServiceRequest req) {		this.req = req;	}

	public ServiceResponse getResponse() { return res;	}

	/**
	 * setRequest must run first; otherwise req is null and this call throws, since nothing here
	 * catches it.
	 */
	public void execute() {
		ServiceDataList list = req.getServiceDataList();

		ParsingWasfData wasfData = new ParsingWasfData(list);

		res.setServiceDataList(wasfData.getWasfServiceDataList());
		res.setWasfContext(wasfData.getWasfContext());
	}
}
