/*
 * Turns a map-protocol connection into an EFRecordSet. getContent builds the map file path from
 * the URL's file and ref, then calls getRawData, which sends the connection's request through its
 * Client and captures the reply, the header record set and the user state and message. getContent
 * compares that state with the configured success code for the protocol and host to set the commit
 * flag, and either stops or parses the reply and merges it with the header records. Failures are
 * turned into WASF codes on the record set. The finally block puts the code and message into the
 * context, disconnects and returns the set.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.cm.ReceiveException;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFSqlUtil;
import com.melvarix.wasf.protocol.EFMapURLConnection;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EFMap Protocol을 이용하여 Map 계층에 연결 후 서버로 부터 Return 된
 * Data(byte[])로 부터 EFRecordSet 을 Build하여 getContent()에서 return.
 */
public final class EFMapContentHandler extends EFContentHandler {
	
	static Log log = LogFactory.getLog(EFMapContentHandler.class);
	
	/**
	 * Written by getRawData after receive and read by getContent, so concurrent calls on one
	 * instance would share them.
	 */
	private String userState;
	private String userMsg;

	public EFMapContentHandler() {
		super();
	}

	public EFMapContentHandler(WasfContext context) {
		super(context);
	}

	/**
	 * URL 의 ref 부분은 file 앞에 붙는 디렉토리로 사용되며, protocol.host 에 대한
	 * 설정값으로 TR 성공 코드와 tr type 을 결정한다.
	 * 오류가 발생해도 예외를 던지지 않고 WASF 결과를 설정한 EFRecordSet 을 반환한다.
	 */
	public final Object getContent(Object con) {
		if (log.isDebugEnabled()) log.debug("getContent() started");

		EFMapURLConnection conn = (EFMapURLConnection)con;

		EFRecordSet rs = new EFRecordSet();

		String file = conn.getPROTOCOL().getFile();
		String ruleid = conn.getPROTOCOL().getRef();

		byte[] rawData = null;

		// Removes one leading separator, then prefixes the ref, e.g. file "/a.map" with ref "R1"
		// becomes "R1" + separator + "a.map".
		if (file.startsWith(File.separator))
			file = file.substring(1);
		if (ruleid != null && ruleid.length() != 0)
			file = ruleid + File.separator + file;

		try {
			rawData = getRawData(conn, rs);

			// Config keys are prefixed "protocol.host.", e.g. protocol p and host h look up
			// "p.h.TR_SUCCESS" and "p.h.output.fixedlen".
			String role = conn.getPROTOCOL().getProtocol()+"."+conn.getPROTOCOL().getHost()+".";

			String trSuccess = cmConfig.getProperty(role+"TR_SUCCESS");
			String trType = cmConfig.getProperty(role+"output.fixedlen");

			if(log.isDebugEnabled()) {
				log.debug("userState=["+userState+"], TR Type=["+trType+"], TR Success Code=["+trSuccess+"]");
			}

			// Replaces a null state with an empty string so the equals calls below do not throw;
			// if TR_SUCCESS is unset, every state counts as non-success.
			if (userState == null) userState = "";
			if(log.isDebugEnabled()) {
				log.debug("UserStatus=["+userState+"] UserMsg=["+userMsg+"]");
			}

			if (userState.equals(trSuccess)) {
				conn.setCommitFlag(true);
			} else {
				conn.setCommitFlag(false);
			}

			// 고정길이 출력에서 TR 이 성공하지 않으면 수신 데이타를 파싱하지 않음
			if(!userState.equals(trSuccess) && trType.equals("true")){
				throw new ReceiveException(userState, userMsg);
			}

			rs = getEFRecordSet(file, rawData);
			// headRcs is set by getRawData from the client's lookup.
			rs = EFSqlUtil.mergeEFRecordSet(rs, this.headRcs);

			log.debug("{efmpa} Step5/5: EFRecordSet 작성 성공.");
		} catch (NullPointerException ne) {
			
			log.error("<<NullPointerException>> RecordSet 작성시 오류발생!! Empty RecordSet 반환!!: " + ne.getMessage() + ": (WasfCode="+29998+")", ne);
			
			rs.setWASFResult(29998, ne.getMessage());
			conn.setCommitFlag(false);

		} catch (ConnectException ce) {
			
			// ConnectException and SocketException extend IOException, so they must be caught
			// before the IOException clause to get their own codes.
			log.error("<<ConnectionException>> Empty RecordSet 반환!!: " + ce.getMessage() + " (WasfCode=" + 20001 + ")", ce);

			rs.setWASFResult(20001, ce.getMessage());
			conn.setCommitFlag(false);

		} catch (SocketException se) {
			
			log.error("<<SocketException>> Empty RecordSet 반환!!: " + se.getMessage() + " (WasfCode=" + 20200 + ")", se);
			
			rs.setWASFResult(20200, se.getMessage());
			conn.setCommitFlag(false);

		} catch (IOException ie) {
			
			log.error("<<IOException>> HOST 와 연결 실패!! Empty RecordSet 반환!!: " + ie.getMessage() + " (WasfCode=" +20300+ ")", ie);
			
			rs.setWASFResult(20300, ie.getMessage());
			conn.setCommitFlag(false);

		} catch (ReceiveException re) {
			
			log.error("<<ReceiveException>> Empty RecordSet 반환!!: TR 결과 성공이 아니고, 수신 데이타가 Map 에 정의된 것과 달라서 Parsing 안함!! (WasfCode=21000)",re);
			
			rs.setWASFResult(21000, "message receive error !!");
			conn.setCommitFlag(false); 

		} catch (ArrayIndexOutOfBoundsException aioe) {
			
			log.error("<<ArrayIndexOutOfBoundsException>> 수신된데이타 길이와 pmap 길이확인요망: (WasfCode=99999)",aioe);
			
			rs.setWASFResult(99999,"RecordSet 작성시 에러가 발생하였습니다. 수신된데이타 길이와 pmap 길이확인요망[" + aioe.toString() + "]");
			conn.setCommitFlag(false); 
			
		} catch (Exception e) {
			
			log.error("<<Exception>> Empty RecordSet 반환!!: " + e.getMessage() + " (WasfCode="+99999+")", e);
			
			rs.setWASFResult(99999,"RecordSet 작성시 에러가 발생하였습니다.["+ e.toString()+"]");
			conn.setCommitFlag(false); 
		} finally {
			// msgHandler reads these context entries. Because the block returns, any throwable
			// still pending is discarded and the record set is returned.
			context.put("_WASF_CODE_", String.valueOf(rs.getWASFState()));
			context.put("_WASF_MSG_", rs.getWASFMsg());
			rs.setUserResult(
				msgHandler.getCode(context),
				msgHandler.getMsg(context, userMsg));
			conn.disconnect();
			return rs;
		}
	}

	/**
	 * Throws ConnectException when the connection has no Client. It calls send, then lookup, then
	 * receive, and only then reads the user state and message.
	 */
	public final byte[] getRawData(EFMapURLConnection conn, EFRecordSet rs)throws Exception {
		if (log.isDebugEnabled()) log.debug("getRawData() : Start ");
		byte[] rtnVal = new byte[0];

		Client client = conn.getClient();
		if (log.isDebugEnabled()) log.debug("Connection client ["+client+"]");

		if (client == null) {
			throw new ConnectException("Connection Fail and Client is Null!!");
		} else
			if (log.isInfoEnabled()) 
				log.info("[Step:8.1.map] getConnection 성공. 서버와 통신을 담당할 Client 를 얻음.");

		// sendData  send/receive
		byte[] sendData = conn.getSendData();
		if (log.isInfoEnabled()) 
			log.info("[Step:8.2.map] 송신데이타=[" + new String(sendData) + "]");

		client.setContext(context);
		client.send(sendData);

		headRcs = client.lookup();
		this.setHeadRcs(headRcs);

		rtnVal = client.receive();
		// The success log needs at least two bytes; an empty or one-byte reply is still returned
		// without it.
		if (rtnVal != null && rtnVal.length > 1) {
			if (log.isInfoEnabled()) 
				log.info("[Step:8.3.map] 데이타 송/수신 성공.");
		}

		userState = client.getUserState();
		userMsg = client.getUserMsg();

		if (log.isInfoEnabled()) 
			log.info("[Step:8.4.map] 수신데이타=[" + new String(rtnVal) + "]");
		
		if (log.isDebugEnabled()) log.debug("getRawData() : End ");

		return rtnVal;
	}
}
