package com.melvarix.ewc.service;

/**
 * Service 클래스가 구현해야 할 interface.
 */
public interface Service
{
	public void setRequest(ServiceRequest request);

	public ServiceResponse getResponse();

	public void execute();
}
