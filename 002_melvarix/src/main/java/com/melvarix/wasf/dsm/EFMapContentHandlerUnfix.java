/*
 * Serves a map-style content request over an EFMapURLConnectionUnfix and always returns an
 * EFRecordSet. getContent builds the request's file path, reads per-protocol and per-host
 * settings, then calls getRawData, which sends the connection's request bytes through its Client
 * and keeps the header record set, user state and user message. getContent uses that user state to
 * set the connection's commit flag and then parses the reply against a configured map file. Each
 * failure becomes a WASF code on the record set with the commit flag cleared, and the finally
 * block fills the context codes and disconnects.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.cm.ReceiveException;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFSqlUtil;
import com.melvarix.wasf.protocol.EFMapURLConnectionUnfix;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EFMapContentHandlerUnfix extends EFContentHandlerUnfix {

	/*------------------------------------------------------------------------*
	 *  static fields declare 
	 *------------------------------------------------------------------------*/
	static Log log = LogFactory.getLog(EFMapContentHandlerUnfix.class);
	/**
	 * Instance state written by getRawData and read afterwards by getContent; if getRawData throws
	 * before assigning them, values from an earlier call on this instance remain.
	 */
	private String userState;
	private String userMsg;	

	/**
	 * Default constructor.
	 */
	public EFMapContentHandlerUnfix() {
		super();
	}
	
	public EFMapContentHandlerUnfix(WasfContext context) {
		super(context);
	}
	
	/*!***************************************************************************
	 * <pre><b>Function:</b>
	 *     getContent(Object obj)
	 *  to process service request URL (include: business logic)</pre>
	 *  
	 * <pre><b>return:</b>
	 *     Object EFRecordSet 
	 * </pre>
	 ****************************************************************************/ 
	public final Object getContent(Object con) {
		log.debug("getContent() started");
		
		EFMapURLConnectionUnfix uc = (EFMapURLConnectionUnfix)con;
		EFRecordSet rcs = new EFRecordSet();
		String sFile = uc.getPROTOCOL().getFile();				
		String sLibPath = uc.getPROTOCOL().getRef();
		String resultCode = null;
		String isTRType = null;
		byte[] rawData = null;
		
		// Drops one leading separator so the optional reference can be joined in front; on a
		// system where the separator is "/", file "/a.map" with reference "lib" becomes
		// "lib/a.map".
		if (sFile.startsWith(File.separator)) {
			sFile = sFile.substring(1);
		}
		
		if (sLibPath != null && sLibPath.length() != 0) {
			sFile = sLibPath+File.separator+sFile;
		}
		
        try {
            // get Protocol
            prefix = uc.getPROTOCOL().getProtocol()+"."+uc.getPROTOCOL().getHost()+".";
            
            // check transaction success code define, if not defined in wasf.cfg, user can't get result
            resultCode = cmConfig.getProperty(prefix+"TR_SUCCESS");
            isTRType = cmConfig.getProperty(prefix+"output.fixedlen");
          
            // get pmp filename 
            channelPmp = sFile;
            sFile = cmConfig.getProperty(prefix+"pmpdir")+"/"+cmConfig.getProperty(prefix+"unfixpmp");
           
            rawData = getRawData((EFMapURLConnectionUnfix)uc, rcs);

            log.debug("userState11=["+userState+"], TR Type=["+isTRType+"], TR Success Code=["+resultCode+"]");
            
            // TR Success Code가 정의되지 않고 proxy서버와 연결에 문제가 있으면 exception발생 시킴
            log.debug("UserStatus=["+userState+"] UserMsg=["+userMsg+"]");
            
			// Commit only when the reply's user state equals the configured success code; a null
			// user state always leaves the flag false.
			if (userState != null && userState.equals(resultCode)) {
            	uc.setCommitFlag(true);            				
            } else {
            	uc.setCommitFlag(false);
            }
			
            // Non-success replies are rejected only when output.fixedlen is "true"; otherwise they
            // are still parsed into the record set.
            if (userState != null && !userState.equals(resultCode) && isTRType.equals("true")) {
            	throw new ReceiveException(userState, userMsg);
            }

			// Parsing 한 RecordSet 으로 변환 	
			rcs = EFSqlUtil.mergeEFRecordSet(getEFRecordSet(sFile, rawData), headRcs);
            log.debug("{efmpa} Step5/5: EFRecordSet 작성 성공.");

        } catch (NullPointerException ne) {
			log.error("<<NullPointerException>> RecordSet 작성시 오류발생!! Empty RecordSet 반환!!: "+
					  ne.getMessage()+": (WasfCode="+29998+")", ne);
			rcs.setWASFResult(29998, 
							  "RecordSet 작성시 NULL 오류발생");
            uc.setCommitFlag(false);            
        } catch (ConnectException ce) {
			log.error("<<ConnectionException>> Empty RecordSet 반환!!: "+ce.getMessage()+" (WasfCode="+20001+")", ce);
			rcs.setWASFResult(20001, ce.getMessage());

			uc.setCommitFlag(false);
		} catch (SocketException se) {
			log.error("<<SocketException>> Empty RecordSet 반환!!: "+se.getMessage()+" (WasfCode="+20200+")", se);
			rcs.setWASFResult(20200, se.getMessage());
			
			uc.setCommitFlag(false);
		} catch (IOException ie) {
			log.error("<<IOException>> HOST 와 연결 실패!! Empty RecordSet 반환!!: "+ ie.getMessage()+" (WasfCode="+20300+")", ie);
			rcs.setWASFResult(20300, ie.getMessage());   
			
			uc.setCommitFlag(false);
        } catch (ReceiveException re) {
			log.error("<<ReceiveException>> Empty RecordSet 반환!!: TR 결과 성공이 아니고, 수신 데이타가 Map 에 정의된 것과 달라서 Parsing 안함!! (WasfCode=21000)", re);
			rcs.setWASFResult(21000, "message receive error !!");   
			
			uc.setCommitFlag(false);
        } catch (ArrayIndexOutOfBoundsException aioe) {
			log.error("<<ArrayIndexOutOfBoundsException>> 수신된데이타 길이와 pmap 길이확인요망: (WasfCode=99999)", aioe);
			rcs.setWASFResult(99999, 
							  "RecordSet 작성시 에러가 발생하였습니다. 수신된데이타 길이와 pmap 길이확인요망["+
							  aioe.toString() + "]");   			
			
			uc.setCommitFlag(false);
        } catch (Exception e) {
			log.error("<<Exception>> Empty RecordSet 반환!!: "+ e.getMessage()+" (WasfCode="+99999+")", e);
			rcs.setWASFResult(99999, 
							  "RecordSet 작성시 에러가 발생하였습니다.\uff5c"+e.toString());   
			
			uc.setCommitFlag(false);
        } finally {
			
	        // Message Processing
			context.put("_WASF_CODE_", String.valueOf(rcs.getWASFState()));
			context.put("_WASF_MSG_", rcs.getWASFMsg());

			// The user-facing code and message come from the message handler, using the WASF code
			// and message just placed in context.
			rcs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, userMsg));
            uc.disconnect();
			return rcs;
        }
	}
	
	public final byte[] getRawData(EFMapURLConnectionUnfix uc, EFRecordSet rcs) throws Exception {
		log.debug("getRawData() : Start ");
		
		byte[] content = {};
		Client client = uc.getClient();

		if (log.isDebugEnabled()) {
			log.debug("Connection client ["+client+"]");
		}
		// A missing client surfaces in getContent as WASF code 20001.
		if (client == null) {
			throw new ConnectException("Connection Fail and Client is Null!!");
		}

		if (log.isInfoEnabled()) {
			log.info("[Step:8.1.map] getConnection 성공. "+
					 "서버와 통신을 담당할 Client 를 얻음.");
		}

		byte[] cmd = uc.getSendData();

		client.setContext(context);
		client.send(cmd);
		// The header is looked up after sending and before receiving the body, and is stored both
		// in the field and through setHeadRcs.
		headRcs = client.lookup();
		setHeadRcs(headRcs);
		
		content = client.receive();

		if (content != null && content.length > 1 && log.isInfoEnabled()) {
			log.info("[Step:8.3.map] 데이타 송/수신 성공.");
		}

		// Read only after receive, so the state reflects this reply.
		userState = client.getUserState();
		userMsg = client.getUserMsg();
		
		if (log.isInfoEnabled()) {
			log.info("[Step:8.4.map] 수신데이타=["+new String(content)+"]");
		}
        
		log.debug("getRawData() : End ");
		
        return content;
	}
}
