/*
 * Contract for a request that reports the outcome of its processing as a String through getResult.
 */
package com.melvarix.common.daemon.proc;

public interface ProcessRequest {    
	public String getResult();
}
