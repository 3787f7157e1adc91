/*
 * Sends a request over the connection's Client, reads the raw reply and the user state and
 * message, then parses the reply into an EFRecordSet. The record set is merged with the header
 * record set that the client returns. getRawData must run before getContent reads userState,
 * userMsg and headRcs, because it is what fills them. getEFRecordSet sets jsEngine before
 * makeRecordSetToDel and makeResultSetToDel use it. The reply is split into tables on
 * _SOURCE_DEMIMITER_, each table into rows on _TABLE_ROWDEL_, and each row into columns on
 * _TABLE_DEMIMITER_. Failures become WASF codes stored in the returned record set.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.cm.ReceiveException;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFSqlUtil;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.protocol.EFSSEURLConnection;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EFSSEContentHandler extends EFContentHandler {

	static Log log = LogFactory.getLog(EFSSEContentHandler.class);

	WasfUtil wu = WasfUtil.getInstance();

	/**
	 * Filled from the client by getRawData and read afterwards by getContent; they stay on the
	 * instance between calls.
	 */
	private String userState;
	private String userMsg;

	public EFSSEContentHandler() {
		super();
	}

	public EFSSEContentHandler(WasfContext context) {
		super(context);
	}

	/**
	 * 서버로 접속하여 <객체를 가져오는 메소드>를 구현한다. 클라이언트는 Client 클래스를 이용하여 지정된 서버와 통신을
	 * 담당한다. 통신이 성공한 경우는 RecordSet객체에 데이타를 담아서 반환하고, 예외가 발생한 경우에는 중단하고 실패코드 메시지를
	 * 반환한다.
	 * 
	 * 전문 송수신시 발생한 예외에 따라서 다음과 같이 코드와 메시지를 결정한다.
	 * <p>
	 * 코드 Description 29998 NullPointerException 발생 20001 Server Connect 실패
	 * 20200 Socket 연결 실패 20300 IOException 발생 21000 전송한 메시지의 TR결과 성공하지 않고
	 * 수신 데이타가 Map 에 정의된것과 달라서 Parsing 안함 99999 그 외 Exception 발생
	 * <p>
	 * 
	 * @param obj
	 *            EFSSEURLConnection 의 Connection을 의미한다.
	 * @return RecordSet 클라이언트 RecordSet 객체를 반환한다. 예외발생시는 예외코드와
	 *         메시지를 RecordSet객체에 담고 RecordSet 객체내의 TABLE은 없을것이다.(empty
	 *         RecordSet)
	 */
	public final Object getContent(Object obj) {
		
		log.debug("getContent() started");
		
		EFSSEURLConnection uc = (EFSSEURLConnection) obj;
		EFRecordSet rcs = new EFRecordSet();

		String protocol = uc.getPROTOCOL().getFile(); 
		String ext_ref  = uc.getPROTOCOL().getRef(); 
		String url_file = null;
		byte[] data = null;
		
		// A leading separator is dropped and a non-empty ref is prefixed; for example file
		// "/orders" with ref "v1" gives "v1/orders" where the separator is "/".
		if(protocol.startsWith(File.separator))
			url_file = protocol.substring(1);
		else
			url_file = protocol;
		
		if(ext_ref != null && ext_ref.length() != 0)
			url_file = ext_ref + File.separator + url_file;

		try {
			data = getRawData(uc, rcs);
			// For host "h1" the keys read are "efsse.h1.TR_SUCCESS" and
			// "efsse.h1.output.fixedlen".
			String PID = "efsse"+"." + uc.getPROTOCOL().getHost()+ ".";
			String TRSuccess = cmConfig.getProperty(PID+"TR_SUCCESS");
			String TrType = cmConfig.getProperty(PID+"output.fixedlen");
			
			log.debug("userState=[" + userState 
					+ "], TR Type=[" + TrType 
					+ "], TR Success Code=[" +  TRSuccess + "]");

			// An empty string replaces null so the equals calls below cannot throw; if TR_SUCCESS
			// is unset, equals is false and the commit flag is false.
			if(userState == null )
			    userState ="";

			log.debug("UserStatus=[" + userState  + "] UserMsg=["+ userMsg +"]");
			
			if (userState.equals(TRSuccess))
				uc.setCommitFlag(true);
			else
				uc.setCommitFlag(false);

			// A failed TR stops parsing only when output.fixedlen is exactly "true", which yields
			// code 21000; otherwise the reply is parsed even though the commit flag is false.
			if(!userState.equals(TRSuccess) && TrType.equals("true"))
			{ 
				ReceiveException te = new ReceiveException(userState, userMsg);
			    throw te;
			}
			
			// headRcs was set by getRawData through client.lookup().
			rcs = EFSqlUtil.mergeEFRecordSet( getEFRecordSet(data), headRcs );
			log.debug("{efmpa} Step5/5: EFRecordSet 작성 성공.");
		
		}  catch (NullPointerException ne) {
			log.error("<<NullPointerException>> RecordSet 작성시 오류발생!! Empty RecordSet 반환!!: " + ne.getMessage() + ": (WasfCode=" + 29998 + ")", ne);
			rcs.setWASFResult(29998, ne.getMessage());		
			uc.setCommitFlag(false);
		}  catch (ConnectException ce) { 
			log.error("<<ConnectionException>> Empty RecordSet 반환!!: " + ce.getMessage() + " (WasfCode=" + 20001 + ")",ce);	
			rcs.setWASFResult(20001, ce.getMessage());		
			uc.setCommitFlag(false);
		} catch (SocketException se) { 
			log.error("<<SocketException>> Empty RecordSet 반환!!: " + se.getMessage() + " (WasfCode=" + 20200 + ")",se);
			rcs.setWASFResult(20200, se.getMessage());					
			uc.setCommitFlag(false);
		} catch (IOException ie) { 
			log.error("<<IOException>> HOST 와 연결 실패!! Empty RecordSet 반환!!: " + ie.getMessage() + " (WasfCode=" + 20300 + ")",ie);
			rcs.setWASFResult(20300, ie.getMessage());					
			uc.setCommitFlag(false);
		} catch (ReceiveException re) { 
			log.error("<<ReceiveException>> Empty RecordSet 반환!!: TR 결과 성공이 아니고, 수신 데이타가 Map 에 정의된것과 달라서 Parsing 안함!! (WasfCode=21000)",re);
			rcs.setWASFResult(21000, "message receive error !!");
			uc.setCommitFlag(false);
		} catch (Exception e) { 
			log.error("<<Exception>> Empty RecordSet 반환!!: " + e.getMessage() + " (WasfCode=" + "99999"  + ")",e);
			rcs.setWASFResult(99999, "RecordSet 작성시 에러가 발생하였습니다.["+e.toString()+"]");		
			uc.setCommitFlag(false);
		} finally {
			// Because the return is inside finally, every path returns rcs and the connection is
			// always disconnected; the context gets the WASF code and message before msgHandler
			// derives the user result from it.
			context.put("_WASF_CODE_",String.valueOf(rcs.getWASFState()));
			context.put("_WASF_MSG_", rcs.getWASFMsg());
			rcs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, userMsg));
			uc.disconnect();
			return rcs;
 		}
	}

	/**
	 * 연결에서 얻은 Client 를 이용하여 송신데이타를 전송하고, 수신한 원시 데이타를 리턴한다.
	 * 
	 * @param uc
	 *            EFSSEURLConnection 객체를 의미한다.
	 * @param rcs
	 *            EFRecordSet 객체를 의미한다.
	 * @return byte[] 원시 수신데이타를 의미한다.
	 */
	public final byte[] getRawData(EFSSEURLConnection uc, EFRecordSet rcs)
			throws Exception {
		log.debug("getRawData() : Start ");
		byte[] requestData = new byte[0];
		byte[] responseData = new byte[0];

	    Client client = uc.getClient();

		if (log.isDebugEnabled())
			log.debug("Connection client [" + client + "]");

		// getContent reports a missing client as code 20001.
		if (client == null) 
			throw new ConnectException("Connection Fail and Client is Null!!");
		else
		{
			if (log.isInfoEnabled())
				log.info("[Step:8.1.map] getConnection 성공. 서버와 통신을 담당할 Client 를 얻음.");
		}

		requestData = uc.getSendData();
		if (log.isInfoEnabled())
			log.info("[Step:8.2.map] 송신데이타=[" + new String(requestData) + "]");

		client.setContext(context);
		client.send(requestData);
		// lookup runs between send and receive, and its header record set is kept both in the
		// field and through setHeadRcs.
		headRcs = client.lookup();
		setHeadRcs(headRcs);
			
		responseData = client.receive();

		// This check only decides whether to log; short or null replies are still returned.
		if (responseData != null && responseData.length > 1 ) {
			if (log.isInfoEnabled())
				log.info("[Step:8.3.map] 데이타 송/수신 성공.");
		}
		// Read after receive, so they reflect this exchange.
		userState	= client.getUserState();
		userMsg	= client.getUserMsg();
		
		if (log.isInfoEnabled())
			log.info("[Step:8.4.map] 수신데이타=[" + new String(responseData) + "]");

		log.debug("getRawData() : End ");

		return responseData;
	}

	/**
	 * binary 형태로 전달받은 전문을 구분자를 이용하여 파싱한 후 EFRecordSet 객체를
	 * 리턴한다.
	 * 
	 * @param bin
	 *            수신데이타를 의미한다.
	 * @return EFRecordSet EFRecordSet를 의미한다.
	 */
	public EFRecordSet getEFRecordSet(byte[] bin) throws Exception {

		log.debug("getEFRecordSet() : Start");

		WasfUtil.NVL((String)context.get("_SOURCE_DEMIMITER_"));

		// Must be set here because makeRecordSetToDel and makeResultSetToDel read jsEngine.
		jsEngine  = context.getScriptEngine();	
		EFRecordSet rSet = null;
		
		rSet = makeRecordSetToDel(bin);
		
		log.debug("getEFRecordSet() : End");
		log.debug(" getEFRecordSet() : RecordSet = " + rSet.toString());
		return rSet;
	}

	private EFRecordSet makeRecordSetToDel(byte[] bin) throws Exception {

		EFRecordSet clientRecordSet = new EFRecordSet();
		new efRow();
		
		// Resets the script's __rowIndex to 0 for each parse.
		if(jsEngine != null)
			jsEngine.setScope(new Integer(0), "__rowIndex");
		
		int tableIndex = 0;
		String del_pmap =  WasfUtil.NVL((String)context.get("_SOURCE_DEMIMITER_"));
		log.debug("bin is "+new String(bin));
		
		ByteStreamTokenizer bst_tbl = new ByteStreamTokenizer(bin, del_pmap);
		log.debug("End Starting");

		OMAP omp = context.getLMAP().getOMap();
		
		while (bst_tbl.hasMoreTokens()) {
			EFResultSet efRs = null;

			byte[] bt_tbl = bst_tbl.nextToken();
			// The default ID is "ID" plus the index, replaced by the OMAP table's ID attribute
			// when there is one; if the OMAP lookup throws, the error is logged and the default is
			// kept, so an unmapped third table becomes "ID2".
			String pmpTableID = getID(tableIndex);
			
			try{
				TABLE ompTable = omp.getTable(tableIndex);
				pmpTableID = ompTable.getAttrValue("ID", getID(tableIndex));
			}catch(Exception e){
				log.error("OMAP 에서 "+tableIndex+" 번째 TABLE을 가져오는중 Exception 발생하였습니다. " );
				log.error("수신데이타의 TABLE 과 OMAP 의 정의된 TABLE개숫가 맞는지 확인하세요."  );
			}
	
			//1.Begin:ResultSet화 
			efRs = makeResultSetToDel(bt_tbl);
			//2.End:ResultSet화
			//3.Begin:RecordSet 화
			if (efRs != null) {
				clientRecordSet.addTable(pmpTableID, efRs);
			}

			log.debug("clientRecordSet.addTable");
			
			tableIndex++;

		}
		log.debug("makeRecordSetToDel() : End");
		return clientRecordSet;
	}

	private String getID(int tableIndex) {
		return "ID" + tableIndex;
	}

	private EFResultSet makeResultSetToDel(byte[] bt_tbl) throws Exception {

		EFResultSet efRs = new EFResultSet();
		
			try {
				
				log.debug("bt_tbl is "+new String(bt_tbl));

				int rowIndex = 0;
				String strSum = "false";
			
				String[] aryColumnID = null;

				String del_tbl  = WasfUtil.NVL((String)context.get("_TABLE_DEMIMITER_"));
				String del_row  = WasfUtil.NVL((String)context.get("_TABLE_ROWDEL_"));
				log.debug("rowdel = ["+del_row+"]");
				
				// strSum is fixed at "false", so every row is added with sumFlag false.
				boolean sumFlag = Boolean.valueOf(strSum).booleanValue();
				ByteStreamTokenizer bst_col = null;
				ByteStreamTokenizer bst_row = null;
				ByteStreamTokenizer temp_col = null;
				  
				log.debug("There's atrribute 'row_del'");
				
				bst_row = new ByteStreamTokenizer(bt_tbl, del_row);
				int colCount = 0;
				String strColumnID = "";
				String colID = "";
	
				while (bst_row.hasMoreTokens()) {
					byte[] bstRow = bst_row.nextToken();
					bst_col = new ByteStreamTokenizer(bstRow, del_tbl);
					colCount = 0;
					// A second tokenizer over the same row counts the fields, while bst_col is
					// left unconsumed to hand them out.
					temp_col = new ByteStreamTokenizer(bstRow, del_tbl);
					while (temp_col.hasMoreTokens()) {
						temp_col.nextToken();
						colCount++;
					}
					
					// 첫 번째 행은 컬럼 ID 목록이다.
					if (rowIndex == 0) {
						for (int i = 0; i < colCount; i++) {
							colID = new String( 	bst_col.nextToken());
							efRs.addColumn(new efColumn(colID, EFTypes.getEFSQLType("CHAR")));
							if (i == colCount - 1) {
								strColumnID = strColumnID + colID ;
							} else {
								strColumnID = strColumnID + colID
										+ del_tbl;
							}
						}
						// IDs are joined with the column delimiter and split back; with "|" a
						// header "A|B|C" gives the CHAR columns A, B and C and the array {A,B,C}.
						aryColumnID  = wu.StringToArray(strColumnID, del_tbl);
						rowIndex++;
													
					} else {
						Object columnVal =  null;
						efRow row = new efRow();
						
						// The script sees the current row index and the row object before the row
						// is filled.
						if(jsEngine != null)
							jsEngine.setScope(new Integer(rowIndex), "__rowIndex");
						if(jsEngine != null)
							jsEngine.setScope(row, "row");
						
						// Each data row uses its own field count; a row with more fields than the
						// header overruns aryColumnID and the exception is rethrown, ending as
						// code 99999.
						for (int i = 0; i < colCount; i++) {
							
							// The type is always "CHAR", so every value is stored as a String.
							columnVal = getColumnValue("CHAR", bst_col.nextToken());
							
							row.add(aryColumnID[i], columnVal);
							
						}
						
						efRs.addRow(row, sumFlag);
						
						rowIndex++;
					}
					
				} 
			} catch (Exception e) {
				log.error("makeResultSetToDel() : Error = "+e.getMessage(),e);
				// Rethrown after logging, so getContent maps the failure to its code.
				throw e;
			}
			return efRs;
	}

	/**
	 * CHAR gives a String in the default charset, and BYTE gives the raw bytes. Numeric types
	 * parse the trimmed text, an unknown type yields null, and on NumberFormatException the text
	 * is parsed once more as an Integer, whose failure propagates.
	 */
	private Object getColumnValue(String type, byte[] bin) throws Exception {

		Object colValue = null;
		if (type.equals("CHAR")) {
			colValue = (new String(bin));
		}else if (type.equals("BYTE")) {
			colValue = bin;
		}else {
			try{
				if (type.equals("INT"))
					colValue = new Integer(ByteToInt(bin));
				else if (type.equals("STRINT")) 
					colValue = new Integer(new String(bin).trim());
				else if (type.equals("STRFLOAT"))
					colValue = new Float(new String(bin).trim());
				else if (type.equals("STRDOUBLE"))
					colValue = new Double(new String(bin).trim());
				else if (type.equals("STRSHORT"))
					colValue = new Integer(new String(bin).trim());
				else if (type.equals("STRLONG"))
					colValue = new Long(new String(bin).trim());
			}catch(NumberFormatException ne){
				colValue = new Integer(new String(bin).trim());
			}
		}
		
		return colValue;	
	}
}
