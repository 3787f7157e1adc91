/*
 * Builds a delimited text request from the SOURCE map's tables, sends it through a Protocol
 * connection and returns the reply as an EFRecordSet. getContent drives the sequence: it resets
 * reheadertable, calls makeInput for the body, then makeHeader for an optional header sized from
 * the body, and sends header followed by body. makeInput must run first, because it fills
 * reheadertable with override values and records the table delimiter that makeHeader appends.
 * Column values come from JavaScript VALUE/REF scripts when present, otherwise from
 * getSourceValue, then pass through FORMAT, null defaults and CONVERT.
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

public class EFSSEDSMgr extends DSMgr {

	static Log log = LogFactory.getLog(EFSSEDSMgr.class);

	/**
	 * Maps column ID to already converted value for tables marked replace="headertable";
	 * makeHeader uses these to override its own header columns. getContent creates a new one per
	 * call.
	 */
	Hashtable reheadertable = null;
	/**
	 * Raw unconverted column bytes are appended here by makeInput and prefixed by makeHeader;
	 * nothing in the shown code clears it between calls.
	 */
	byte[] originSourceByte = new byte[0];
	byte[] originReceiveByte = new byte[0];
	/**
	 * Table delimiter bytes taken from the SOURCE DELIMITER attribute, appended after the header.
	 */
	byte[] m_tableDel = new byte[0];

	public EFSSEDSMgr(String url, SOURCE src, UserRequest req, UserSession ses, Global glob, Hashtable userIn, DataSourceMap rsets, ScriptEngine jsEngine) {
		super(url, src, req, ses, glob, userIn, rsets, jsEngine);
	}

	public EFSSEDSMgr(WasfContext con) {
		super(con);
	}

	/**
	 * makeInput() : 서버에 전송할 내용을 담은 buffer를 만드는 메소드.
	 */

	private byte[] makeInput() throws InvalidLenAttrValueException, JSException, InvalidReferenceException {
		log.debug("makeInput() begin");

		FormatBase fo = Plugger.getFormatter();

		// Map-wide conversion used for any column without its own CONVERT.
		String mapConvert = mapSource.getAttrValue("CONVERT");

		String tableDelStr = mapSource.getAttrValue("DELIMITER", "");
		// Publishes the delimiter in the context under this key so later steps can read it.
		context.put("_SOURCE_DEMIMITER_", tableDelStr); // 전문 구분자 설정 ex. \n

		byte[] tableDel = null;
		String sourceData = "";

		ScriptableElement scriptElement = null;

		if (tableDelStr != null) {
			if (tableDelStr.equals("")) {
				log.warn("IMAP SOURCE Map 에 DELIMITER 속성을 정의해야합니다.");
			}
			tableDel = tableDelStr.getBytes();
			setTableDel(tableDel);
		}

		TABLE tmpTable = null;
		COLUMN tmpColumn = null;
		byte[] originTableByte = null;
		byte[] columnByte = null;
		byte[] originRowByte = null;

		int mgsz = mapSource.getSize();

		for (int i = 0; i < mgsz; i++) {
			if (jsEngine != null) {
				// Resets the row index so the table's IF and COUNTREF scripts see row 0.
				jsEngine.setScope(new Integer(0), "__rowIndex");
			}
			tmpTable = mapSource.getTable(i);
			String tableType = tmpTable.getAttrValue("TYPE");

			String colDelStr = tmpTable.getAttrValue("DELIMITER", "");
			String tableID = tmpTable.getAttrValue("ID");
			String tableReplace = tmpTable.getAttrValue("replace");

			String colmunEnd = tmpTable.getAttrValue("ROWDEL", "");
			context.put("_TABLE_DEMIMITER_", colDelStr);

			if (colDelStr.equals("")) {
				log.warn("IMAP TABLE Map 에 DELIMITER 속성을 정의해야합니다.");
			}
			context.put("_TABLE_ROWDEL_", colmunEnd);

			if (colmunEnd.equals("")) {
				log.warn("IMAP TABLE Map 에 ROWDEL 속성을 정의해야합니다.");
			}

			// Registers the table as current before any of its scripts run.
			if (context != null)
				context.setCurrentSQLmap(tmpTable);

			/* If condition 처리 부분 */
			if (jsEngine != null) {
				scriptElement = (ScriptableElement) tmpTable.getElement("IF");
				if (scriptElement != null) {
					try {
						// The script result is parsed with Boolean, so only "true" in any letter
						// case keeps the table; any other string skips it, and a skipped table
						// adds nothing, not even its trailing delimiter.
						if (!(new Boolean(jsEngine.eval(scriptElement.getScript())).booleanValue())) continue;
					} catch (JSException je) {
						throw je;
					}
				}
			}

			// Non-GRID tables always produce exactly one row.
			int tableRows = 1;

			if (tableType.toUpperCase().equals("GRID")) {

				String countRef = tmpTable.getAttrValue("COUNT_REF");

				if (jsEngine != null) {
					scriptElement = (ScriptableElement) tmpTable.getElement("COUNTREF");
					if (scriptElement != null) {
						countRef = jsEngine.eval(scriptElement.getScript());
					}
				}

				// COUNT_REF is tried first as a literal number, then as a reference resolved
				// through getSourceValue; if both fail tableRows stays 1 (a non-number is logged,
				// a bad reference is ignored silently).
				if (countRef != null) {
					try {
						tableRows = Integer.parseInt(countRef);
					} catch (NumberFormatException nne) {
						try {
							tableRows = Integer.parseInt(getSourceValue(countRef));
						} catch (NumberFormatException ne) {
							log.error("TABLE id [" + tableID + "]의 COUNT_REF 속성값이 Number가 아닙니다. ");
						} catch (InvalidReferenceException ire) {
						}
					}
				}
			}

			originTableByte = new byte[0];

			for (int k = 0; k < tableRows; k++) {
				StringBuffer idBuffer = new StringBuffer();
				StringBuffer dataBuffer = new StringBuffer();

				originRowByte = new byte[0];
				if (jsEngine != null) {
					// Lets column scripts read the current row as __rowIndex.
					jsEngine.setScope(new Integer(k), "__rowIndex");
				}
				ScriptableElement jscriptElement = null;
				int tgsz = tmpTable.getSize();
				for (int j = 0; j < tgsz; j++) {
					columnByte = new byte[0];
					tmpColumn = tmpTable.getColumn(j);
					String colType = tmpColumn.getAttrValue("TYPE", "CHAR");
					String colRef = tmpColumn.getAttrValue("REF");
					String colConvert = tmpColumn.getAttrValue("CONVERT");
					String defaultVal = tmpColumn.getAttrValue("DEFAULT");
					String colFormat = tmpColumn.getAttrValue("FORMAT");
					String align = tmpColumn.getAttrValue("ALIGN", "left");
					String mask = tmpColumn.getAttrValue("MASK", " ");
					String colID = tmpColumn.getAttrValue("ID");

					String colValue = null;
					if (jsEngine != null) {
						jscriptElement = (ScriptableElement) tmpColumn.getElement("REF");
						if (jscriptElement != null) {
							colRef = jsEngine.eval(jscriptElement.getScript());
						}
						jscriptElement = (ScriptableElement) tmpColumn.getElement("VALUE");
					}

					// A VALUE script wins over REF; the row index k is passed so GRID rows read
					// their own values.
					if (jscriptElement != null) {
						colValue = jsEngine.eval(jscriptElement.getScript());
					} else {
						try {
							colValue = getSourceValue(colRef, k, defaultVal);
						} catch (InvalidReferenceException ire) {
						}
					}

					if (null != colFormat) {
						// Formatting runs before the null default, so the formatter may receive
						// null.
						colValue = fo.format(context, colValue, colFormat);
					}
					// Missing values become "0" for NUM columns and a single space otherwise.
					if (colValue == null) {
						if (colType.equalsIgnoreCase("NUM")) {
							colValue = "0";
						} else {
							colValue = " ";
						}
					}
					columnByte = colValue.getBytes();

					// Raw bytes are recorded only when the column delimiter is null; they are
					// taken before CONVERT, so they stay unconverted.
					if (colDelStr == null) {
						originRowByte = WasfUtil.arrayAppend(originRowByte, columnByte);
					}

					if (colConvert != null) {
						columnByte = (byte[]) SiteUtil.convert(colConvert, colType, columnByte);
					} else if (mapConvert != null) {
						columnByte = (byte[]) SiteUtil.convert(mapConvert, colType, columnByte);
					}

					// Header-replacement tables feed reheadertable instead of the body, so they
					// contribute no text to sourceData.
					if (WasfUtil.NVL(tableReplace).equals("headertable")) {
						reheadertable.put(colID, new String(columnByte));
					} else {
						// The last column ends with ROWDEL, others with DELIMITER; IDs are emitted
						// only for row 0. Example: columns A,B, DELIMITER "|", ROWDEL ";", rows
						// 1,2 and 3,4 give "A|B;1|2;3|4;".
						if (j == tgsz - 1) {
							if (k == 0) {
								idBuffer.append(colID + colmunEnd);
							}
							dataBuffer.append(new String(columnByte) + colmunEnd);
						} else {
							if (k == 0) {
								idBuffer.append(colID + colDelStr);
							}
							dataBuffer.append(new String(columnByte) + colDelStr);
						}
					}
				}
				if (k == 0) {
					sourceData += idBuffer.toString();
				}
				sourceData += dataBuffer.toString();
				originTableByte = WasfUtil.arrayAppend(originTableByte, originRowByte);
			}

			// Tables are separated by the SOURCE delimiter, none after the last table.
			if (tableDelStr != null) {
				if (i < mgsz - 1) {
					byte[] tmpBtr = null;

					if (mapConvert != null) {
						tmpBtr = (byte[]) SiteUtil.convert(mapConvert, "byte", tableDel);
					} else {
						tmpBtr = tableDel;
					}
					// Only the first byte of the possibly converted delimiter is added, so a
					// multi-character delimiter contributes one character.
					sourceData += new String(tmpBtr, 0, 1);
				}
			}
			originSourceByte = WasfUtil.arrayAppend(originSourceByte, originTableByte); //수신부로 보내어진 데이타.
		}

		if (log.isInfoEnabled()) {
			log.info("[Step:5.1.map] sourceData=[" + sourceData + "]");
		}

		log.debug("makeInput() ended");
		// Encodes with the platform default charset, so the body length used for the header is a
		// byte count.
		return sourceData.getBytes();
	}

	/**
	 * makeHeader() : 프로토콜 설정의 .send.headertable 속성값에 해당하는 map 으로부터
	 * Header 전문을 만드는 메소드
	 */

	private byte[] makeHeader(int t_bodyLen, String srcAlias) throws InvalidLenAttrValueException, JSException, InvalidReferenceException {
		log.debug("makeHeader() started, Body Length=[" + t_bodyLen + "], Server Alias=[" + srcAlias + "]");

		FormatBase fo = Plugger.getFormatter();

		String mapConvert = mapSource.getAttrValue("CONVERT");

		StringBuffer idBuffer = new StringBuffer();
		StringBuffer dataBuffer = new StringBuffer();
		String sourceData = "";

		ScriptableElement scriptElement = null;

		if (jsEngine != null) {
			jsEngine.setScope(new Integer(0), "__rowIndex");
		}

		String headerStr;
		int headerLen;
		Properties cmConfig = Const.getProtocolConfig();

		// Header settings come from the protocol config keyed by the alias, e.g. alias "x.y" reads
		// "x.y.send.headertable" and "x.y.send.headerlen".
		headerStr = cmConfig.getProperty(srcAlias + ".send.headertable");
		headerLen = Integer.parseInt(cmConfig.getProperty(srcAlias + ".send.headerlen", "0"));

		// A missing table name or a zero or absent length means no header; the caller then
		// receives null.
		if (headerStr == null || headerLen == 0) {
			return null;
		}

		// Exposes lengths to header column references. Example: headerlen 50 and a 200-byte body
		// give _BODY_LEN 200, _HEAD_LEN 50, _PACKET_LEN 250; headerLen is taken from config, not
		// measured from the built header.
		request.put("_BODY_LEN", "" + t_bodyLen);
		request.put("_HEAD_LEN", "" + headerLen);
		request.put("_PACKET_LEN", "" + (headerLen + t_bodyLen));

		TABLEPool tablePool = new TABLEPool();
		// The header table is looked up by name from a new TABLEPool, not from the SOURCE map.
		TABLE tmpTable = tablePool.getTable(headerStr);

		String tableType = tmpTable.getAttrValue("TYPE");
		String colDelStr = tmpTable.getAttrValue("DELIMITER", "");
		byte[] originRowByte = new byte[0];

		String colmunEnd = tmpTable.getAttrValue("ROWDEL", "");

		if (colDelStr.equals("")) {
			log.warn("Header TABLE Map 에 DELIMITER 속성을 정의해야합니다.");
		}

		if (colmunEnd.equals("")) {
			log.warn("Header TABLE Map 에 ROWDEL 속성을 정의해야합니다.");
		}

		COLUMN tmpColumn = null;
		byte[] columnByte = new byte[0];

		int tgsz = tmpTable.getSize();
		idBuffer.replace(0, idBuffer.length(), "");
		dataBuffer.replace(0, dataBuffer.length(), "");
		// The header is a single row, so IDs are always written and references are resolved
		// without a row index.
		for (int j = 0; j < tgsz; j++) {
			columnByte = new byte[0]; //buffer 초기화
			tmpColumn = tmpTable.getColumn(j);
			String colType = tmpColumn.getAttrValue("TYPE", "char");
			String colRef = tmpColumn.getAttrValue("REF");
			String colConvert = tmpColumn.getAttrValue("CONVERT");
			String defaultVal = tmpColumn.getAttrValue("DEFAULT");
			String colFormat = tmpColumn.getAttrValue("FORMAT");
			String align = tmpColumn.getAttrValue("ALIGN", "left");
			String mask = tmpColumn.getAttrValue("MASK", " ");
			String colID = tmpColumn.getAttrValue("ID");

			String colValue = null;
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
			} else {
				try {
					// A bad reference is logged, and the column then falls back to the null
					// default below.
					colValue = getSourceValue(colRef, defaultVal);
				} catch (InvalidReferenceException ire) {
					log.error("COLUMN id[" + colID + "]의 Ref[" + colRef + "]에서 값을 가져오다가 [" + ire.getMessage() + "]가 발생했습니다.");
				}
			}

			if (null != colFormat) {
				colValue = fo.format(context, colValue, colFormat);
			}

			if (colValue == null) {
				if (colType.equalsIgnoreCase("NUM")) {
					colValue = "0";
				} else {
					colValue = " ";
				}
			}

			columnByte = colValue.getBytes();
			if (colDelStr == null) {
				originRowByte = WasfUtil.arrayAppend(originRowByte, columnByte);
			}

			if (colConvert != null) {
				columnByte = (byte[]) SiteUtil.convert(colConvert, colType, columnByte);
			} else if (mapConvert != null) {
				columnByte = (byte[]) SiteUtil.convert(mapConvert, colType, columnByte);
			}

			// A value captured from a headertable table replaces the computed one; it was already
			// converted in makeInput and is not converted again.
			if (reheadertable.get(colID) != null) {
				columnByte = ((String) reheadertable.get(colID)).getBytes();
			}

			if (j == tgsz - 1) {
				idBuffer.append(colID + colmunEnd);
				dataBuffer.append(new String(columnByte) + colmunEnd);
			} else {
				idBuffer.append(colID + colDelStr);
				dataBuffer.append(new String(columnByte) + colDelStr);
			}
		}

		// Puts the header's raw bytes in front of the body's raw bytes.
		originSourceByte = WasfUtil.arrayAppend(originRowByte, originSourceByte);
		// Ends the header with the table delimiter saved by makeInput; it is empty if makeInput
		// never set one.
		sourceData = idBuffer.toString() + dataBuffer.toString() + (new String(getTableDel()));
		return sourceData.getBytes();
	}

	/**
	 * Returns the unconverted bytes gathered while building the request.
	 */
	public byte[] getSendOrigin() {
		return originSourceByte;
	}

	public byte[] getRecvOrigin() {
		return originReceiveByte;
	}

	private byte[] getTableDel() {
		return m_tableDel;
	}

	private void setTableDel(byte[] tdl) {
		m_tableDel = tdl;
	}

	/**
	 * Every known failure yields a new EFRecordSet with code 40210 and a message; any other
	 * exception is only logged, and null is returned because efrs is assigned only by the final
	 * statement of the try block.
	 */
	public EFRecordSet getContent() {

		log.debug("getContent() begin");

		EFConnection uc = null;
		EFRecordSet efrs = null;

		Protocol p = new Protocol(getURL(), context);
		try {
			// Must exist before makeInput, which writes into it for headertable tables, and before
			// makeHeader, which reads it.
			reheadertable = new Hashtable();
			byte[] btr = makeInput();
			// Header length depends on the finished body, and the alias is the protocol and host
			// joined with a dot.
			byte[] hdr = makeHeader(btr.length, p.getProtocol() + "." + p.getHost());
			btr = WasfUtil.arrayAppend(hdr, btr);
			
			// Keeps the full packet, header plus body, in the context as a String.
			context.put("__socket_send_data__",new String(btr));
			
			uc = (EFConnection) p.openConnection();
			uc.setRequest(btr);
			// The connection's content is cast directly to EFRecordSet; a different type ends in
			// the generic catch.
			efrs = (EFRecordSet) uc.getContent();

		} catch (InvalidLenAttrValueException le) {
			log.error("LEN  Attribute 의 값이 데이타의 길이와 다릅니다!! :" + le.getMessage(), le);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, "LEN  Attribute 의 값이 데이타의 길이와 다릅니다!! :" + le.getMessage());
			return efrs;
		} catch (InvalidReferenceException ire) {
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, ire.getMessage());
			return efrs;
		} catch (MalformedURLException me) {
			log.error("LMap 에 지정한 URL(" + getURL() + ") 이 형식에 맞지 않습니다!! :" + me.getMessage(), me);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, "LMap 에 지정한 URL(" + getURL() + ") 이 형식에 맞지 않습니다!! :" + me.getMessage());
			return efrs;
		} catch (IOException ioe) {
			log.error("서버와 Connection 에 실패 하였습니다!! :" + ioe.getMessage(), ioe);
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, "서버와 Connection 에 실패 하였습니다!! :" + ioe.getMessage());
			return efrs;
		} catch (Exception e) {
			log.error("오류가 발생 했습니다!! :" + e.getMessage(), e);
		}

		log.debug("getContent() end");

		return efrs;
	}
}
