package com.melvarix.ewc.service;

/**
 * Service that does nothing.
 * {@link NullService#getResponse()} returns null.
 */
public class NullService implements Service {
	public void setRequest(ServiceRequest req) {
	}
	
	public ServiceResponse getResponse() {
		return null;
	}
	
	public void execute() {
	}
}
