/*
 * Waits a configured delay after an approval request, then looks up the approval for sessionKey in
 * ApprovalSession. If it is still requesting, it marks it TIME_OUT and checks the superior's
 * login_info status through the given JDBC connection. When that status is ON, the inner
 * TimeOutSocket sends a timeoutApproval header to ip on the configured timeout port. The superior
 * number comes from the request's "user" record. Starting the thread runs the whole sequence
 * asynchronously.
 */
package com.melvarix.ewc.service.approval;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceResponseWriter;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovalTimeOutThread extends Thread {
	
	private String sessionKey;
	private ServiceRequest req;
	private ServiceResponse res;
	private ServiceResource resource;
	private int SLEEP_TIME;
	private String ip;
	private Connection con;
	
	static Log log = LogFactory.getLog(ApprovalTimeOutThread.class);
	public ApprovalTimeOutThread(String sessionKey,ServiceRequest req,ServiceResponse res,String ip,Connection con) {
		this.sessionKey = sessionKey;
		this.req = req;
		this.res = res;
		this.ip = ip;
		Configuration conf = ServiceManager.getConfiguration();
		// Milliseconds, since the value is passed straight to Thread.sleep.
		SLEEP_TIME = conf.getInt("service.approval.timeout.sleep");
		resource = ServiceManager.getServiceResource();
		this.con = con;
	}

	public void run() {
		try {
			// An interrupt is only logged, and the timeout check then runs early instead of being
			// skipped.
			Thread.sleep(SLEEP_TIME);
		}catch(InterruptedException e) {
			if(log.isWarnEnabled()) log.warn("Approval TimeOutThread = [" + e + "]");
		}

		Approval apr = ApprovalSession.getInstance().getApproval(sessionKey);
		if(apr == null) {
			if(log.isWarnEnabled()) log.warn("Approval TimeOut State Change : Approval is Null");
		}
		else {
			// The state is upper-cased, so "requesting" in any case counts. Approvals already in
			// another state are left untouched.
			if(apr.getState().toUpperCase().equals("REQUESTING")) {
				apr.setState("TIME_OUT");
				// The state becomes TIME_OUT whether or not the superior is logged in; the login
				// check only decides whether a notification is sent.
				if(superiorIsLogin(getSuperiorNo())) {
					TimeOutSocket socket = new TimeOutSocket(ip);
					socket.execute();
				}
			}
		}
	} 

	/**
	 * Returns true only when the query yields a status equal to "ON", ignoring case. No row or an
	 * SQLException yields false.
	 */
	private boolean superiorIsLogin(String userNo) {
		String status = null;
		String sql = "";
		try {
			sql = "select status from login_info where user_id=?";
			PreparedStatement stmt = con.prepareStatement(sql);
			stmt.setString(1, userNo);
			ResultSet rs = stmt.executeQuery();
			int i =1;
			while(rs.next()) {
				status = rs.getString(i);
				i++;
			}
			rs.close();
		}catch(SQLException e) {}
		if(status != null) {
			if(status.toUpperCase().equals("ON")) return true;
		}
		return false;
	}

	/**
	 * The request list must contain a "user" record holding superiorNo.
	 */
	private String getSuperiorNo() {
		ServiceDataList reqList = req.getServiceDataList();
		ServiceData user = reqList.get("user");
		return user.get("superiorNo");
	}



	/**
	 * As an inner class it reads the outer req and sessionKey when building the message.
	 */
	public class TimeOutSocket {
		Socket socket;
		int port;
		String ip;
		ServiceResponse superiorResponse;
		
		public TimeOutSocket(String ip) {
			Configuration conf = ServiceManager.getConfiguration();
			this.port = conf.getInt("service.approval.socket.timeout.port");
			this.ip = ip;
			log.debug("책임자 IP = [" + ip + "], port = [" + port + "]");
			superiorResponse = new ServiceResponse();
		}

		/**
		 * On success it opens, writes and closes the socket. Connection errors are logged and then
		 * handed to sendResultToSuperior.
		 */
		public void execute() {
			try {
				socket = new Socket(ip, port);
				sendResultToSuperior();
				socket.close();
			}catch(UnknownHostException ue) {
				if(log.isErrorEnabled()) log.error("Send Result To Superior " + ue );
				sendResultToSuperior();
			}catch(IOException ie) {
				if(log.isErrorEnabled()) log.error("Send Result To Superior " + ie );
				sendResultToSuperior();
			}
		}

		/**
		 * Builds one header with serviceType timeoutApproval and approvalSeq set to sessionKey,
		 * plus a fixed screenName. It also copies screen, transaction and date fields from the
		 * request header. Write failures are logged, not rethrown.
		 */
		private void sendResultToSuperior() {
			ServiceDataList reqList = req.getServiceDataList();
			ServiceData header = reqList.get("header");
			ServiceDataList list = new ServiceDataList();
			ServiceData head = new ServiceData("header",1);
			head.add("serviceType","timeoutApproval");
			head.add("approvalSeq",sessionKey);
			head.add("screenNo",header.get("screenNo"));
			head.add("screenName","우편번호 조회");
			head.add("transactionNo",header.get("transactionNo"));
			head.add("requestDate",header.get("requestDate"));
			head.add("requestTime",header.get("requestTime"));
			head.add("workDate",header.get("workDate"));
			list.add(head);
			superiorResponse.setServiceDataList(list);
			try {
				IniServiceResponseWriter writer = new IniServiceResponseWriter();
				writer.write(socket.getOutputStream(),superiorResponse);
			}catch(IOException e) {
				if(log.isWarnEnabled()) log.warn("socket write error " + e);
			}
		}
	}
}
