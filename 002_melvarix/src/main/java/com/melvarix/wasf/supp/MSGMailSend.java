/*
 * Records the result of an exchange in the current request and tracks one global error flag. The
 * constructor does everything in one step: it reads the request from the context, updates
 * Const.ERROR_HAVE, then writes ERRCODE, SRGBN and HOSTGBN into that request.
 */
package com.melvarix.wasf.supp;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.util.Const;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MSGMailSend {
    static Log log = LogFactory.getLog(MSGMailSend.class);

    UserRequest ureq = null;
    WasfContext context = null;
    String protocol = null;
    String WASFState = null;
    int sendRecvGbn = 1;

    public MSGMailSend(WasfContext context, String protocol, String WASFState, int sendRecvGbn) {
        this.context = context;
        this.protocol = protocol;
        this.WASFState = WASFState;
        this.sendRecvGbn = sendRecvGbn;
        this.ureq = context.getRequest();

        mailSend();
        writeLog();
    }

    public void mailSend() {
        // A state starting with "20" counts as an error. The debug message fires only on the first
        // state of a run of errors, because ERROR_HAVE stays 1 until a state without that prefix
        // resets it to 0.
        if (this.WASFState.startsWith("20")) {
            if (Const.ERROR_HAVE == 0) {
                log.debug("메일발송 처리해줘야합니다.");
            }
            Const.ERROR_HAVE = 1;
        } else {
            Const.ERROR_HAVE = 0;
        }

    }

    public void writeLog() {
        ureq.put("ERRCODE", WASFState);
        ureq.put("SRGBN", String.valueOf(sendRecvGbn));
        if (protocol.equals("efsql")) ureq.put("HOSTGBN", "DB");
        // HOSTGBN is DB for every efsql result, but HOST for efmap only on a "20" state; otherwise
        // it is not set.
        if (protocol.equals("efmap") && WASFState.startsWith("20")) ureq.put("HOSTGBN", "HOST");
    }

}
