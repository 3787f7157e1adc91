/*
 * Handles database disconnect notices: notifyDisconn stores the event's host IP, error code and
 * message in fields and then calls execute. execute reads a comma-separated admin IP list from
 * protocol.properties in the config folder under service.home, logs each IP, and builds a notice
 * string from the stored fields, delimited by full-width vertical bars, which it logs. Because the
 * event data lives in shared instance fields, execute always uses the most recently stored event.
 */
package com.melvarix.ewc.service.notify;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.cm.event.ConnectionEvent;
import com.melvarix.wasf.cm.event.DBMonitoringListener;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBNotificationService implements Service, DBMonitoringListener {
    
    private ServiceRequest    req;
    private ServiceResponse   res;
    
    /**
     * Until notifyDisconn sets them, hostIP and errorMessage are null and errorCode is 0, and they
     * would appear that way in the notice.
     */
    private String hostIP;
    private int errorCode;
    private String errorMessage;
    
    static  Log log = LogFactory.getLog(DBNotificationService.class);
 
    
    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#setRequest(com.melvarix.ewc.service.ServiceRequest)
     */
    public void setRequest(ServiceRequest req) {
        this.req = req;
    }

    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#getResponse()
     */
    public ServiceResponse getResponse() {
        return this.res;
    }

    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#execute()
     */
    public void execute() {
        
        log.debug("DBNotificationService execte() --- 시작");
        String adminIP = null;
		String[] adminIPs = null;
        
        String configfile = ServiceManager.getConfiguration().getString("service.home") + File.separator + "config" +
        		File.separator + "protocol.properties";
        
        Properties cmConfig = WasfUtil.getInstance().getProperties(configfile);
        
        // A missing file or key leaves adminIPs null and skips the IP loop, but the notice string
        // is still built.
        if (cmConfig != null) {
			adminIP = cmConfig.getProperty("dbmonitor.admin.first.ip");
		}
        
        if (adminIP != null) {
			StringTokenizer st = new StringTokenizer(adminIP, ",");
			// The array is sized from countTokens before any token is consumed, so "a,b" gets two
			// slots; StringTokenizer drops empty tokens, so "a,,b" also gives two.
			adminIPs = new String[st.countTokens()];
			
			int count = 0;
			while (st.hasMoreElements()) {
				adminIPs[count] = st.nextToken();
				
				log.debug("DB에러시 공지를 보낼 관리자의 IP=[" + adminIPs[count] + "]");
				count++;
			}
        }
        	
        	
        String reqMessage = new String();
        
   		// Fields follow a fixed order: UID, host IP, transaction label, error code, message; e.g.
   		// code 17 and message m end the string with "17｜m".
   		reqMessage += "UID｜";
   		
   		reqMessage += hostIP + "｜";
   		
   		reqMessage += "WASF거래｜";
   		reqMessage += errorCode + "｜";
   		reqMessage += errorMessage;
   		
   		log.debug("공지를 요청하기 위한 Input String 값=[" + reqMessage + "]");
   		
   		ServiceManager.getConfiguration().getKeys();
        
		log.debug("DBNotificationService execte() --- 종료");
    }
    
    
	/* （非 Javadoc）
	 * @see com.melvarix.wasf.cm.event.DBMonitoringListener#notifyDisconn(com.melvarix.wasf.cm.event.ConnectionEvent)
	 */
	public void notifyDisconn(ConnectionEvent e) {
		
		hostIP		= e.getHostIP();
		errorCode		= e.getErrorCode();
		errorMessage	= e.getErrorMessage();		

		execute();
		
	}
}
