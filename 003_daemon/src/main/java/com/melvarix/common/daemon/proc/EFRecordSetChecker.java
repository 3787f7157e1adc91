/*
 * Turns the state of an EFRecordSet query result into either a quiet return or a
 * DaemonProcException. A null record set takes its message from the request's _SYS_ERROR_MSG_
 * parameter, or else from the service message for 40206. Success states return. Known 402xx states
 * use messages looked up through ServiceResource, and any other state passes through with the
 * record set's own code and message. Any failure while building the message becomes the general
 * error code and message.
 */
package com.melvarix.common.daemon.proc;

import com.melvarix.common.daemon.ServerConstant;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFRecordSetChecker {
    
	static Log log = LogFactory.getLog(EFRecordSetChecker.class);
    
    
    public EFRecordSetChecker() {
    }
    
    
    /**
     * Convenience overload that fetches the shared ServiceResource from ServiceManager and
     * delegates to the three-argument check.
     */
    public void efRecordSetChecker(EFRecordSet efrs, UserRequest ureq) throws DaemonProcException {
        ServiceResource sr = ServiceManager.getServiceResource();    
        
        efRecordSetChecker(efrs, sr, ureq);
    }


    public void efRecordSetChecker(EFRecordSet efrs, ServiceResource sr, UserRequest ureq1) throws DaemonProcException {
        int flag = 0;
        String msg = null;

        try {
            if (efrs == null) {
                String exceptionMsg = ureq1.getParameter("_SYS_ERROR_MSG_");
                if (exceptionMsg != null && exceptionMsg.length() > 0) {
                    flag = Integer.parseInt( ServerConstant.GENERAL_ERROR_CODE );
                    msg = exceptionMsg.trim();                    
                } else {
                    flag = 40206;
                    msg = sr.getServiceMessage(flag).trim();
                }
            } else if (efrs.getWASFState() == 70000 ||
                         efrs.getWASFState() == 79999 ||
                         efrs.getWASFState() == 70000 ||
                         efrs.getWASFState() == 61000) {
                // States 70000, 79999 and 61000 count as success, and the blank message keeps the
                // null check below from firing.
                flag = 20000;
                msg = " ";
            } else if (efrs.getWASFState() == 40201) {	
                
                flag = 40201; 
                // Appends the WASF message in parentheses, cut two characters before its first
                // '(': for "Duplicate key (X)" indexOf gives 14, so "Duplicate key" is kept. With
                // no '(' the substring end is negative and throws, and the catch below replaces
                // the result with the general error.
                msg = new StringBuffer().append(sr.getServiceMessage(flag)).append(" (").append(efrs.getWASFMsg().substring(0, efrs.getWASFMsg().indexOf("(") - 1)).append(")").toString();
            } else if (efrs.getWASFState() == 40202) {    
                flag = 40202;
                msg = sr.getServiceMessage(flag).trim(); 
            } else if (efrs.getWASFState() == 40203) {    
                flag = 40203;
                msg = sr.getServiceMessage(flag).trim(); 
            } else if (efrs.getWASFState() == 40204) {    
                flag = 40204;
                msg = sr.getServiceMessage(flag).trim(); 
            } else if (efrs.getWASFState() == 40205) {    
                flag = 40205;
                msg = efrs.getWASFMsg().trim(); 
            } else if (efrs.getWASFState() == 40206) {    
                flag = 40206;
                msg = sr.getServiceMessage(flag).trim(); 
            } else if (efrs.getWASFState() == 40207) {    
                flag = 40207;
                msg = sr.getServiceMessage(flag).trim(); 
            } else if (efrs.getWASFState() == 40208) {    
                flag = 40208;
                msg = sr.getServiceMessage(flag).trim(); 
            } else {
                flag = efrs.getWASFState();
                msg = efrs.getWASFMsg();
            }
        } catch (Exception e) {
            log.error("msg처리중 오류발생", e);
            flag = Integer.parseInt( ServerConstant.GENERAL_ERROR_CODE );
            msg = ServerConstant.GENERAL_ERROR_MSG;
        }
        
        // Only the pass-through branch can leave msg null, and it is then reported as code 40013.
        if (msg == null) {
            flag = 40013;
            msg = sr.getServiceMessage(flag).trim();
        }
        
        if (flag != 20000) {
            throw new DaemonProcException(flag, msg);
        }
    }
    
}
