/*
 * Sends a cancellation notice for a pending approval request to the superior's channel over a TCP
 * socket. The constructor reads the port from configuration and keeps the key, the client request
 * and the superior's IP. execute() connects, fills the response with a "canceledApproval" header
 * and a requester block copied from the client's header and user data, writes it with
 * IniServiceResponseWriter, and returns true. If resolving the host or any I/O step fails, the
 * response is refilled with a failure header carrying code 40102 and execute() returns false.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public 	class		ApprovalCancelSocket
{
	/**
	 * Read from service.approval.socket.cancel.port, so every instance connects to the same port
	 * and only the IP varies.
	 */
	private int			port;
	private String		ip;
	private String		approvalSeq;
	private ServiceRequest		req;
	/**
	 * Holds the outgoing cancel message, or the failure header if sending fails; makeResult and
	 * failConnectToSuperior each replace its whole data list.
	 */
	private ServiceResponse		res;
	private ServiceResource	resource;
	
	static Log log = LogFactory.getLog(ApprovalCancelSocket.class);
	
	/**
	 * 책임자에게 요청취소를 알리는 Socket입니다.
	 * @param	approvalSeq	승인 요청 키
	 * @param	req			클라이언트가 보낸 Service객체
	 * @param	ip			책임자의 IP
	 */
	public ApprovalCancelSocket(String approvalSeq, ServiceRequest req, String ip)
	{
		log.debug("책임자에게 요청취소를 알리기 위한 Socket Constructor --- 시작");
		
		Configuration	config = ServiceManager.getConfiguration();
		this.port		= config.getInt("service.approval.socket.cancel.port");
		this.ip			= ip;
		this.approvalSeq	= approvalSeq;
		this.req		= req;
		
		log.debug("책임자 IP = [" + ip + "], port = [" + port + "]");
		
		this.res		= new ServiceResponse();
		this.resource		= ServiceManager.getServiceResource();
		
		log.debug("책임자에게 요청취소를 알리기 위한 Socket Constructor --- 종료");
	}

	/**
	 * 책임자에게 요청취소 내역을 전송합니다.
	 */
	public boolean execute()
	{
		log.debug("책임자에게 요청취소를 알리기 위한 Socket 생성, 실행 --- 시작");
		boolean	sent = false;
		try
		{
			// The Socket constructor connects at once, so an unresolvable IP or a refused
			// connection fails here, before any message is built.
			Socket	socket = new Socket(ip, port);
			res.setServiceDataList(makeResult());
			IniServiceResponseWriter	iniSRW = new IniServiceResponseWriter();
			iniSRW.write(socket.getOutputStream(), res);
			socket.close();
			// Only set after the write and close both finish, so an exception at any earlier step
			// leaves the result false.
			sent = true;
		}
		catch (UnknownHostException uh)
		{
			if(log.isErrorEnabled()) log.error("UnknownHostException : " + uh);
			failConnectToSuperior(uh.toString());
		}
		catch (IOException io)
		{
			if(log.isWarnEnabled()) log.warn("IOException : " + io);
			failConnectToSuperior(io.toString());
		}
		log.debug("책임자에게 요청취소를 알리기 위한 Socket 생성, 실행 --- 종료");
		return sent;
}
	
	/**
	 * 요청취소 내역을 담아서 내보낼 ServiceDataList를 만드는 메소드
	 * @return	ServiceDataList	Client로 부터 전달 받은 요청내역을 담은 ServiceDataList
	 */ 
	private ServiceDataList makeResult()
	{
		// Requires the client request to contain both "header" and "user" entries, since their
		// fields are read below without checks.
		ServiceDataList	reqList	= req.getServiceDataList();
		
		ServiceData	headerData	= reqList.get("header");
		ServiceData	userData	= reqList.get("user");
		
		ServiceDataList	list		= new ServiceDataList();
		ServiceData	header		= new ServiceData("header", 1);
		ServiceData	requester	= new ServiceData("requester", 1);
		
		header.add("serviceType", "canceledApproval");
		// The key comes from the caller rather than the request header, so the superior receives
		// the key the caller computed for the approval.
		header.add("approvalSeq", approvalSeq);
		header.add("screenNo", headerData.get("screenNo"));
		header.add("screenName", "우편번호 조회");
		header.add("transactionNo", headerData.get("transactionNo"));
		header.add("requestDate", headerData.get("requestDate"));
		header.add("requestTime", headerData.get("requestTime"));
		header.add("workDate", headerData.get("workDate"));
		
		requester.add("userNo", userData.get("userNo"));
		requester.add("userName", "홍길동");
		requester.add("groupNo", userData.get("groupNo"));
		requester.add("groupName", userData.get("groupName"));
		requester.add("superiorNo", userData.get("superiorNo"));
		requester.add("superiorName", "이몽룡");
		requester.add("branchNo", userData.get("branchNo"));
		requester.add("branchName", "본점");
		requester.add("userIP", userData.get("userIP"));
		
		list.add(header);
		list.add(requester);
		
		return list;
	}
	
	/**
	 * 책임자에게 요청내역 전달이 실패했을 경우 클라이언트에게 보낼 ServiceDataList를 만드는 메소드
	 * @param	message	에러내용
	 */
	private void failConnectToSuperior(String message)
	{
		ServiceDataList	reqList = req.getServiceDataList();
		ServiceData	headerData = reqList.get("header");
		
		ServiceDataList	list	= new ServiceDataList();
		ServiceData	header	= new ServiceData("header", 1);
		
		// The failure header takes approvalSeq from the client's own header, not from the key
		// given to the constructor.
		header.add("approvalSeq", headerData.get("approvalSeq"));
		header.add("screenNo", headerData.get("screenNo"));
		header.add("transactionNo", headerData.get("transactionNo"));
		header.add("transactionSeq", headerData.get("transactionSeq"));
		// The code is sent as its decimal string "40102", with the matching text from the service
		// resource.
		header.add("flag", new Integer(40102).toString());
		header.add("message", resource.getServiceMessage(40102));
		
		list.add(header);
		
		res.setServiceDataList(list);
	}
}
