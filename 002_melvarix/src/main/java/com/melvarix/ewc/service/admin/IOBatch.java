/*
 * Answers an admin request at once with a header carrying flag 20000 and its service message, and
 * starts a background thread that runs a shell copy command. The thread is started inside the
 * inner Runnable's constructor, so execute does not wait for the command and the response never
 * reflects its outcome.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 <p><b>프로그램명: </b>com.melvarix.ewc.service.admin.IOBatch
 <br><b>기능: </b>IO배치데이터 처리
 */

public class IOBatch extends AbstractTransaction {

    static Log log = LogFactory.getLog(IOBatch.class);
    
    public void execute(ServiceRequest req, ServiceResponse res) {
        
        ServiceDataList reqList = req.getServiceDataList();
        
        log.debug("iobatch............");
        
        ServiceDataList resList = new ServiceDataList();
        ServiceData resHeader = new ServiceData("header", 1);
        // Flag and message both use code 20000, so the message text matches the flag sent back.
        resHeader.add("flag", (new Integer(20000)).toString());
        resHeader.add("message", resource.getServiceMessage(20000));
        resList.add(resHeader);
        
        // 쓰레드처리
        IOBatchThread iobatch = new IOBatchThread();
        
        log.debug("resList: " + resList);
        res.setServiceDataList(resList);
    }
    
    // 쓰레드내부클래스
    private class IOBatchThread implements Runnable {
        
        public IOBatchThread() {
            // Starting the thread here means constructing the object is enough to launch the work;
            // execute keeps the reference only for that.
            Thread t = new Thread(this);
            t.start();
        }
    
        public void run() {
            
            try {
                
                String cmd = "cp /home/anylink/jeus42/webhome/servlet_home/webapps/logs/riolog /home/db2inst1/testlog";
                String cmd1 = "/home/db2inst1/iobatch.sh";
                Runtime rt = Runtime.getRuntime();
                try {
                    // exec launches the process without waiting for it or reading its output; only
                    // a failure to launch is logged.
                    rt.exec(cmd);
                } catch(Exception e) {
                    log.error("IO배치실행중 Exception 발생" + e.toString() );
                }
                
            } catch(Exception e) {
                System.out.println(e);
            }

        }

    }

    public static void main(String arg[]) {}
}
