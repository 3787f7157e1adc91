/*
 * Runs a login transaction named by the request's lmp parameter. The constructor copies the
 * servlet request's parameters and attributes into a UserRequest. getLoginData then tags the
 * ServiceLog session with host, sequence number, service and user, executes ResultOfLmp with that
 * UserRequest, clears the session, and keeps the host code and message from the resulting
 * WasfContext. getErrCode and getErrMessage read that kept pair, so they work only after
 * getLoginData has run.
 */
package com.melvarix.ewc.service.login;

import com.melvarix.ewc.log.ServiceLog;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceUser;
import com.melvarix.ewc.service.wasf.ResultOfLmp;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.MemorySequence;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class LoginWithLmap implements Login {

	public HttpServletRequest request = null;
	public UserRequest ureq = null;
	public WasfUtil wu = WasfUtil.getInstance();
	/**
	 * Maps an error kind to a {code, message} pair; only the "_HOST_CODE_" key is ever filled, and
	 * the table stays null until getLoginData runs.
	 */
	private Hashtable hsMsg = null;
	

	public LoginWithLmap(HttpServletRequest req) {
		request = req;
		init();
	}

	private void init() {
		ureq = new UserRequest();
		try {
			Enumeration enu = request.getParameterNames();
			while (enu.hasMoreElements()) {
				String u = (String)enu.nextElement();
				// Parameters go in as String arrays so multi-valued fields keep every value.
				ureq.put(u, request.getParameterValues(u));
			}
			// Attributes are put after parameters, so for a shared name the attribute is the later
			// put.
			enu = request.getAttributeNames();
			while (enu.hasMoreElements()) {
				String u = (String)enu.nextElement();
				ureq.put(u, request.getAttribute(u));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public EFRecordSet getLoginData() {
		String lmp_no = ureq.getParameter("lmp");
		String user_no = ureq.getParameter("userNo");
		
		// Session tags are set before the transaction executes and cleared as soon as it returns,
		// bracketing just this call.
		putSession(user_no);
			
		ResultOfLmp resultLmp = new ResultOfLmp(lmp_no);
		resultLmp.setUserNo(user_no);
		EFRecordSet recordSet = resultLmp.execute(ureq);
		clearSession();
		WasfContext context = resultLmp.getWasfContext();
		
		hsMsg = new Hashtable();
		// Index 0 holds the host code and index 1 the host message; the two getters below read
		// these positions.
		hsMsg.put("_HOST_CODE_", new Object[]{context.get("_HOST_CODE_"), context.get("_HOST_MSG_")});
		
		return recordSet;
	}
	
	
	public void putSession(String userNo) {
		ServiceLog.putSession("host",	"단말");
		String seq = MemorySequence.getInstance().getNextVal();
		ServiceLog.putSession("requestNo", seq);
        ServiceLog.putSession("service", "wasf");
        
        // With no user number, only host, requestNo and service are tagged.
        if (userNo != null) {
            ServiceLog.putSession("user", userNo);

            ServiceUser userlist = ServiceManager.getUserList();
             String logflag = userlist.getString("userlogflag");
             String users = userlist.getString("users");
             //User mode 이면..
             if(logflag != null && logflag.equals("Y") && users != null){
            	String[] usersID = wu.StringToArray(users,",");
            	for(int i=0; i < usersID.length; i++)
            	{
            		if(userNo.equals(usersID[i]))
            		{
            			String groupNo = "anonymous";
            	        ServiceLog.putSession("group", groupNo);
            			break;
            		}
            	}
             }
        }
	}

	public void clearSession() {
		ServiceLog.clearSession();
	}
	
	public String getErrCode(String errKind) {
		Object objs[] = (Object[]) hsMsg.get(errKind);
		// Returns an empty string, not null, when the kind is unknown or its code is null.
		if (objs != null && objs.length > 0 && objs[0] != null) {
			return objs[0].toString();
		}
		return "";
	}
	
	public String getErrMessage(String errKind) {
		Object objs[] = (Object[]) hsMsg.get(errKind);
		if (objs != null && objs.length > 0 && objs[1] != null) {
			return objs[1].toString();
		}
		return "";
	}
	
}
