/*
 * Forwards every login call unchanged to the Login implementation given at construction, so
 * callers depend on this class while the data source can be swapped.
 */
package com.melvarix.ewc.service.login;

import com.melvarix.wasf.efsql.EFRecordSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginService {

	static Log log = LogFactory.getLog(LoginService.class);
	public Login login = null;

	public LoginService(Login login) {
		this.login = login;
	}

	public EFRecordSet getLoginData() {
		return login.getLoginData();
	}

	public String getErrCode(String errKind) {
		return login.getErrCode(errKind);
	}

	public String getErrMessage(String errKind) {
		return login.getErrMessage(errKind);
	}

}
