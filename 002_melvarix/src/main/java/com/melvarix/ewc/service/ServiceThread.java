/*
 * Base thread that runs subclass work inside a log session: call setSession before start, and the
 * final run installs those four values in ServiceLog, calls doRun, then clears the session.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.log.ServiceLog;

public class ServiceThread extends Thread {
    protected String user;
    protected String group;
    protected String service;
    protected String category;

    public void setSession(String user, String group, String service, String category) {
        this.user = user;
        this.group = group;
        this.service = service;
        this.category = category;
    }

    public final void run() {
        ServiceLog.putSession(user, group, service, category);
        doRun();
        ServiceLog.clearSession();
    }

    public void doRun() {
        // override !!!
    }
}
