/*
 * Detects a repeated submission within one session by comparing the current request against the
 * last one stored in the session under a fixed key. The constructor takes the session and the
 * request. isDoubleTransaction builds a TransactionObject from the request's header and user
 * fields and its body section, returns true when TransactionObject.equals matches the stored one,
 * and otherwise stores the new object.
 */
package com.melvarix.ewc.session;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DoubleTransactionProtector {
    private static String __KEY__ = "__TRAN_KEY__";

    Log log = LogFactory.getLog(DoubleTransactionProtector.class); 
    private EwcSession session = null;
    private ServiceRequest request = null;
    public DoubleTransactionProtector(EwcSession ses, ServiceRequest req) {
        this.session = ses;
        this.request = req;
    }

    public boolean isDoubleTransaction() {

        if(session == null) {
            log.info("Session is null, so skip double transaction check");
            return false;
        }

        Object o = session.getAttribute(__KEY__);
        // A missing entry is only logged here; execution continues, so the first request is stored
        // below.
        if(o == null) {
            log.debug("First Tran return false");
        }
        
        TransactionObject sessionTO = (TransactionObject) o;

        String tn = getDataFromServiceRequest("header", "transactionNo");
        String rd = getDataFromServiceRequest("header", "requestDate");
        String rt = getDataFromServiceRequest("header", "requestTime");

        
        String un = getDataFromServiceRequest("user", "userNo");
        String ip = getDataFromServiceRequest("user", "gsv_TermIpAddr");

        ServiceData body = getServiceDataFromServiceRequest("body");
        
        TransactionObject requestTO = new TransactionObject(tn, rd, rt, un, ip, body);
        // The null check covers the first request, when nothing is stored yet.
        if(sessionTO != null && sessionTO.equals(requestTO)) {
            log.debug("이중거래");
            return true;
        }

        // Replacing the stored entry means only the most recent request is compared next time.
        session.setAttribute(__KEY__, requestTO);

        return false;
    }

    private ServiceData getServiceDataFromServiceRequest(String section) {
        ServiceDataList reqList = request.getServiceDataList();

        ServiceData sData = reqList.get(section);
        return sData;
    }
    
    /**
     * Yields an empty string when the section is absent; otherwise returns whatever sData.get
     * gives for the key.
     */
    private String getDataFromServiceRequest(String section, String key) {
        ServiceData sData = getServiceDataFromServiceRequest(section);
        String tranNo = "";
        
        if(sData != null) {
            tranNo = sData.get(key);            
        }

        return tranNo; 
    }
}
