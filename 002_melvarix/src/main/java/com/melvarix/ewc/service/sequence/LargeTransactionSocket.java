package com.melvarix.ewc.service.sequence;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceResponseWriter;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 파일명   : LargeTransactionSocket.java<br>
 * 설  명   : 대량 거래 요청시 소켓을 통해서 연결 된 응용프로그램에
 * 대량의 거래를 요청한다.<br>
 */

public class LargeTransactionSocket {

	/**
	 * 클라이언트 소켓<br>
	 */
	private Socket socket;

	/**
	 * 응용시스템 IP<br>
	 */
	private String ip;

	/** 포트 번호 */
	private int port;

	/**
	 * 서버로부터 클라이언트가 요청한 데이터 리스트<br>
	 */
	private ServiceDataList reqList;

	/**
	 * 응용프로그램에 송신할 응답<br>
	 */
	private ServiceResponse res;

	/* 거래 시퀀스 */
	private String transactionSeq;

	/* 기능별로 가지는 Resource 객체 */
	@SuppressWarnings("unused")
	private ServiceResource resource;

	/*--------------------------------------------------------------------
	 * Logger
	 *--------------------------------------------------------------------*/
	static Log log = LogFactory.getLog(LargeTransactionSocket.class);

	/** 설정환경 */
	private Configuration config;

	/**
	 * 대량 거래 요청하는 소켓 contructor<br>
	 * @param reqList	응답데이터 리스트
	 * @param transactionSeq	거래시퀀스
	 * @param ip	IP 주소
	 */
	public LargeTransactionSocket(ServiceDataList reqList,
		String transactionSeq, String ip) {
		log.debug("대량 거래 소켓 Contructor --- 시작");
		config = ServiceManager.getConfiguration(); /* 설정 환경 가져오기 */

		// Without a configuration the port keeps its default of 0, because only service.bid.port
		// sets it.
		if (config != null) {
			port = config.getInt("service.bid.port");
		}
		this.ip = ip;
		this.reqList = reqList;
		this.transactionSeq = transactionSeq;
		log.debug("Client IP = [" + ip + "], port = [" + port
			+ "]  transactionSeq = [" + transactionSeq + "]");

		res = new ServiceResponse();
		// The response sent out carries the given request list as it is.
		res.setServiceDataList(reqList);
		resource = ServiceManager.getServiceResource();

		log.debug("port = " + port);
		log.debug("대량 거래 요청하는 소켓 Contructor --- 종료");
	}

	/**
	 * 대량 거래 데이터를 소켓으로 응용프로그램에 송신한다<br>
	 */
	public void execute() {
		log.debug("대량거래 Socket실행 --- 시작");
		try {
			log.debug("대량거래 보낼 데이터 ServiceList = [" + res.getServiceDataList() + "]");
			
			// Each call opens a new connection to ip and the configured port.
			socket = new Socket(ip, port);
			IniServiceResponseWriter iniSRW = new IniServiceResponseWriter();
			iniSRW.write(socket.getOutputStream(), res);
		} catch (IOException io) {
			if (log.isWarnEnabled()) {
				log.warn("IOException : " + io);
			}
			// The checked IOException is wrapped in an unchecked one, keeping the original as its
			// cause.
			throw new RuntimeException("대량 거래 송신 실패 : " + io, io);
		} finally {
			log.debug("대량 거래 Socket실행 --- 종료");
			// The socket is closed whether or not the write succeeded. Errors from closing are
			// ignored so they don't replace the exception already thrown.
			if(socket != null) {
				try { socket.close(); } catch(Exception e){}
			}
		}
	}

}
