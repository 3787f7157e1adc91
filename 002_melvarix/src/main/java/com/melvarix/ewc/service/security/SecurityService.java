/*
 * Decides from the configuration held by ServiceManager whether a service request's permission
 * should be verified, storing the request and exposing a response through the Service interface.
 */
package com.melvarix.ewc.service.security;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.StringUtilities;

import java.util.List;

public class SecurityService implements Service {
	
	private ServiceRequest req;
	private ServiceResponse res;
	
	public void setRequest(ServiceRequest req){
		this.req = req;
	}		
	public ServiceResponse getResponse(){
		return res;
	}		
	
	public void execute(){
	}
	
	public boolean isVerifyPermission(ServiceRequest req){
		Configuration conf = ServiceManager.getConfiguration();
		
		boolean isVerify = conf.getBoolean("service.security.verify");
		
		if( !isVerify )
			return false;
		
		String serviceType = req.getServiceType();
		
		// A request without a service type cannot match an exclusion, so it is always verified
		// once verification is switched on.
		if( StringUtilities.isEmpty(serviceType) )
			return true;
		
		List excludesService = conf.getList("service.security.excludesService");
		
		// Exclusion needs an exact match between the service type and an entry of the configured
		// list.
		if(excludesService.contains(serviceType))
			return false;
		
		return true;
	}
	
	public boolean verifyPermission(ServiceRequest req){
		return true;
	}

}
