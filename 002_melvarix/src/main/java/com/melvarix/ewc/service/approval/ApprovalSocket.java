/*
 * Sends an approval request to a superior's host over a TCP socket, writing the request data list
 * through IniServiceResponseWriter. The caller supplies the host IP, and the port is read from
 * configuration. If the connection or write fails, the shared response object is rewritten as a
 * failure header with code 40102. Callers then read that header through getFailServiceResponse
 * after execute returns false.
 */
package com.melvarix.ewc.service.approval;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceResponseWriter;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovalSocket {

	private Socket socket;
	private String ip;
	private int port;

	private ServiceDataList reqList;
	private ServiceResponse response;
	private String transactionSeq;
	private ServiceResource resource;
		
	static Log log = LogFactory.getLog(ApprovalSocket.class);

	/**
	 * The request list goes into a ServiceResponse, so the same object is what gets sent on
	 * success and what is replaced on failure.
	 */
	public ApprovalSocket(ServiceDataList req, String transactionSeq, String ip) {
		log.debug("책임자에게 승인 요청하는 소켓 Contructor --- 시작");
		Configuration conf = ServiceManager.getConfiguration();
		port = conf.getInt("service.approval.socket.approval.port");
		this.ip = ip;
		this.reqList = req;
		this.transactionSeq = transactionSeq;
		log.debug("책임자 IP = [" + ip + "], port = [" + port + "]");
		
		response = new ServiceResponse();
		response.setServiceDataList(req);
		resource = ServiceManager.getServiceResource();
		log.debug("책임자에게 승인 요청하는 소켓 Contructor --- 종료");
	}

	/**
	 * Returns true when the socket opened and the write threw no IOException. The finally block
	 * closes the socket in every case, so no reply is ever read.
	 */
	public boolean execute() {
		log.debug("책임자 승인 요청 Socket실행 --- 시작");
		boolean run = true;
		try {
			log.debug("책임자에게 보낼 데이터 ServiceList = ["+response.getServiceDataList()+"]");
			socket = new Socket(ip, port);
			IniServiceResponseWriter writer = new IniServiceResponseWriter();
			writer.write(socket.getOutputStream(),response);
		}catch(UnknownHostException e) {
			if(log.isWarnEnabled()) log.warn("UnknownHostException : "+e);
			// Swaps the response contents, so getFailServiceResponse now returns the failure
			// header instead of the request.
			failConnectToSuperior();
			run =  false;
		}catch(IOException e) {
			if(log.isWarnEnabled()) log.warn("IOException : "+e);
			failConnectToSuperior();
			run =  false;
		}finally {
			log.debug("책임자 승인 요청 Socket실행 --- 종료");
			if(socket != null) {
				try{
					socket.close();
				}catch(Exception e) {}
			}
		}
		return run;
	}

	/**
	 * Needs a "header" record in the request list. It copies approvalSeq, screenNo and
	 * transactionNo from that record, adds the transactionSeq given at construction, and sets flag
	 * and message for code 40102.
	 */
	private void failConnectToSuperior() {
		ServiceData header = reqList.get("header");
		
		ServiceDataList res = new ServiceDataList();
		ServiceData head = new ServiceData("header",1);
		head.add("approvalSeq",header.get("approvalSeq"));
		head.add("screenNo",header.get("screenNo"));
		head.add("transactionNo",header.get("transactionNo"));
		head.add("transactionSeq",transactionSeq);
		head.add("flag",new Integer(40102).toString());
		head.add("message",resource.getServiceMessage(40102).toString());
		res.add(head);
		response.setServiceDataList(res);
	}

	/**
	 * Before execute, or after a successful run, this still holds the original request list, so it
	 * only reports a failure after execute returned false.
	 */
	public ServiceResponse getFailServiceResponse() {
		return response;
	}

}
