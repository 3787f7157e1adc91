/*
 * Sends a code reload message over a TCP socket and records an outcome for the admin on the owning
 * CodeService. The constructor reads the target ip and port from configuration. run() then
 * connects and builds a response whose first entry is a header partly copied from the request,
 * followed by every ServiceData in the supplied vector. It writes that response through
 * IniServiceResponseWriter and closes the socket. On success the admin response carries flag 20000
 * or 40406 depending on badResult; on a connection or I/O failure it carries 40407.
 */
package com.melvarix.ewc.service.code;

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
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodeSocket {

	private int port;
	private String ip;
	private Socket socket;
	private ServiceRequest req;
	private ServiceResponse res;
	private Vector vector;
	private ServiceResource resource;
	private CodeService service;
	/**
	 * Null selects the 20000 result; any other value selects 40406 and is echoed into the admin
	 * message.
	 */
	private String badResult;

	static Log log = LogFactory.getLog(CodeSocket.class);

	public CodeSocket(CodeService service, ServiceRequest req, Vector vector,
			String badResult) {
		log.debug("CodeSocket Contructor--- 시작");

		Configuration config = ServiceManager.getConfiguration();
		this.port = config.getInt("service.code.socket.port");
		this.ip = config.getString("service.code.ip");

		this.req = req;
		this.vector = vector;
		this.service = service;
		this.badResult = badResult;

		res = new ServiceResponse();

		resource = ServiceManager.getServiceResource();

		log.debug("CodeSocket Contructor--- 종료");
	}

	public void run() {
		log.debug("소켓 실행 --- 시작");

		try {
			// The admin result is set only after the write completes; an UnknownHostException or
			// IOException from connecting or writing skips it and records the error response
			// instead.
			socket = new Socket(ip, port);

			// 소켓으로 보낼 데이타 작성
			sendData();

			IniServiceResponseWriter iniSRW = new IniServiceResponseWriter();
			iniSRW.write(socket.getOutputStream(), res);
			sendResultToAdmin();
		} catch (UnknownHostException uh) {
			if (log.isWarnEnabled()) {
				log.warn("UnknownHostException : " + uh);
			}
			sendErrorToAdmin();
		} catch (IOException io) {
			if (log.isWarnEnabled()) {
				log.warn("IOException : " + io);
			}
			sendErrorToAdmin();
		} finally {
			// Close errors are ignored so they cannot replace the outcome already recorded.
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ex) {
				}
			}
		}

		log.debug("소켓 실행 --- 종료");
	}

	private void sendData() {

		ServiceDataList list = new ServiceDataList();
		// 헤더셋팅
		list.add(getHeader());

		// 나머지 테이블 데이터
		for (int i = 0; i < vector.size(); i++) {
			list.add((ServiceData) vector.elementAt(i));
		}
		res.setServiceDataList(list);
	}

	/**
	 * Requires the request's list to hold a "header" entry; its requestDate, requestTime and
	 * workDate are copied, while serviceType and transactionNo are fixed values.
	 */
	private ServiceData getHeader() {
		ServiceData reqHeader = req.getServiceDataList().get(
				"header"); // header
		ServiceData header = new ServiceData("header", 1);

		header.add("serviceType", "code");
		header.add("transactionNo", "reloadCode");
		header.add("requestDate", reqHeader.get("requestDate"));
		header.add("requestTime", reqHeader.get("requestTime"));
		header.add("workDate", reqHeader.get("workDate"));

		return header;
	}

	/** Admin 에 전달할 결과 메세지 작성 메서드 */
	private void sendResultToAdmin() {
		ServiceResponse adminRes = new ServiceResponse();
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);

		header.add("transactionSeq", req.getServiceDataList()
				.get("header").get("transactionSeq"));

		int flag = 0;
		String message = null;
		if (badResult == null) {
			flag = 20000;
			message = resource.getServiceMessage(flag);
		} else {
			flag = 40406;
			// The last character of badResult is cut off, so "A,B," appears as [A,B] after the
			// message text.
			message = resource.getServiceMessage(flag) + "["
					+ badResult.substring(0, badResult.length() - 1) + "]";
		}

		header.add("flag", new Integer(flag).toString());
		header.add("message", message);

		list.add(header);
		adminRes.setServiceDataList(list);
		service.setResponse(adminRes);
	}

	/**
	 * Unlike the success header, this one carries no transactionSeq.
	 */
	private void sendErrorToAdmin() {
		ServiceResponse adminRes = new ServiceResponse();
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);

		int flag = 0;
		String message = null;
		flag = 40407;
		message = resource.getServiceMessage(flag);

		header.add("flag", new Integer(flag).toString());
		header.add("message", message);

		list.add(header);
		adminRes.setServiceDataList(list);
		service.setResponse(adminRes);
	}

}
