/*
 * Looks up text either by a numeric service message id or by a resource key, with an optional
 * single argument or a list of parameters.
 */
package com.melvarix.ewc.service;

import java.util.List;

public interface ServiceResource
{
	public String getServiceMessage(int serviceMessageNumber);
	public String getServiceMessage(int serviceMessageNumber, Object prmArg);
	
	public String getString(String resKey);
	public String getString(String resKey, Object prmArg); 
	
	public String getString(String resKey, List resParams);
}
