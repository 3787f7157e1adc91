/*
 * Contract for fetching login records and looking up an error code and message by error kind.
 */
package com.melvarix.ewc.service.login;

import com.melvarix.wasf.efsql.EFRecordSet;

public interface Login {

	public EFRecordSet getLoginData();
	public String getErrCode(String errKind);
	public String getErrMessage(String errKind);
	
}
