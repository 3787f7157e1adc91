/*
 * Builds a byte message from the SOURCE map, puts a protocol header in front of it, sends it over
 * a Protocol connection and returns the reply as an EFRecordSet. getContent drives the sequence:
 * it creates a fresh reheadertable, calls makeInput for the body, may add replacement values from
 * Config, then calls makeHeader with the body length and joins header and body. makeInput and
 * makeHeader share state through fields: reheadertable carries column values diverted from the
 * body into the header, m_tableDel carries the map's table delimiter, and originSourceByte gathers
 * the unconverted fixed-length bytes. Because makeHeader reads what makeInput leaves behind,
 * makeInput must run first.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.plug.Plugger;
import com.melvarix.site.SiteUtil;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.FormatBase;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlhandler.TABLEPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFMapDSMgr extends DSMgr {
	static Log log =  LogFactory.getLog(EFMapDSMgr.class);
	
	/**
	 * Maps a column ID to a string value. makeHeader uses it to override header columns with the
	 * same ID. makeInput fills it from tables marked replace="headertable", and getContent fills
	 * it from Config. It is created in getContent, and makeHeader dereferences it directly.
	 */
	Hashtable reheadertable = null;
	
	/**
	 * Holds only fixed-length column bytes, captured before CONVERT is applied. Delimited columns
	 * are not added. It is appended to on every build and never cleared here.
	 */
	byte[] originSourceByte = new byte[0];
	byte[] originLogByte = new byte[0];
	byte[] originReceiveByte = new byte[0];
	
	/**
	  * 테이블 구분자
	  */
	byte[] m_tableDel = new byte[0];
	
	/**
	 * Constructor..
	 * @param url URL-path.
	 * @param src SOURCE element.
	 */
	public EFMapDSMgr(String url, SOURCE src, UserRequest req, UserSession ses, Global glob, Hashtable userIn, DataSourceMap rsets, ScriptEngine jsEngine) {
		super(url, src, req, ses, glob, userIn, rsets, jsEngine);
	}
	
	public EFMapDSMgr(WasfContext context) {
		super(context);
	}

	/**
	 * Method for making Input Values.
	 * return Input data bytes.
	 */
	private byte[] makeInput() throws InvalidLenAttrValueException, JSException, InvalidReferenceException, Exception {
		// Walks the map's tables, then each table's rows, then each row's columns. It concatenates
		// the encoded columns into rows, the rows into tables, and the tables into the body bytes
		// it returns.
		log.debug("makeInput() begin");
		// Formatter 객체를 읽어 들인다.
		FormatBase fo = Plugger.getFormatter();
		// Source Map 에서 CONVERT, DELIMITER 를 얻는다.
		String mapConvert = mapSource.getAttrValue("CONVERT");

		String tableDelStr = mapSource.getAttrValue("DELIMITER");
		byte[] tableDel = null;

		byte[] sourceByte = new byte[0];
		ScriptableElement scriptElement = null;

		// Table 구분자를 저장한다.
		if (tableDelStr != null) {
			// Stored so that makeHeader can append the same delimiter after the header, separating
			// the header from the body.
			tableDel = WasfUtil.makeDelimiterByte(tableDelStr);
			this.setTableDel(tableDel);
		}

		// Source Map 구성 Table 개수 만큼 데이터를 만든다.
		int mgsz = mapSource.getSize();
		for (int i = 0; i < mgsz; i++) {
			// Resets __rowIndex to 0 before each table, so a table's IF and COUNTREF scripts see
			// row 0 rather than the last row of the previous table.
			if (jsEngine != null)
				jsEngine.setScope(new Integer(0), "__rowIndex");

			// 테이블 단위 처리 시작..

			// Table 을 꺼낸다.
			TABLE tmpTable = mapSource.getTable(i);
			String tableType = tmpTable.getAttrValue("TYPE");
			String colDelStr = tmpTable.getAttrValue("DELIMITER");
			String tableID = tmpTable.getAttrValue("ID"); // Table Id..
			String tableReplace = tmpTable.getAttrValue("replace");
			byte[] columnDel = null;

			if (context != null)
				context.setCurrentSQLmap(tmpTable);

			// Table element 인 <IF></IF> 구문을 처리한다. (script)
			if (jsEngine != null) {
				scriptElement = (ScriptableElement) tmpTable.getElement("IF");
				if (scriptElement != null) {
					try {
						// The script result is parsed by new Boolean, so only "true" (in any case)
						// keeps the table. Any other result skips the whole table, including the
						// table delimiter it would have added.
						if (!new Boolean(jsEngine.eval(scriptElement.getScript())).booleanValue()) continue;
					} catch (JSException je) {
						throw je;
					}
				}
			}

			if (colDelStr != null)
				columnDel = WasfUtil.makeDelimiterByte(colDelStr);
			// Non-GRID tables always produce one row. For GRID tables this value is replaced by
			// the count worked out below.
			int tableRows = 1;

			// GRID Table 의 처리..
			if (tableType.toUpperCase().equals("GRID")) {
				String countRef = tmpTable.getAttrValue("COUNT_REF");

				// COUNTREF element 인 <COUNTREF></COUNTREF> 구문을 처리한다. (script)
				if (jsEngine != null) {
					scriptElement = (ScriptableElement) tmpTable.getElement("COUNTREF");
					if (scriptElement != null) 
						countRef = jsEngine.eval(scriptElement.getScript());
				}

				// The count is read first as a literal number, then as a source reference. For
				// example, COUNT_REF="3" gives 3 rows, while COUNT_REF="cnt" looks up cnt and
				// parses its value. If the lookup fails, the error is only logged and the table
				// stays at 1 row.
				if (countRef != null) {
					try {
						// Source 의 Ref값이 숫자값 인지 먼저 처리
						tableRows = Integer.parseInt(countRef);
					} catch (NumberFormatException nne) {
						// countRef 값이 Ref로 처리 될...
						try {
							tableRows = Integer.parseInt(getSourceValue(countRef));
						} catch (NumberFormatException ne) {
							log.error("TABLE id [" + tableID + "]의 COUNT_REF 속성값이 Number가 아닙니다. ");
						} catch (InvalidReferenceException ire) {
							log.error("TABLE id [" + tableID + "]의 COUNT_REF 속성의 [" + countRef + "]값을 처리하다가 [" + ire.getMessage() + "]가 발생했습니다.");
						}
					}
				}
			}
			byte[] tableByte = new byte[0];
			byte[] originTableByte = new byte[0];

			// <TABLE> element 의  반복할 값을 가진 DataSet  처리
			for (int k = 0; k < tableRows; k++) {
				// TABLE Row 단위 처리 시작..
				byte[] rowByte = new byte[0];
				byte[] originRowByte = new byte[0];

				// Row Index 값을 JavaScript 에서 사용할 수 있는  변수로 저장한다.
				if (jsEngine != null)
					jsEngine.setScope(new Integer(k), "__rowIndex");

				// COLUMN element 인 <VALUE></VALUE> 구문을 처리한다. (script)
				ScriptableElement jscriptElement = null;

				int tgsz = tmpTable.getSize();
				for (int j = 0; j < tgsz; j++) {
					// TABLE 안의 Column 단위 처리 시작..

					byte[] columnByte = new byte[0];

					COLUMN tmpColumn = tmpTable.getColumn(j);
					String colType = tmpColumn.getAttrValue("TYPE", "CHAR");
					String colLenRef = tmpColumn.getAttrValue("LEN", "-1");
					// A missing LEN defaults to "-1" so that the check below can catch it. A LEN
					// that is not a number throws NumberFormatException instead.
					int colLen = Integer.parseInt(colLenRef);
					String colRef = tmpColumn.getAttrValue("REF");
					String colConvert = tmpColumn.getAttrValue("CONVERT");
					String defaultVal = tmpColumn.getAttrValue("DEFAULT");
					String colFormat = tmpColumn.getAttrValue("FORMAT");
					String colAlign = tmpColumn.getAttrValue("ALIGN", "left");
					String colMask = tmpColumn.getAttrValue("MASK", " ");
					String colID = tmpColumn.getAttrValue("ID");
					String colValue = null;

					if(colLen == -1) {
						// The message is left in the context under _EWC_MSG_, and the bare
						// Exception ends up in getContent's general handler, which returns result
						// 40210.
						context.put("_EWC_MSG_", "IMAP 에서 LEN 속성이 없습니다. "+colID);
						throw new Exception();
					}

					//SQL에서 넘어온 값으로 셋팅된 경우
					boolean isvalue = true;
					if (colRef != null) {
						// A REF starting with "sqlquery" takes the context's __SQL_QUERY__ value
						// directly. It skips the scripts, the reference lookup and FORMAT.
						if (colRef.startsWith("sqlquery")) {
							isvalue = false;
							colValue = (String) context.get("__SQL_QUERY__");
						}
					}

					if (isvalue ) {

						// COLUMN element 인 <REF></REF> 구문을 처리한다 (script)..
						if (jsEngine != null) {
							jscriptElement = (ScriptableElement) tmpColumn.getElement("REF");
							if (jscriptElement != null) colRef = jsEngine.eval(jscriptElement.getScript());

							jscriptElement = (ScriptableElement) tmpColumn.getElement("VALUE");
						}

						// If there is no VALUE script, the reference is resolved with row index k,
						// so GRID row k reads its own value. A failed reference is silently
						// ignored and leaves null, which is then filled below.
						if (jscriptElement != null) {
							colValue = jsEngine.eval(jscriptElement.getScript());
						} else {
							try {
								colValue = getSourceValue(colRef, k, defaultVal);
							} catch (InvalidReferenceException ire) {
							}
						}
						if (colFormat != null) 	
							colValue = fo.format(context, colValue, colFormat);

					}

					// Column 값이 없는 경우 0이나  SPACE 로 대체...
					if (colValue == null) {
						// An empty NUM becomes "0" and any other type becomes one space, so the
						// fixed-length padding always has something to work with.
						if (colType.equalsIgnoreCase("NUM")) {
							colValue = "0";
						} else {
							colValue = " ";
						}
					}

					// 고정길이 처리.. (특정 DELIMITER 로 구분되어 있지 않은 경우)
					if (colDelStr == null) {
						if (colType.equalsIgnoreCase("CHAR")) {
							columnByte = WasfUtil.fillByteArray(colLen, colValue.getBytes(), colAlign, colMask.charAt(0));

						} else if (colType.equalsIgnoreCase("INT")) {
							columnByte = WasfUtil.intToByte(Integer.parseInt(colValue), colLen);

						} else if (colType.equalsIgnoreCase("BYTE")) {
							columnByte = WasfUtil.fillByteArray(colLen, WasfUtil.HexStringToBytes(colValue), colAlign, colMask.charAt(0));

						} else if (colType.equalsIgnoreCase("NUM")) {
							columnByte = WasfUtil.fillByteArray(colLen, colValue.getBytes(), "right", '0');

						} else if (colType.equalsIgnoreCase("VARCHAR")) {
							columnByte = colValue.getBytes();
						}

						// 원본 소스 byte 저장
						originRowByte = WasfUtil.arrayAppend(originRowByte, columnByte);
					}

					// 구분자구분 처리... (특정 DELIMITER 로 구분되어 있는 경우 전문 처리)
					else {
						// In delimited mode, LEN matters only for INT. The delimiter follows every
						// column except the last, so columns A, B and C with "|" give A|B|C.
						columnByte = colValue.getBytes();
						if (colType.toUpperCase().equals("INT"))
							columnByte = WasfUtil.intToByte(Integer.parseInt(colValue), colLen);

						if (j < tgsz - 1)
							columnByte = WasfUtil.arrayAppend(columnByte, columnDel);
					}

					// CONVERT 를 사용하여 Column Data 를  처리한다. (구성정보의 COLUMN, MAP순으로  처리한다.)
					if (colConvert != null)
						columnByte = (byte[]) SiteUtil.convert(colConvert, colType, columnByte);
					else if (mapConvert != null) 
						columnByte = (byte[]) SiteUtil.convert(mapConvert, colType, columnByte);

					// Columns of a replace="headertable" table add nothing to the body. Each value
					// is stored under its column ID for makeHeader to substitute.
					if (WasfUtil.NVL(tableReplace).equals("headertable")) {
						reheadertable.put(colID, new String(columnByte));
					} else {
						// 컬럼 Data 들을 모두  모음..
						rowByte = WasfUtil.arrayAppend(rowByte, columnByte);
					}
				}			
				// Row 데이터들을 모두 모은다.
				tableByte = WasfUtil.arrayAppend(tableByte, rowByte);
				originTableByte = WasfUtil.arrayAppend(originTableByte, originRowByte);
			}

			// Table 구분자 처리.. 
			// tmpBtr은 구분자를 주소값이 아니라 값형태로 넘기기 위해.
			// 다른 테이블 있고 tableDelStr != null 경우, 데이터 끝쪽의 구분자를 위해..
			if ( tableDelStr != null && i < mgsz - 1 ) {
				byte[] tmpBtr = null;
				if (mapConvert != null)
					tmpBtr = (byte[]) SiteUtil.convert(mapConvert, "byte", tableDel);
				else
					tmpBtr = tableDel;
				tableByte = WasfUtil.arrayAppend(tableByte, tmpBtr);
			}
			sourceByte = WasfUtil.arrayAppend(sourceByte, tableByte);
			originSourceByte = WasfUtil.arrayAppend(originSourceByte, originTableByte);
		}

		if (log.isInfoEnabled()) {
			log.info("[Step:5.1.map] sourceByte=[" + new String(sourceByte) + "]");
		}
		log.debug("makeInput() ended");

		return sourceByte;
	}

	/**
	 * Method for making Header Values.
	 * return header-bytes.
	 */
	private byte[] makeHeader(int t_bodyLen, String srcAlias) throws InvalidLenAttrValueException, JSException, InvalidReferenceException, Exception {
		// Builds one header row whose table name and length come from protocol config keys
		// prefixed by srcAlias. For example, alias "p.h" reads p.h.send.headertable and
		// p.h.send.headerlen.
		log.debug("makeHeader() started, Body Length=[" + t_bodyLen + "], Server Alias=[" + srcAlias + "]");
		// Formatter 객체를 읽어 들인다.
		FormatBase fo = Plugger.getFormatter();

		// Source Map 에서 CONVERT, DELIMITER 를 얻는다.
		String mapConvert = mapSource.getAttrValue("CONVERT");

		String tableDelStr = mapSource.getAttrValue("DELIMITER");
		byte[] tableDel = null;

		byte[] sourceByte = new byte[0];
		ScriptableElement scriptElement = null;

		// Initialize Row Global Index
		if (jsEngine != null)
			jsEngine.setScope(new Integer(0), "__rowIndex");

		Properties cmConfig = Const.getProtocolConfig();
		String headerStr =  cmConfig.getProperty(srcAlias +".send.headertable");
		// headerlen defaults to 0. A missing table name or a zero length returns null, meaning no
		// header is built.
		int headerLen = Integer.parseInt(cmConfig.getProperty(srcAlias +".send.headerlen", "0"));

		if ( headerStr==null || headerLen==0 ) {
			return null;
		}
		// These lengths are put into the request before any header column is evaluated. For
		// example, a 120-byte body with a 40-byte header gives _PACKET_LEN 160.
		request.put("_BODY_LEN", "" + t_bodyLen);
		request.put("_HEAD_LEN", "" + headerLen);
		request.put("_PACKET_LEN", "" + (headerLen + t_bodyLen));
	
		
		// Loads the header TABLE definition by the name taken from config, in place of a table
		// from the SOURCE map.
		TABLEPool tablePool = new TABLEPool();
		TABLE tmpTable = tablePool.getTable(headerStr);

		String tableType = tmpTable.getAttrValue("TYPE");
		String colDelStr = tmpTable.getAttrValue("DELIMITER");			
		byte[] columnDel = null;

		byte[] rowByte = null;
		byte[] originRowByte = new byte[0];

		if (colDelStr != null)		columnDel = WasfUtil.makeDelimiterByte(colDelStr);

		int tgsz = tmpTable.getSize();
		for (int j = 0; j < tgsz; j++) {
			// TABLE 안의 Column 단위 처리 시작..

			byte[] columnByte = new byte[0];

			// Column 을 꺼낸다.
			COLUMN tmpColumn = tmpTable.getColumn(j);
			String colType = tmpColumn.getAttrValue("TYPE", "char");
			String colLenRef = tmpColumn.getAttrValue("LEN", "-1"); 
			int colLen = Integer.parseInt(colLenRef);
			String colRef = tmpColumn.getAttrValue("REF");
			String colConvert = tmpColumn.getAttrValue("CONVERT");
			String defaultVal = tmpColumn.getAttrValue("DEFAULT");
			String colFormat = tmpColumn.getAttrValue("FORMAT");
			String colAlign = tmpColumn.getAttrValue("ALIGN", "left");
			String colMask = tmpColumn.getAttrValue("MASK", " ");
			String colID = tmpColumn.getAttrValue("ID");
			String colValue = null;

			if(colLen == -1) {
				context.put("_EWC_MSG_", "IMAP 에서 LEN 속성이 없습니다. "+colID);
				throw new Exception();
			}

			// COLUMN element 인 <REF></REF>, <VALUE></VALUE> 구문을 처리한다 (script)
			if (jsEngine != null) {
				scriptElement = (ScriptableElement) tmpColumn.getElement("REF");
				if (scriptElement != null) {
					try {
						colRef = jsEngine.eval(scriptElement.getScript());
					} catch (JSException je) {
						throw je;
					}
				}
				scriptElement = (ScriptableElement) tmpColumn.getElement("VALUE");
			}

			if (scriptElement != null) {
				try {
					colValue = jsEngine.eval(scriptElement.getScript());
				} catch (JSException je) {
					throw je;
				}
			} 
			else {
				try {
					// No row index is passed, because the header has a single row. A failed
					// reference is logged and leaves null, which is filled with "0" or a space.
					colValue = getSourceValue(colRef, defaultVal);
				} catch (InvalidReferenceException ire) {
					log.error("COLUMN id[" + colID + "]의 Ref[" + colRef + "]에서 값을 가져오다가 [" + ire.getMessage() + "]가 발생했습니다.");
				}
			}

			if (colFormat != null)
				colValue = fo.format(context, colValue, colFormat);

			// Column 값이 없는 경우 0이나 SPACE 로 대체...
			if (colValue == null) {
				if (colType.equalsIgnoreCase("NUM")) {
					colValue = "0";
				} else {
					colValue = " ";
				}
			}

			if (colDelStr == null) {
				if (colType.toUpperCase().equals("CHAR")) {
					columnByte = WasfUtil.fillByteArray(colLen, colValue.getBytes(), colAlign, colMask.charAt(0));
				} else if (colType.toUpperCase().equals("INT")) {
					columnByte = WasfUtil.intToByte(Integer.parseInt(colValue), colLen);
				} else if (colType.toUpperCase().equals("BYTE")) {
					columnByte = WasfUtil.fillByteArray(colLen, WasfUtil.HexStringToBytes(colValue), colAlign, colMask.charAt(0));
				} else if (colType.equalsIgnoreCase("NUM")) {
					columnByte = WasfUtil.fillByteArray(colLen, colValue.getBytes(), "right", '0');
				} else if (colType.equalsIgnoreCase("VARCHAR")) {
					columnByte = colValue.getBytes();
				}
				originRowByte = WasfUtil.arrayAppend(originRowByte, columnByte);
			} else {
				columnByte = colValue.getBytes();
				if (colType.toUpperCase().equals("INT")) columnByte = WasfUtil.intToByte(Integer.parseInt(colValue), colLen);

				if ( j <tgsz - 1)
					columnByte = WasfUtil.arrayAppend(columnByte, columnDel);
			}

			// CONVERT 를 사용하여  Column Data 를 처리한다. (구성정보의 COLUMN, MAP순으로  처리한다.)
			if (colConvert != null) {
				columnByte = (byte[]) SiteUtil.convert(colConvert, colType, columnByte);
			}
			else if (mapConvert != null) {
				columnByte = (byte[]) SiteUtil.convert(mapConvert, colType, columnByte);
			}

			// headertable 로 대체할 값이 있으면 그 값을 사용한다.
			if (reheadertable.get(colID) != null) {
				columnByte = ((String)reheadertable.get(colID)).getBytes();
			}
			// 컬럼 Data 들을 모두  모음..
			rowByte = WasfUtil.arrayAppend(rowByte, columnByte);
		}

		// The header's fixed-length bytes are placed in front of the body copy, so the stored
		// original reads header first, then body.
		originSourceByte = WasfUtil.arrayAppend(originRowByte, originSourceByte);
		// Appends the table delimiter saved by makeInput. This is an empty array when the map has
		// no DELIMITER.
		rowByte = WasfUtil.arrayAppend(rowByte, this.getTableDel());

		if (log.isInfoEnabled()) {
		}
		return rowByte;
	}

	/**
	 * return sent-origin-data(bytes).
	 */
	public byte[] getSendOrigin() {
		// Returns the unconverted fixed-length bytes of the header and body. Delimited columns are
		// left out.
		return originSourceByte;
	}

	/**
	 * return received-origin-data(bytes).
	 */
	public byte[] getRecvOrigin() {
		return this.originReceiveByte;
	}

	/**
	 * 테이블 구분자를 리턴한다.
	 * @return 테이블 구분자
	 */
	private byte[] getTableDel() {
		return m_tableDel;
	}

	/**
	 * 테이블 구분자를 입력한다.
	 * @param tdl 테이블 구분자
	 */
	private void setTableDel(byte[] tdl) {
		m_tableDel = tdl;
	}

	/**
	 * Method for getting RecordSet with Connection.
	 * return EFRecordSet - extended RecordSet.
	 */
	public EFRecordSet getContent() {
		// Converts every failure into an EFRecordSet carrying result 40210 and a message, so
		// callers always get a record set rather than an exception.
		log.debug("getContent() begin");
		EFConnection uc = null;
		EFRecordSet efrs = null;
		Protocol p = new Protocol(this.getURL(), context);
		try {
			// Must be created before makeInput, because makeInput writes headertable columns into
			// it.
			reheadertable = new Hashtable();
			byte[] btr = makeInput();
			// When _SQL_Certify_ is "true", the keys in efsql.replace.key are split on ";". Each
			// efsql.replace.<key> value that exists is stored, overriding any body-derived entry
			// with the same ID. For example, "A;B" reads efsql.replace.A and efsql.replace.B.
			boolean sqlCertify = Boolean.valueOf((String) context.get("_SQL_Certify_")).booleanValue();
			if (sqlCertify) {
			
				String headkey = Config.getString("efsql.replace.key");
				WasfUtil util = WasfUtil.getInstance();
				String[] headval = util.StringToArray(headkey, ";");
				
				for (int i = 0; i< headval.length; i++) {
					String replaceVal = Config.getString("efsql.replace." + headval[i]);
					if (replaceVal != null) {
						reheadertable.put(headval[i], replaceVal);
					}					
				}				
			}
			
			// 헤더를 만들어 본문 앞에 붙인다.
			String hst = p.getHost();
			// The body length is passed so that the header can carry the body and packet lengths.
			// The alias is the protocol name and host joined by a dot.
			byte[] hdr = makeHeader(btr.length, p.getProtocol()+"."+hst);
			btr = WasfUtil.arrayAppend(hdr, btr);			
			
			// The complete packet is kept in the context as a String.
			context.put("__socket_send_data__", new String(btr));

			uc = (EFConnection) p.openConnection();
			uc.setRequest(btr);				
			// The reply is produced by the connection's own getContent and cast to EFRecordSet.
			efrs = (EFRecordSet) uc.getContent();
				
		} catch (InvalidLenAttrValueException le) {
			log.error("LEN  Attribute 의 값이 데이타의 길이와 다릅니다!! :" + le.getMessage(), le);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210,"LEN  Attribute 의 값이 데이타의 길이와 다릅니다!! :" + le.getMessage());
			return efrs;
		} catch (InvalidReferenceException ire) {
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210,ire.getMessage());
			return efrs;
		} catch (MalformedURLException me) {
			log.error("LMap 에 지정한 URL(" + getURL() + ") 이 형식에 맞지 않습니다!! :" + me.getMessage(), me);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210,"LMap 에 지정한 URL(" + getURL() + ") 이 형식에 맞지 않습니다!! :" + me.getMessage());
			return efrs;
		} catch (IOException ioe) {
			log.error("서버와 Connection 에 실패 하였습니다!! :" + ioe.getMessage(), ioe);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210,"서버와 Connection 에 실패 하였습니다!! :" + ioe.getMessage());
			return efrs;
		} catch (Exception e) {
			// JSException and any other unlisted failure land here. The method then falls through
			// to the final return with the 40210 record set.
			log.error("오류가 발생 했습니다!! :" + e.getMessage(), e);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210,"오류가 발생 했습니다!! :" + e.getMessage());
		}

		log.debug("getContent() end");
		return efrs;
	}			
}
