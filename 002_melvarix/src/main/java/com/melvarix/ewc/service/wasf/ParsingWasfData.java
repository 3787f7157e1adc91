/*
 * Sends a request ServiceDataList through a WASF call and turns the returned record set back into
 * a ServiceDataList. getWasfServiceDataList sorts the request's type-2 items into plain and grid
 * data. It copies header, user, plain fields and transposed grid columns into one UserRequest,
 * adds fixed transaction keys through addUserRequest, and then runs the LMP through ResultOfLmp.
 * That call leaves a WasfContext in a field, which getServiceDataList, getProtocol, isCompress and
 * the header helpers read, so getWasfServiceDataList must run first. getServiceDataList builds a
 * result header with status codes and one ServiceData per OMAP table, and for configured protocols
 * with many grid rows it replaces the list with a redirect to the sequence service.
 */
package com.melvarix.ewc.service.wasf;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.sequence.SequenceService;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFResultSetMetaData;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WASF 결과를 파싱하여 ServiceDataList 객체로
 * 변경해주는 클래스
 */
public class ParsingWasfData {

	/**
	 * Request list given to the constructor; its "header" and "user" entries feed the UserRequest,
	 * and the whole list is passed on when a sequence key is generated.
	 */
	private ServiceDataList reqList;
	/**
	 * Type-2 request items whose data type is not 3; every key of each one is copied flat into the
	 * UserRequest.
	 */
	private Vector data = new Vector();
	/**
	 * Type-2 request items with data type 3, read as grids: a "column" array of column names plus
	 * one row array per index key "0", "1", and so on.
	 */
	private Vector gridData = new Vector();
	/**
	 * LMP to run, also used to load the LMAP and to pick the "code" target type; it stays null
	 * when the request has no header.
	 */
	private String lmp_no;
	private String user_no;
	private Configuration config;
	private ServiceResource resource;
	private ServiceData header;
	private ServiceData user;
	/**
	 * Set only after getWasfServiceDataList has run the LMP; null before that.
	 */
	private WasfContext context;

	Log log;

	/**
	 * 생성자
	 * @param reqList
	 */
	public ParsingWasfData(ServiceDataList reqList) {
		log = LogFactory.getLog(ParsingWasfData.class);
		log.debug("ParsingWasfData Constructor --- 시작");
		this.reqList = reqList;
		header = reqList.get("header");
		if (header != null) {
			lmp_no = header.get("lmp");
			// Without an "lmp" entry the name comes from the transaction number, e.g.
			// transactionNo "T100" gives "T100.lmp".
			if (lmp_no == null || StringUtilities.isEmpty(lmp_no)) {
				lmp_no =
					new StringBuffer(String.valueOf(header.get("transactionNo"))).append(".lmp").toString();
			}
		}
		user = reqList.get("user");
		if (user != null) {
			user_no = user.get("userNo");
		}
		resource = ServiceManager.getServiceResource();
		config = ServiceManager.getConfiguration();
		log.debug("ParsingWasfData Constructor --- 종료");
	}

	/**
	 * LMP execute 수행후, ServiceDataList 객체를 반환한다.
	 * @return ServiceDataList
	 * @see com.melvarix.ewc.service.ServiceDataList
	 */
	public ServiceDataList getWasfServiceDataList() {
		log.debug("getWasfServiceDataList() --- 시작");

		ServiceDataList resultList = new ServiceDataList();
		int dataType = -1;

		// Only type-2 items are sorted here; header and user are read by name below, and data type
		// 3 marks a grid.
		for (int i = 0; i < reqList.size(); i++) {
			ServiceData temp = reqList.get(i);
			if (temp.getType() == 2) {
				dataType = temp.getDataType();

				if (3 == dataType) {
					gridData.addElement(temp);
				} else {
					data.addElement(temp);
				}
			}

		}

		UserRequest req = new UserRequest();

		// USER REQUEST 생성
		log.debug("UserRequest생성하기 --- 시작");

		if (header != null && header.size() > 0) {
			Object[] keys = header.keys();
			for (int i = 0; i < header.size(); i++) {
				req.put(keys[i], header.get(keys[i].toString()));

			}
		}

		if (user != null && user.size() > 0) {
			Object[] keys = user.keys();
			for (int i = 0; i < user.size(); i++) {
				req.put(keys[i], user.get(keys[i].toString()));
			}
		}

		if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
         			Object [] keys = ((ServiceData)data.elementAt(i)).keys();
                          	for(int j=0; j < keys.length; j++) {
			 	   req.put(keys[j], ((ServiceData)data.elementAt(i)).get(keys[j].toString()));
		                }
                        }
		}

		// The current time is added under "CurrentTime" right after the plain fields.
		WasfUtil wu = WasfUtil.getInstance();

		//현재시간
		req.put("CurrentTime", wu.getTimeNow());

		// For each grid, every key other than "column" counts as one row, stored under its index.
		// The loop then transposes: for column l it gathers the l-th cell of every row. For
		// example, columns [A,B] with rows "0"=[a0,b0] and "1"=[a1,b1] give A -> [a0,a1] and B ->
		// [b0,b1].
		if (gridData != null && gridData.size() > 0) {

			String[] keyArray = null;
			int count = 0;
			ServiceData temp = null;

			for (int i = 0; i < gridData.size(); i++) {
				temp = (ServiceData) gridData.elementAt(i);
				Object[] keys = temp.keys();
				// The count is reset per grid, because grids can differ in row count.
				count = 0;

				for (int j = 0; j < keys.length; j++) {

					if (keys[j].equals("column")) {
						keyArray =
							((ServiceData) gridData.elementAt(i)).getArray(keys[j].toString());

					} else {
						count++;
					}

				}

				String[] values = null;
				for (int l = 0; l < keyArray.length; l++) {
					values = new String[count];
					for (int k = 0; k < count; k++) {
						values[k] =
							((ServiceData) gridData.elementAt(i)).getArray(String.valueOf(k))[l];
					}
					//버전에 따라 .을 붙임.
					String lmapVersion = Config.getProperty("lmap.version", "");
					if (lmapVersion.equals("3")) {
						req.put(keyArray[l], values);
					} else {
						req.put(
							new StringBuffer(String.valueOf(temp.getName())).append(".").append(
								keyArray[l]).toString(),
							values);
					}
				}
			}
		}

		log.debug(new StringBuffer("UserRequest내용 ==> ").append(req).toString());
		log.debug("UserRequest생성하기 --- 종료");

		log.debug("Wasf 호출하기() --- 시작");
		// The fixed transaction and user keys such as TRNO and USERID are added after all copied
		// fields.
		addUserRequest(req);

		ResultOfLmp resultLmp = new ResultOfLmp(lmp_no);
		resultLmp.setUserNo(user_no);
		EFRecordSet recordSet = resultLmp.execute(req);

		// The context must be stored before getServiceDataList runs, because that method reads
		// this field for the OMAP override, the host and EWC messages, and the protocol.
		context = resultLmp.getWasfContext();

		resultList = getServiceDataList(recordSet);

		log.debug("getWasfServiceDataList() --- 종료");

		return resultList;
	}

	/**
	 * UserRequest객체에 SERVICE와 HEADER정보를 세팅한다.
	 * @param req UserRequest객체
	 */
	public void addUserRequest(UserRequest req) {
		ServiceData header = reqList.get("header");
		if (header != null) {
			req.put("TRNO", header.get("transactionNo"));
			req.put("TRSEQ", header.get("transactionSeq"));
			req.put("TANSDATE", header.get("requestDate"));
			req.put("TANSTIME", header.get("requestTime"));
			req.put("SERTYPE", header.get("serviceType"));
		}

		ServiceData user = reqList.get("user");
		if (user != null) {
			// User values go through StringUtilities.getString, while header values are put as
			// stored.
			req.put("USERID", StringUtilities.getString(user.get("userNo")));
			req.put("LOGINIP", StringUtilities.getString(user.get("userIP")));
			req.put("BRCODE", StringUtilities.getString(user.get("branchNo")));
		}
	}


	/**
	 * Wasf로부터 받은 데이터로 ServiceDataList 객체를 만든다.
	 * @param recordSet EFRecordSet
	 * @return ServiceDataList ServiceDataList
	 */
	public ServiceDataList getServiceDataList(EFRecordSet recordSet) {
		ServiceDataList resultList = null;
		ServiceData resultHeader = null;
		ServiceData resultData = null;
		EFResultSet resultSet = null;
		EFResultSet result = null;
		EFResultSetMetaData meta = null;
		String tblID = null;
		String name = null;
		Object value = null;
		int rowCount = 0;
		int colCount = 0;
		LMapPool lmpPool = null;
		LMAP lmp = null;
		OMAP omp = null;
		TABLE tbl = null;

		resultList = new ServiceDataList();
		resultHeader = new ServiceData("header", 1);
		int EwcCode = 0;
		String Ewcmessage = null;

		// The status code is chosen in this order: no record set gives 40206; a "ResultStatus"
		// table gives its own code; otherwise the WASF state picks the code.
		if (recordSet == null) {
			EwcCode = 40206;
			Ewcmessage = resource.getServiceMessage(EwcCode).trim();
		} else {
			result = recordSet.getEFResultSet("ResultStatus");
			if (result != null) {
				String CmsCode = null;
				String CmsParam = null;
				// Only the first row of ResultStatus is read; if reading fails, CmsCode stays
				// null, so no message is set and the 40013 fallback below applies.
				try {
					result.next();
					CmsCode = result.getString("code");
					CmsParam = result.getString("param");
				} catch (Exception e) {
                                }

				if (CmsCode != null) {
					ServiceResource resource = ServiceManager.getServiceResource();
					// The code must be numeric, or parseInt throws NumberFormatException out of
					// this method. A non-blank param is split on the full-width bar and passed as
					// message arguments.
					EwcCode = Integer.parseInt(CmsCode);
					if (CmsParam != null && CmsParam.trim().equals("") == false) {

						WasfUtil wu = WasfUtil.getInstance();
						Ewcmessage = resource.getServiceMessage(EwcCode, wu.StringToArray(CmsParam, "｜"));
					} else {
						Ewcmessage = resource.getServiceMessage(EwcCode);
					}
				}

			} else if (
				recordSet.getWASFState() == 70000 ||
					recordSet.getWASFState() == 79999 ||
					recordSet.getWASFState() == 70000 ||
					recordSet.getWASFState() == 61000) {
				// These WASF states are all reported as code 20000 with the WASF message text.
				EwcCode = 20000;
				Ewcmessage = recordSet.getWASFMsg().trim();

			} else if (recordSet.getWASFState() == 40201) {
				EwcCode = 40201;
				// The resource text is followed by the WASF message up to one character before its
				// first "(", in parentheses. For example, "timeout (x)" has "(" at 8, so the
				// result is "... (timeout)". The message must contain "(" at index 1 or later for
				// substring to succeed.
				Ewcmessage =
					new StringBuffer(
						String.valueOf(resource.getServiceMessage(40201)))
						.append(
						" (").append(
						recordSet.getWASFMsg().substring(
							0,
							recordSet.getWASFMsg().indexOf("(") - 1)).append(
						")")
						.toString();

			} else if (recordSet.getWASFState() == 40202) {
				EwcCode = 40202;
				Ewcmessage = resource.getServiceMessage(40202).trim();

			} else if (recordSet.getWASFState() == 40203) {
				EwcCode = 40203;
				Ewcmessage =
					resource.getServiceMessage(40203).trim();

			} else if (recordSet.getWASFState() == 40204) {
				EwcCode = 40204;
				Ewcmessage = resource.getServiceMessage(40204).trim();

			} else if (recordSet.getWASFState() == 40205) {
				EwcCode = 40205;
				Ewcmessage = recordSet.getWASFMsg().trim();

			} else if (recordSet.getWASFState() == 40206) {
				EwcCode = 40206;
				Ewcmessage =
					resource.getServiceMessage(40206).trim();

			} else if (recordSet.getWASFState() == 40207) {
				EwcCode = 40207;
				Ewcmessage =
					resource.getServiceMessage(40207).trim();

			} else if (recordSet.getWASFState() == 40208) {
				EwcCode = 40208;
				Ewcmessage =
					resource.getServiceMessage(40208).trim();

			} else {
				// Any other state passes through unchanged as the code, with the raw WASF message.
				EwcCode = recordSet.getWASFState();
				Ewcmessage = recordSet.getWASFMsg();
			}
		}

		//서비스 메시지가 없을 경우 40013 코드로 반환.

		if (Ewcmessage == null) {
			EwcCode = 40013;
			Ewcmessage = resource.getServiceMessage(EwcCode).trim();
		}

		// Host code and message come only from the context. The EWC code and message worked out
		// above are replaced by the context's _EWC_CODE_ and _EWC_MSG_ values when those are set.
		setHostMessage(resultHeader, context, "_HOST_CODE_", "_HOST_MSG_");
		setEwcMessage(
			resultHeader,
			context,
			new StringBuffer().append(EwcCode).toString(),
			Ewcmessage,
			"_EWC_CODE_",
			"_EWC_MSG_");

		// The header is always the first entry; getRedirectData later finds it by the name
		// "header".
		resultList.add(resultHeader);

		log.debug(
			new StringBuffer("결과 ServiceDataList의 Header부분 생성 ==> ").append(resultList).toString());

		log.debug("Wasf에서 받은 데이터로 ServiceDataList형식의 데이터 만들기 --- 시작");

		int maxCapa = 10; //대량거래의 기준이 되는 갯수

		//연속/대량거래 관련하여---

		if (config != null) {
			// A configured capacity replaces the default of 10 rows.
			maxCapa = config.getInt("service.wasf.maximumCapacity");
		}

		int tableCount = 0; //Grid개수 Count
		// With no record set the table loop is skipped, so the list holds only the header.
		Iterator iterator = recordSet == null ? null : recordSet.getTableNames();

		while (iterator != null && iterator.hasNext()) {
			tblID = (String) iterator.next();
			// ResultStatus was already read for the status code, so it is not turned into data.
			if (tblID == null || tblID.equals("") || tblID.equals("ResultStatus")) {
				continue;
			}

			//ServiceData일 경우
			try {
				lmpPool = new LMapPool();
				lmp = lmpPool.getLMap(lmp_no);

				//OMAP 조작을 위해 OMAP 을 변수화 해야 한다.
				OMAP omp_unfix = context == null ? null : (OMAP) context.get("_OMAP_UNFIX");
				if (omp_unfix != null) {
					omp = omp_unfix;
				} else {
					omp = lmp.getOMap();
				}

				tbl = omp.getTable(tblID);
				if (tbl == null) {
					log.warn(
						new StringBuffer("OMAP 에 TABLE ID ").append(tblID).append(
							" 정의되어있지않습니다. Client에 필요시 정의하여 주세요.").toString());
					// Tables the OMAP does not define are skipped entirely, with only a warning.
					continue;
				}
			} catch (IOException ex) {
				if (log.isWarnEnabled()) {
					log.warn(new StringBuffer().append(ex).toString());
				}
			}
			// The target type is "code" when the LMP name contains "code" in any case, else
			// "screen"; a DEVICE attribute on the table replaces it further down.
			resultData = new ServiceData(tblID);

			// 변환기 구성용 부분
			if (lmp_no.toLowerCase().indexOf("code") != -1) {
				// 변환기 라는 것을 체크
				resultData.setTargetType("code");
			} else {
				resultData.setTargetType("screen");
			}

			TABLE nowTbl = omp.getTable(tblID);

			// Collects the IDs of columns marked ENC and of columns typed IMAGE; these are used
			// only to tag FREE table fields.
			ArrayList alEnc = new ArrayList(); // 암호화컬럼명 리스트 저장 리스트
			ArrayList alImg = new ArrayList(); // 이미지컬럼명 리스트 저장 리스트
			COLUMN[] cols = nowTbl.getColumnArray();

			// A table-level ENC mark is applied only to GRID tables, as the single entry "ALL".
			boolean isTableEnc = false;
			if ("ENC".equals(nowTbl.getAttrValue("ENC_TYPE"))) {
				isTableEnc = true;
			}

			for (int i = 0; i < cols.length; i++) {
				String tmp;
				COLUMN col = nowTbl.getColumn(i);

				tmp = col.getAttrValue("ENC_TYPE");
				if ("ENC".equals(tmp)) {
					alEnc.add(col.getAttrValue("ID"));
				}
				tmp = col.getAttrValue("TYPE");
				if ("IMAGE".equals(tmp)) {
					alImg.add(col.getAttrValue("ID"));
				}
			}

			resultSet = recordSet.getEFResultSet(tblID);

			if (resultSet != null) {
				try {
					String tblType = tbl.getAttrValue("TYPE");

					meta = (EFResultSetMetaData) resultSet.getMetaData();
					rowCount = resultSet.getRowCount();
					colCount = meta.getColumnCount();

					// DEVICE 속성이 있으면 대상 타입으로 사용한다.
					if (tbl.getAttrValue("DEVICE") != null) {
						resultData.setTargetType(tbl.getAttrValue("DEVICE"));
					}

					// Cells are indexed [row][column], with columns zero-based here while the
					// metadata names are one-based.
					Object[][] wasfData = resultSet.toObjectArray();

					// When enabled, each cell in FREE tables only is converted to a string and
					// right-trimmed.
					boolean datatrim = config.getBoolean("service.wasf.datatrim", false);

					//Table타입이 자유양식이면 그냥 한개의 테이블에 한row가 들어가도록 한다.
					if ("FREE".equals(tblType.toUpperCase())) {
						// A FREE table yields one ServiceData where each cell is added under its
						// column name, once per row. A matching image or encryption column name is
						// also added once per row.
						for (int j = 0; j < colCount; j++) {
							name = meta.getColumnName(j + 1);

							for (int i = 0; i < rowCount; i++) {
								if (datatrim) {
									value =
										StringUtilities.rtrim(
											WasfUtil.getInstance().objectToString(wasfData[i][j]).toString());
								} else {
									value = wasfData[i][j];
								}
								if (alImg.contains(name)) {
									resultData.addImgColList(name);
								}
								if (alEnc.contains(name)) {
									resultData.addEncColList(name);
								}
								resultData.add(name, value);
							}
						}
						resultList.add(resultData);
					}

					//Table타입이 그리드 이면 기존에 구현된 sequence로 연결하다.

					else if ("GRID".equals(tblType.toUpperCase())) {
						if (isTableEnc) {
							resultData.addEncColList("ALL");
						}
						// Only GRID rows count toward the bulk threshold, summed over every GRID
						// table in the result.
						tableCount += rowCount;

						String colName = "";

						String[] keys = new String[colCount];

						// Column names are joined with the full-width bar and no trailing bar,
						// e.g. ID and NAME give "ID｜NAME".
						for (int i = 0; i < colCount; i++) {
							colName = new StringBuffer(String.valueOf(colName)).append(meta.getColumnName(i + 1)).toString();
							if (i < colCount - 1) {
								colName = new StringBuffer(String.valueOf(colName)).append("｜").toString();
							}
						}

						//colName 을 확인하십시오.
						log.debug("---colName ---------------------------");
						log.debug(colName);
						log.debug("---colName ---------------------------");

						// Data type 3 is the same grid marker that the request side and the bulk
						// branch check for.
						resultData.setDataType(3);

						resultData.add("column", colName);
						// Each row array is stored whole under its index, from "0" to rowCount-1.
						for (int i = 0; i < rowCount; i++) {
							resultData.add(String.valueOf(i), wasfData[i]);
						}
						resultList.add(resultData);

					}
				} catch (SQLException ex) {
					if (log.isWarnEnabled()) {
						log.warn(new StringBuffer("SQLException : ").append(ex).toString());
					}
				} catch (Exception e) {
                                        log.warn(new StringBuffer("Exception : ").append(e).toString(), e);
                                }
			}
		}

		//설정에 있는 protocol 과 비교하여 연속/대량거래 구분
		boolean isMaxProcess = false;
		String checkProtocol = config.getString("service.sequence.protocol", "");
		String currProtocol = getProtocol(context); //인터페이스구분. 정의되어있지 않으면 null
		if (checkProtocol != null && currProtocol != null) {
			String[] seqProtocol = WasfUtil.getInstance().StringToArray(checkProtocol, ";");
			for (int seqi = 0; seqi < seqProtocol.length; seqi++) {
				if (seqProtocol[seqi].equals(currProtocol)) {
					isMaxProcess = true;
				}
			}
		}

		//설정된 프로토콜만 대량거래로 처리.
		//대량거래 수신 처리 ===================================================
		if (isMaxProcess && tableCount > maxCapa) {
			log.debug(
				new StringBuffer("대량거래로 처리됨. tableCount=[").append(tableCount).append(
					"], maxCapacity=[").append(maxCapa).append("]").toString());

			// In bulk handling, data-type-2 items are rebuilt as grids and data-type-3 items are
			// kept. If any type-2 item is seen, the list is saved through the sequence service and
			// replaced by a redirect.
			boolean isSequence = false;
			for (int i = 0; i < resultList.size(); i++) {
				ServiceData temp = resultList.get(i);

				// Each key becomes a column and its values form that column's array, with names
				// joined and followed by a trailing bar, e.g. keys A,B give "A｜B｜". The row count
				// is taken from the last key's array, and row k gets each column's k-th value
				// added under "k".
				if (temp.getType() == 2 && temp.getDataType() == 2) {
					resultData = new ServiceData(temp.getName());
					resultData.setDataType(3);

					String colName = new String();
					Object[][] data = new Object[temp.keys().length][];

					int col_Count = 0;
					int row_Count = 0;

					Object[] keys = temp.keys();
					for (int j = 0; j < keys.length; j++) {
						colName =
							new StringBuffer(String.valueOf(colName)).append(temp.keys()[j]).append(
								"｜").toString();
						data[j] = temp.values(keys[j].toString());
						row_Count = data[j].length;
					}
					col_Count = temp.keys().length;

					resultData.add("column", colName);

					for (int k = 0; k < row_Count; k++) {
						for (int j = 0; j < col_Count; j++) {
							resultData.add(String.valueOf(k), data[j][k]);
						}
					}

					// The item is removed and its grid appended at the end, so i steps back to
					// visit the item that moved into slot i. The appended grid has data type 3, so
					// it is passed over when the loop reaches it.
					resultList.remove(i);
					resultList.add(resultData);
					i--;

					isSequence = true;
				} else if (temp.getType() == 2 && temp.getDataType() == 3) {
					//이 경우에는 아무것도 할 필요 없이 그냥 연결해 주면 끝
					isSequence = true;
				}
			}
			if (isSequence) {
				resultList = executeSequenceService(resultList);
			}
		}
		//일반거래
		else {
			log.debug(
				new StringBuffer("일반거래로 처리됨. tableCount=[").append(tableCount).append(
					"], maxCapacity=[").append(maxCapa).append("]").toString());
		}
		log.debug("Wasf에서 받은 데이터로 ServiceDataList형식의 데이터 만들기 --- 종료");

		log.debug("getServiceDataList() --- 종료");

		return resultList;
	}

	/**
	 * 연속거래용 객체를 생성한다.
	 * @param resultList
	 * @return ServiceDataList
	 */
	private ServiceDataList executeSequenceService(ServiceDataList resultList) {
		log.debug("연속거래용 ServiceDataList객체 생성 --- 시작");
		//연속거래용 처리 Start =======================================
		SequenceService service = new SequenceService();

		// The key is generated from both the request and the result before saveServiceDataList is
		// called with it, and the same key goes into the redirect data.
		String sequenceKey = service.generateSequenceKey(reqList, resultList);
		service.saveServiceDataList(sequenceKey);

		ServiceDataList list = getRedirectData(resultList, sequenceKey);
		log.debug(new StringBuffer("연속거래용 ServiceDataList 결과 ==> ").append(list).toString());
		log.debug("연속거래용 ServiceDataList객체 생성 --- 종료");

		return list;
	}

	/**
	 * 연속거래의 실제 호출을 위해 필요한 몇가지 정보들을 ServiceDataList에
	 * 추가한뒤 이를 다시 전달하도록 한다.
	 * @return ServiceDataList
	 */
	private ServiceDataList getRedirectData(ServiceDataList resultList, String generatedSequenceKey) {
		// The returned list holds only three entries: the header, marked redirect=true; a
		// "redirect" item naming the "sequence" service; and a "sequence" item with the key and
		// index -1. The data items do not travel in this list.
		ServiceData header = resultList.get("header");
		header.add("redirect", "true");

		ServiceData redirect = new ServiceData("redirect", 1);
		redirect.add("redirectService", "sequence");

		ServiceData seq = new ServiceData("sequence");
		seq.add("sequenceKey", generatedSequenceKey);
		seq.add("sequenceIndex", "-1");

		ServiceDataList list = new ServiceDataList();
		list.add(header);
		list.add(redirect);
		list.add(seq);

		return list;
	}

	/**
	 * Compress 여부를 얻는다.
	 * @return boolean compress여부
	 */
	public boolean isCompress() {
		// Boolean.valueOf is true only for "true" in any case; a missing entry gives false. The
		// context must already be set by getWasfServiceDataList.
		return Boolean.valueOf((String) context.get("COMPRESS")).booleanValue();
	}

	public WasfContext getWasfContext() {
		return context;
	}

	/**
	 * 입력된 컨텍스트에서 프로토콜정보 반환.
	 * 입력 컨텍스트가 null 일경우 null 반환.
	 * @param context
	 * @return 프로토콜
	 */
	private String getProtocol(WasfContext context) {
		if (context == null) {
			return null;
		}

		String protocol = null;
		String urlStr = context.getCurrentSourceURL();

		if (urlStr == null) {
			return null;
		}

		int pos = urlStr.indexOf(':');
		if (pos > 0) {
			protocol = urlStr.substring(0, pos);
		}

		return protocol;
	}

	/**
	 * 입력받은 값과 context값을 참조하여 오류코드 결정후
	 * 결과 헤더에 설정.
	 * @param resultHeader
	 * @param context
	 * @param code
	 * @param msg
	 * @param codeKey
	 * @param msgKey
	 */
	private void setEwcMessage(
		ServiceData resultHeader,
		WasfContext context,
		String code,
		String msg,
		String codeKey,
		String msgKey) {
		String scode = code;
		String smsg = msg;

		// Context values override the computed code and message only when present, and the result
		// is stored as "flag" and "message".
		if (context != null) {
			if (context.get(codeKey) != null) {
				scode = (String) context.get(codeKey);
			}
			if (context.get(msgKey) != null) {
				smsg = (String) context.get(msgKey);
			}
		}

		resultHeader.add("flag", scode);
		resultHeader.add("message", smsg);
	}

	/**
	 * 호스트 메시지값을 context를 이용해 결과 헤더에 설정
	 * @param resultHeader
	 * @param context
	 * @param codeKey
	 * @param msgKey
	 */
	private void setHostMessage(
		ServiceData resultHeader,
		WasfContext context,
		String codeKey,
		String msgKey) {

		// Without a context both host fields are set to empty strings, so the header always
		// carries errcd and errmsg.
		if (context == null) {
			resultHeader.add("errcd", "");
			resultHeader.add("errmsg", "");
		} else {
			resultHeader.add("errcd", StringUtilities.getString((String) context.get(codeKey)));
			resultHeader.add("errmsg", StringUtilities.getString((String) context.get(msgKey)));
		}
	}
}
