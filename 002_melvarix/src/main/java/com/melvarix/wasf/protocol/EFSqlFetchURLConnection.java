/*
 * Runs a table of SQL statements against a pooled JDBC connection and collects each outcome as a
 * named table in one EFRecordSet. getContent obtains the connector through connect(), then walks
 * queryTable in order. It binds each row of the matching input result set as parameters, runs the
 * statement through execute() or a CallableStatement, and files the results with addEFResultSet.
 * execute() sets the shared isTrans and commitFlag, and disconnect() reads them to commit, roll
 * back, or hand the connector to a two-phase manager. The first error stops the loop; after the
 * connection is given back, getContent throws instead of returning the record set.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.dom.InvalidReferenceException;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFSQLException;
import com.melvarix.wasf.efsql.EFStatement;
import com.melvarix.wasf.efsql.MassConst;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.util.Const;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFSqlFetchURLConnection extends EFConnection implements MassConst{
	Log log = LogFactory.getLog(EFSqlFetchURLConnection.class);
	/**
	 * When true, the parameter-binding loop for plain statements builds debugString, which pairs
	 * each SQL fragment from str2AL with its bound value, for the REAL SQL Statement debug log.
	 */
	private boolean DEBUGON = true;

	private Connector ctor;

	/**
	 * Both values are copied from the connector in connect(); a value above -1 turns on Plugger
	 * conversion of string parameters and SQL text (encode) or of fetched output strings (decode).
	 */
	private int encode;
	private int decode;
	/**
	 * Counts the update-type executions that reach execute()'s finally block, failed ones
	 * included; it is only read by the log line there.
	 */
	private int update_sql_count = 0;

	private Connection con;

	private String queryType;
	
	private int sqlType;

	private PreparedStatement stmt;
	private CallableStatement cstmt;
	ConnectionManager cm;
	String ctor_name = "";

	/**
	 * Only stores the ConnectionManager singleton; no database connection is opened until
	 * connect().
	 */
	public EFSqlFetchURLConnection(Protocol protocol) {
		super(protocol);
		cm = ConnectionManager.getInstance();
	}

	public String getContentType() {
		return "text/efsql";
	}

	/**
	 * Builds the connector name as "<protocol>.<host>", for example "efsql.main" for protocol
	 * efsql and host main.
	 */
	public void connect() throws Exception {
		log.debug(getClass().getName()+":  connect() --- START");

		String protocol = this.getPROTOCOL().getProtocol();
		String host = this.getPROTOCOL().getHost();
		ctor_name = protocol + "." + host;

		try {
			// In two-phase mode, a connector already held by the 2PC manager under the same name
			// is reused, so several sources share one transaction; the pool is asked only when
			// none is found.
			if( context.is2PCFlag() ) {
				ctor =  context.get2PCMGR().getConnector(ctor_name);
			}
			if( ctor == null ) {
				ctor =  cm.getConnection(ctor_name);
			}
		} catch(Exception eee) {
			eee.printStackTrace();
			throw eee;
		}
		// A missing connector is reported as a NullPointerException, which getContent catches and
		// turns into a 20001 result.
		if( ctor == null ) {
			log.error("Failed to get Connector!! , Connetor Name :"+ctor_name);

			throw new java.lang.NullPointerException("Failed to get Connector!! , Connetor Name :"+ctor_name);
		}

		// Auto-commit is switched off, so every statement in the table stays in one transaction
		// until disconnect() commits or rolls it back.
		con = (Connection) ctor.getObject();
		con.setAutoCommit(false);

		this.encode = ctor.getEncode();
		this.decode = ctor.getDecode();

		connected = true;

		log.debug(getClass().getName()+": connect() --- END");
	}

	/**
	 * Returns the EFRecordSet, or throws InvalidReferenceException once any statement fails. For
	 * each entry, the input rows come from efRs under the statement id, and paging settings come
	 * from "<id>-metadata". Reads add the table "<id>", plus "<id>-metadata" holding the next page
	 * position. Updates add "<id>" with a sql_result_rows count. Callables add "<id>", plus cursor
	 * tables "<id>_<column>" or "<id>_RESULTSET".
	 */
	public Object getContent() 
													throws InvalidReferenceException {
		log.debug(getClass().getName()+": getContent() --- START");
		
		context.put("_PROTOCOL_",getPROTOCOL().getProtocol());
		String queryStr = null;
		String id = null;
		String stmtType = null;
		boolean sumFlag;
		boolean queryRsIsNull = true;
		ResultSet rs = null;
		Object obj = null;
		int rowCnt;
		int rsSize;
		EFStatement efstmt = null;
		EFResultSet queryRs = null;
		EFResultSet massRs = null;
		EFResultSet efrs = null;
		EFRecordSet recSet = new EFRecordSet();
		EFResultSet efrsMeta = null;

		int i_fetch_size = -1;
		int i_now_page = 0;
		int i_query_cnt = -1;
		int i_query_point = -1;
		int i_total_row_count = -1;
		int read_type = 1;

		boolean isError = false; 
		String errMsg = ""; 

		// connected is set by connect() and cleared only by release(), so a second call on the
		// same object is refused with 20001 and nothing runs.
		if( connected ) {
			log.error("Can't reset: already connected");

			recSet.setWASFResult(20001,"getContent(): Can't reset: already connected.");
			context.put("_WASF_CODE_",String.valueOf(recSet.getWASFState()));
			context.put("_WASF_MSG_", recSet.getWASFMsg());

			recSet.setUserResult(msgHandler.getCode(context) ,msgHandler.getMsg(context,"getContent(): Can't reset: already connected."));
			return recSet; 
		}

		try{
			connect();
		} catch (Exception e) {
			log.error("getContent(): connection fail : "+e.getMessage(), e);
			recSet.setWASFResult(20001,e.getMessage());
			context.put("_WASF_CODE_",String.valueOf(recSet.getWASFState()));
			context.put("_WASF_MSG_", recSet.getWASFMsg());

			recSet.setUserResult(msgHandler.getCode(context) ,msgHandler.getMsg(context,e.getMessage()));
			return recSet; 
		}

		// Statements run in queryTable order, and the loop ends after the first one that sets
		// isError; earlier successful updates are then committed or rolled back according to
		// commitFlag when disconnect() runs.
		for(int k = 0; k < queryTable.size() && !isError; k++) {

			queryRsIsNull = true;
			rowCnt = -1;

			id =  (String) queryTable.getKeyByIndex(k);
			efstmt = (EFStatement) queryTable.get(k);
			stmtType = efstmt.getSqlType();
			queryStr = efstmt.getSqlString();
			sumFlag = efstmt.getSumFlag();
			// Only the first six characters, upper-cased, decide the statement kind; for example "
			// select * from t" gives "SELECT", which Const.getQueryType maps to the sqlType code
			// used by execute().
			queryType  = queryStr.trim().substring(0,6).toUpperCase();
			sqlType = Const.getQueryType(queryType);
			queryRs = efRs.getEFResultSet(id);
			rsSize = efstmt.getFetchSize();

			context.put("_QUERY_TYPE_",queryType);

			// Without input rows, the statement runs once with no parameters; this is allowed only
			// when it has no '?' after position 0.
			if( queryRs != null ) queryRsIsNull = false;

			//////////////////////////////////////////
			//  대량처리를 위한 부분하나번째 행에 sql 만들 정보들이 있음..
			massRs = efRs.getEFResultSet(id+"-metadata");
			try {
				// Only the first metadata row is read. When it has none, the defaults above stay:
				// fetch size -1, point -1, count -1, page 0 and forward reading.
				if(massRs.next()) {
					String tmp = massRs.getString("FETCH_SIZE");
					i_fetch_size = Integer.parseInt(tmp);
					tmp = massRs.getString("SQL_GET_CNT");
					i_query_cnt = Integer.parseInt(tmp);
					tmp = massRs.getString("SQL_START_POINT");
					i_query_point = Integer.parseInt(tmp);
					// SQL_FLOW_TYPE "PREV" makes getFetchMetadata step backwards a page; any other
					// value steps forwards.
					if(massRs.getString("SQL_FLOW_TYPE").toUpperCase().equals("PREV")) {
						read_type = -1;
					}else read_type = 1;
					tmp = massRs.getString("SQL_CURT_PAGE");
					i_now_page = Integer.parseInt(tmp);

				}
			}catch(Exception e) {
				try {
					disconnect();
				} catch (Exception de) {
					log.warn("Failed to disconnect!!");
				}
				// The connector is handed back through disconnect() first, so a bad metadata row
				// does not leave it checked out; any parse or lookup failure here ends the whole
				// call.
				throw new InvalidReferenceException("대량 데이터 관련 KEY 가져올때 오류 발생 : "+e);
			}
			///////////////////////////////////////////

			try{
				log.info("[Step:7.1.sql] 수행할 queryStr 문장["+queryStr+"]");

				efrs = new EFResultSet();

				// callable statement execute case
				if(stmtType.equalsIgnoreCase("callable")) {

					// Each input row is one call: parameters are cleared, bound by column index,
					// and the call is executed, so input columns must line up one to one with the
					// '?' markers.
					cstmt =  con.prepareCall(queryStr);
					EFResultSet resultSet =  null;

					if(! queryRsIsNull) {
						while(queryRs.next()) {

							cstmt.clearParameters();

							int columnCount = queryRs.getEFMetaData().getColumnCount();
							int questionCount = getQueryCount(queryStr);
              
							// getQueryCount also counts '?' inside quoted literals, so the input
							// must carry a column for those too, or the loop stops with the
							// mismatch message.
							if (questionCount != columnCount) {
								isError = true;
								errMsg = "Query ["+queryStr+"]의 '?' 개수["+questionCount+"]와 COLUMN의 개수["+columnCount+"]가 일치하지 않습니다.";
								break;
							}

							int columnType;
							String columnName;
							String columnDir;

							if(isError) {
								continue;
							}

							for(int i =1 ; i <= columnCount; i++) {

								columnType=queryRs.getEFMetaData().getColumnType(i);
								columnDir=queryRs.getEFMetaData().getColumnDir(i);

								log.debug("Column=["+i+"] ColumnDir=["+columnDir+"]");

								// The binding depends on the column's direction ("in", "out",
								// "inout" or "resultset") and its java.sql.Types code: CHAR,
								// VARCHAR and LONGVARCHAR (1, 12, -1) are encoded when encode is
								// set, INTEGER (4) goes through setInt, and everything else
								// through setObject.
								if(encode > -1 && (columnType==1 || columnType==12 || columnType==-1)) {
									if (columnDir.equals("out")) {
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("inout")) {
											cstmt.setString(i,Plugger.doEncode(queryRs.getString(i),encode));
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("in")) 
										cstmt.setString(i,Plugger.doEncode(queryRs.getString(i),encode));
								} else if (columnType==4) {
									if (columnDir.equals("out")) {
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("inout")) {
											cstmt.setInt(i,queryRs.getInt(i));
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("in")) 
										cstmt.setInt(i,queryRs.getInt(i));
								} else {
									if (columnDir.equals("out")) {
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("inout")) {
											cstmt.setObject(i,queryRs.getObject(i),columnType);
											cstmt.registerOutParameter(i,columnType);
									} else if (columnDir.equals("in")) {
										cstmt.setObject(i,queryRs.getObject(i),columnType);
									} else if (columnDir.equals("resultset")) {
										// A "resultset" column is registered with type -10, and
										// its value is read back as a java.sql.ResultSet after
										// execution.
										cstmt.registerOutParameter(i, -10);
									}
								}

							}

							// For each executed row, scalar out and inout values become one row of
							// efrs, while cursor outputs are wrapped as separate EFResultSet
							// tables using the statement's fetch size and decode setting.
							cstmt.execute();
							log.debug("Callable statement executed. ");
	
							int j = 1;
							efRow row = new efRow();

							boolean addFlag = false;
							while(j <= columnCount) {
								columnDir=queryRs.getEFMetaData().getColumnDir(j);
								columnName=queryRs.getEFMetaData().getColumnName(j);

								columnType=queryRs.getEFMetaData().getColumnType(j);

								if(columnDir.equals("out") || columnDir.equals("inout")) {
									// An out column declared with type -10 is stored at once under
									// "<id>_<column name>"; a second input row with the same
									// column replaces that table in recSet.
									if(columnType == (-10)) {
										// RESULTSET
										resultSet = new EFResultSet((ResultSet) cstmt.getObject(j), rsSize, decode, sumFlag);
										recSet.addTable(id+"_"+columnName,resultSet);
										resultSet = null;
									} else {	
										addFlag = true;
										efrs.addColumn(new efColumn(columnName, columnType));
										row.add(columnName, Plugger.doEncode(cstmt.getString(j),decode));
									}
								}	else if (columnDir.equals("resultset")) {
									// resultSet is overwritten on every row, so after the loop
									// only the last "resultset" column's cursor is kept, and it is
									// added below as "<id>_RESULTSET".
									resultSet = new EFResultSet((ResultSet) cstmt.getObject(j), rsSize, decode, sumFlag);
								}
								j++;
							}

							// A row is added only when at least one scalar out or inout value was
							// read, so a call with cursor outputs alone leaves efrs with no rows.
							if(addFlag) efrs.addRow(row);
						}
	
					} else {
						// queryRsIsNull must be fale in Stored Procedure
						if(queryStr.indexOf("?") > 0) {
							// A '?' at index 0 is not caught by this check, since indexOf must be
							// greater than 0.
							isError = true;
							errMsg = "Query ["+queryStr+"]를 처리하기 위해서는 1개 이상의 COLUMN이 필요합니다.";
							continue;
						}
						cstmt.execute();
					}
					log.debug("Stored Procedure["+queryStr+"] 이 성공적으로 수행되었습니다.");
					efrs.setWASFResult(70000,"Stored Procedure["+queryStr+"] 이 성공적으로 수행되었습니다.");
					context.put("_WASF_CODE_",String.valueOf(efrs.getWASFState()));
					context.put("_WASF_MSG_", efrs.getWASFMsg());

					efrs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,"Stored Procedure["+queryStr+"] 이 성공적으로 수행되었습니다."));
					// The callable table always gets state 70000 at this point; an SQLException
					// thrown earlier skips this and is handled by the catch below.
					recSet.addTable(id,efrs);

					if( resultSet != null ) {
						recSet.addTable(id+"_RESULTSET",resultSet);
					}

					// end of callable statement execute case
				} else {
					//일반 statement 일때
					if(encode > -1) {
						log.debug("before set prepareStatement :"+queryStr);
				 		// For plain statements, the whole SQL text is converted before preparing,
				 		// not just the bound string values.
				 		queryStr = Plugger.doEncode(queryStr,encode);
						log.debug("after    set prepareStatement :"+queryStr);
					}
                                             
					// The cursor must be scrollable, because getFetchMetadata and getTotalCount
					// move it with absolute() and last().
					stmt = con.prepareStatement(queryStr, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
					// The fetch size comes from the metadata row and is -1 when there was none.
					stmt.setFetchSize(i_fetch_size);

					if(! queryRsIsNull) {
						while(queryRs.next()) {
	
							stmt.clearParameters();
	
							int columnCount = queryRs.getMetaData().getColumnCount();

							// The fragments are used only for the debug string, where fragment i-1
							// is printed before the value bound to parameter i.
							ArrayList _ar_ = str2AL (queryStr);

							int questionCount = getQueryCount(queryStr);
							if (questionCount != columnCount) {
								isError = true;
								errMsg = "Query ["+queryStr+"]의 '?' 개수["+questionCount+"]와 COLUMN의 개수["+columnCount+"]가 일치하지 않습니다.";
								break;
							}
							
							int columnType;
	
							String debugString = new String("");
							if(isError) {
								continue;
							}
							
							int i =1 ;
							while(i <= columnCount) {
	
								// for DEBUG
								if(DEBUGON) debugString = debugString + _ar_.get(i-1);
	
								columnType = queryRs.getMetaData().getColumnType(i);							
								if(encode > -1 && (columnType==1 || columnType==12 || columnType==-1)) {
									stmt.setString(i,Plugger.doEncode(queryRs.getString(i),encode));
	
									// for DEBUG
									if(DEBUGON) debugString = debugString +"'" + Plugger.doEncode(queryRs.getString(i),encode)+"'";

								} else if(columnType==  2004) {
									 //blob extention
									 String selSql = null;
									 // For BLOB and CLOB columns, the statement is split on spaces
									 // and the table is taken from token 2 when token 3 is VALUES.
									 // For example, "INSERT INTO DOC VALUES (?, ?)" with column
									 // FILE gives "select FILE from DOC for update". The value is
									 // then streamed into the locked LOB instead of being bound as
									 // a parameter.
									 java.util.StringTokenizer st = new java.util.StringTokenizer(queryStr," "); 
									 String[] splits = new String[st.countTokens()];
									 int index = 0;
									 while(st.hasMoreTokens()) {
										 splits[index] = st.nextToken() ;
										 index++;
									 }
									 
									 if(splits[3].trim().toUpperCase().equals("VALUES")) {
									 		 selSql = "select "+ queryRs.getMetaData().getColumnName(i)+" from "+splits[2]+" for update";
									 }
									 oracle.sql.BLOB blob = null;
									 try {
								  		oracle.jdbc.OracleResultSet rset = (oracle.jdbc.OracleResultSet)stmt.executeQuery(selSql);

									 		// When the select returns several rows, the loop
									 		// leaves blob at the last one; no row at all raises
									 		// "BLOB row not found".
									 		while(rset.next()) {
									 			blob = (oracle.sql.BLOB) rset.getObject(1);
									 		}
									 		if(blob == null) throw new java.sql.SQLException("BLOB row not found");
									 		String data = (String)queryRs.getObject(i);

									 		// The string is turned into bytes with the platform
									 		// default charset before it is written to the BLOB.
									 		byte[] buff = data.getBytes();
									 				
									 		java.io.OutputStream outstream = blob.getBinaryOutputStream();
									 		outstream.write(buff);
									 		outstream.close();
							  		} catch(java.sql.SQLException ex) {
							  			log.error("BLOB write sqlException" + ex);
							  			throw ex;
							  		} catch(java.io.IOException ex) {
							  			log.error("BLOB write IOException" + ex);
							  			throw new java.sql.SQLException("BLOB write fail : " + ex.getMessage());
							  		}									
	
								} else if(columnType ==  2005) {
									 //clob extention
									 String selSql = null;
									 java.util.StringTokenizer st = new java.util.StringTokenizer(queryStr," "); 
									 String[] splits = new String[st.countTokens()];
									 int index = 0;
									 while(st.hasMoreTokens()) {
										 splits[index] = st.nextToken() ;
										 index++;
									 }

									 if(splits[3].trim().toUpperCase().equals("VALUES")) {
									 		 selSql = "select "+ queryRs.getMetaData().getColumnName(i)+" from "+splits[2]+" for update";
									 }

							  		String data = (String)queryRs.getObject(i);
							  	
							  		oracle.jdbc.OracleResultSet rset = (oracle.jdbc.OracleResultSet)stmt.executeQuery(selSql);

							  		// Only the first selected row's CLOB is written; if the select
							  		// returns nothing, the value is skipped without an error.
							  		if(rset.next()) {
							  			oracle.sql.CLOB cl = (oracle.sql.CLOB)rset.getCLOB(1);
										java.io.BufferedWriter writer = new  java.io.BufferedWriter(cl.getCharacterOutputStream());

											try {
												writer.write(data);
												writer.close();
											} catch(java.io.IOException ex) {
												log.error("CLOB write sqlException" + ex);	
												throw new java.sql.SQLException("CLOB write fail : " + ex.getMessage());
											}

							  		}
								}else if(columnType == java.sql.Types.DATE) {
									// DATE and TIMESTAMP columns are both bound as timestamps,
									// which keeps the time part a plain date would drop.
									stmt.setTimestamp(i,queryRs.getTimestamp(i));
								
									// for DEBUG
									if(DEBUGON) debugString = debugString + queryRs.getTimestamp(i);
	
								} else if(columnType == java.sql.Types.TIMESTAMP) {
									stmt.setTimestamp(i,queryRs.getTimestamp(i));
								
									// for DEBUG
									if(DEBUGON) debugString = debugString + queryRs.getTimestamp(i);
	
								} else {
									stmt.setObject(i, queryRs.getObject(i), columnType);
	
									// for DEBUG
									if(DEBUGON) debugString = debugString + queryRs.getObject(i);
	
								}
								i++;
							}
	
							log.debug("REAL SQL Statement>>> "+debugString);
							// Each input row runs the same prepared statement again; for reads,
							// efrs and efrsMeta are replaced each time, so only the last row's
							// result is kept.
							obj = execute(recSet,efrs);
							
							if(obj instanceof ResultSet) {
								rs = (ResultSet) obj;
								checkMaxCount(rs,i_query_cnt);
								// The EFResultSet copy is built first; getFetchMetadata then moves
								// the cursor to the last row, and the cursor is closed only after
								// both have used it.
								efrs = new EFResultSet(rs, decode, sumFlag, protocol.getRef(), i_fetch_size ,i_query_cnt, i_query_point, read_type);
								efrsMeta = getFetchMetadata(rs, i_query_point ,i_now_page, read_type, i_query_cnt, id);		//총갯수, 현재페이지, 조회 갯수.		
								rs.close();
							} else if(obj instanceof Integer) {
								if(obj != null) {
									rowCnt = ((Integer) obj).intValue();
									context.put("_SQL_ROW_CNT_",String.valueOf(rowCnt));
								}
							}
							
						}
					} else {
						if(queryStr.indexOf("?") > 0) {
							isError = true;
							errMsg = "Query ["+queryStr+"]를 처리하기 위해서는 1개 이상의 COLUMN이 필요합니다.";
							continue;
						}
						obj = execute(recSet,efrs);

						if(obj instanceof ResultSet) {
							rs = (ResultSet) obj;
							checkMaxCount(rs,i_query_cnt);  
							efrs = new EFResultSet(rs, decode, sumFlag, protocol.getRef(), i_fetch_size ,i_query_cnt, i_query_point, read_type);
							efrsMeta = getFetchMetadata(rs, i_query_point ,i_now_page, read_type, i_query_cnt, id);		//총갯수, 현재페이지, 조회 갯수.
							rs.close();
						} else if(obj instanceof Integer) {
							if(obj != null) {
								rowCnt = ((Integer) obj).intValue();
								context.put("_SQL_ROW_CNT_",String.valueOf(rowCnt));
							}
						}
					}
  
					// A state between 60001 and 79999 is treated as success. Reads file both the
					// data and the paging table, while update-type statements get their row count
					// through the int overload.
					if (efrs.getWASFState() >= 60001 && efrs.getWASFState() <= 79999){
						if(sqlType == 8086 ) {
							addEFResultSet(recSet,id,efrs,true);
							addEFResultSet(recSet,id+"-metadata",efrsMeta,true);

						} else {							
							// rowCnt stays -1 when nothing executed, for example when the input
							// result set had no rows, and that -1 is what the row-count message
							// reports.
							addEFResultSet(recSet,id,efrs,rowCnt);
						}
					} else {
						addEFResultSet(recSet,id,efrs,false);
					}
					// end of 일반 statement 일때
				}
			} catch (SQLException se) {
				// The driver's vendor error code becomes the table's WASF state, while the record
				// set as a whole gets 25000.
				efrs.setWASFResult(se.getErrorCode() ,se.getMessage());
				context.put("_WASF_CODE_",String.valueOf(efrs.getWASFState()));
				context.put("_WASF_MSG_", efrs.getWASFMsg());
				efrs.setUserResult(msgHandler.getCode(context) ,msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));

				recSet.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));
				recSet.setWASFResult(25000,"작업을 완료하지 못했습니다.!!");
				// A failed read (8086) leaves commitFlag as it is, so updates that already
				// succeeded in this call can still be committed.
				if(sqlType != 8086) commitFlag = false;
				isError = true;
				errMsg = se.getMessage();
			} catch(RuntimeException re) {
				log.error("getContent(): " + re.getMessage(), re);
				recSet.setWASFResult(25000,"작업을 완료하지 못했습니다.!!");
				if(sqlType != 8086) commitFlag = false;
				isError = true;
				errMsg = String.valueOf(re.getMessage());
			} finally {
				try {
					// Nulling the fields matters because the same stmt and cstmt fields are reused
					// by the next statement and checked again after the loop.
					if(stmt != null ) {
						stmt.close();
						stmt = null;
					}
					if(cstmt != null ) {
						cstmt.close();
						cstmt = null;
					}
				} catch (SQLException sqe) {
					log.error("Statement close fail..."+sqe.getMessage(), sqe);
				}
			}
		} // for loop end

		// The connection is given back even when a statement failed; a disconnect error becomes
		// the reported message only when no earlier error was recorded.
		try {
			disconnect();
		} catch (Exception se) {
			log.warn("Failed to disconnect!!");
			if(!isError) errMsg = "Failed to disconnect!! : "+se.getMessage();
			isError = true;
		} finally {
			try {
				if(stmt != null ) stmt.close();
				if(cstmt != null ) cstmt.close();
			} catch (SQLException sqe) {
				log.warn("Statement close fail..."+sqe.getMessage(), sqe);
			}
		}
		log.debug("getContent() --- END");

		// On error, the record set built so far is not returned; the caller gets only the message.
		if(isError ) {
			log.error(errMsg);
			throw new com.melvarix.wasf.dom.InvalidReferenceException(errMsg);
		}

		return recSet;

	}

	/**
	 * Counts every '?' in the text, quoted ones included; for example "a=? and b='?'" gives 2.
	 * Each match moves fromIndex just past it, and the loop ends when indexOf returns -1, which
	 * makes the sum 0.
	 */
	private int getQueryCount(String str) {

		int fromIndex = 0;
		int queryCnt = 0;
		
		while((fromIndex = str.indexOf("?", fromIndex)+1) > 0) {
			queryCnt++;
		}
		return queryCnt;
	}

	/**
	 * Splits the SQL at parameter markers into the text between them. Quote characters toggle a
	 * flag, and a '?' inside quotes is replaced by char 7 so it does not split. For example,
	 * "update t set a=? where b=?" gives ["update t set a=", " where b="].
	 */
	private ArrayList str2AL(String str) {
		boolean isString = false;

		ArrayList _ar_ = new ArrayList();
		char [] sqlString = str.toCharArray();
		for(int i = 0 ; i < sqlString.length ; i++) {
			if( sqlString[i] == '\'' ) isString = !isString;
			// mask '?' inside quoted literals so it is not taken as a parameter
			if( sqlString[i] == '?' && isString ) {
				sqlString[i] = (char)7;
			}
		}
		str = new String(sqlString);
		// StringTokenizer drops empty tokens, so a leading '?' or two adjacent markers yield fewer
		// fragments than markers.
		java.util.StringTokenizer stk = new java.util.StringTokenizer(str,"?");	

		while(stk.hasMoreTokens()) {
			_ar_.add(stk.nextToken());
		} 
		return _ar_;
		
	}

	/**
	 * Dispatches on the sqlType field set by getContent, so it must be called after that field and
	 * stmt are prepared. It returns a ResultSet for reads, an Integer row count for update types,
	 * and null for anything else or on failure. Failures are written into both rs and efrc rather
	 * than thrown.
	 */
	public final Object execute(EFRecordSet efrc, EFResultSet rs){
		log.debug("execute() --- START");

		Object obj = null;
		int rows = -1;

		try {
			if ( sqlType == 8086) {

				obj = stmt.executeQuery();
				if(context != null) context.put("_CALL_STATE_","2");

			} else if(sqlType == 8088 || sqlType == 8089 || sqlType == 8087) {

				// commitFlag is set to true only by the first update of the transaction, so a
				// false value set by an earlier failure is not turned back by a later successful
				// update.
				if(!isTrans) commitFlag = true;
				isTrans = true;
				rows = stmt.executeUpdate();
				obj = new Integer(rows);
				if(context != null) context.put("_CALL_STATE_","2");

			} else {

				// Unknown statement kinds are not executed; they get 25000, and getContent then
				// files efrs without a success message.
				log.error("SQL Query Statement가 잘못되었습니다!! ["+queryType+"]");
				rs.setWASFResult(25000,"SQL Query Statement가 잘못되었습니다!!");
				context.put("_WASF_CODE_",String.valueOf(rs.getWASFState()));
				context.put("_WASF_MSG_", rs.getWASFMsg());

				rs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,"SQL Query Statement가 잘못되었습니다!! ["+queryType+"]"));
				efrc.setUserResult(msgHandler.getCode(context) ,msgHandler.getMsg(context,"SQL Query Statement가 잘못되었습니다!! ["+queryType+"]"));
				efrc.setWASFResult(25000,"SQL Query Statement가 잘못되었습니다!!");
			}

		} catch(SQLException se) {
			if(log.isErrorEnabled()) log.error("SQL Excecute fail: "+se.getMessage(),se);

			// A failed execution is recorded as 40010. For any statement other than a read,
			// commitFlag is cleared so disconnect() will roll back.
			rs.setWASFResult(40010,se.getMessage());
			context.put("_WASF_CODE_",String.valueOf(rs.getWASFState()));
			context.put("_WASF_MSG_", rs.getWASFMsg());

			rs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));
			efrc.setWASFResult(40010,se.getMessage());
			efrc.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));

			// Transaction Flag setting
			if(sqlType != 8086) commitFlag = false;
				if(log.isErrorEnabled()) log.error("MEET SQLException commitFlag=["+commitFlag+"] isTrans=["+isTrans+"]");

		} catch(NumberFormatException nfe) {
			if(log.isErrorEnabled()) log.error("SQL Excecute NumberFormatException:"+nfe.getMessage(),nfe);

			rs.setWASFResult(40010,nfe.getMessage());
			context.put("_WASF_CODE_",String.valueOf(rs.getWASFState()));
			context.put("_WASF_MSG_", rs.getWASFMsg());

			rs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,rows + "개의 row(s)가 "+queryType+" 되었습니다."));
			efrc.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,rows + "개의 row(s)가 "+queryType+" 되었습니다."));
			efrc.setWASFResult(40010,nfe.getMessage());

		}catch(Exception e) {
			if(log.isErrorEnabled()) log.error("SQL Excecute Exception:",e);

			rs.setWASFResult(25000,e.getMessage());
			context.put("_WASF_CODE_",String.valueOf(rs.getWASFState()));
			context.put("_WASF_MSG_", rs.getWASFMsg());

			rs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));
			efrc.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,queryType+" 를 실패하였습니다!!"));
			efrc.setWASFResult(25000,e.getMessage());

			// Transaction Flag setting
			if(sqlType != 8086) commitFlag = false;
				if(log.isErrorEnabled()) log.error("MEET Exception commitFlag=["+commitFlag+"] isTrans=["+isTrans+"]");

		} finally {
			log.debug("execute() --- END");
				
			// base on SQL_COUNT
			if( sqlType == 8088 || sqlType == 8089 || sqlType == 8087) {
				// This runs in finally, so the counter also advances when the update threw.
				if(log.isInfoEnabled())  log.info("queryType=["+queryType+"], commitFlg=["+commitFlag+"] updateCnt=["+update_sql_count+"]");
				update_sql_count++;
			}
		}
		return obj;

	}


	/**
	 * Files a finished table under the trimmed id and puts its row count into _SQL_ROW_CNT_; with
	 * success set, it also stamps state 70000 and a row-count user message.
	 */
	public final void addEFResultSet(EFRecordSet recS, String id, EFResultSet efrs, boolean success) throws SQLException {

		// A null table, or a null or empty id, is skipped without any error.
		if(efrs == null) return;  //입출력시에 null 처리 보장하지 않음..

		if(id != null && id.length()!=0) {
			int rows = efrs.getRowCount();
			context.put("_SQL_ROW_CNT_",String.valueOf(rows));
			if(success) {
				efrs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,rows + "개의 row(s)가 "+queryType+" 되었습니다."));
				efrs.setWASFResult(70000,"작업이 성공적으로 수행되었습니다.!!");
			}
			recS.addTable(id.trim(),efrs);

 		}
	}
	
	/**
	 * Files the outcome of a non-read statement using the count returned by executeUpdate instead
	 * of the table's own rows; update types also get a one-row sql_result_rows table appended.
	 */
	public final void addEFResultSet(EFRecordSet recS, String id, EFResultSet efrs, int rows) throws SQLException {
		log.debug("addEFResultSet() --- START");
		if(id != null && id.length()!=0) {
			
			if(sqlType == 8088 || sqlType == 8089 || sqlType == 8087) {
			
				efrs = addSqlResult(efrs, rows); // 추가작업.
				// end of UPDA, DELE, INSE
			}

			efrs.setWASFResult(70000,rows + "개의 row(s)가 "+queryType+" 되었습니다.");
			context.put("_WASF_CODE_",String.valueOf(efrs.getWASFState()));
			context.put("_WASF_MSG_", efrs.getWASFMsg());

			efrs.setUserResult(msgHandler.getCode(context),msgHandler.getMsg(context,rows + "개의 row(s)가 "+queryType+" 되었습니다."));

			recS.addTable(id.trim(),efrs);
			log.debug("addEFResultSet() --- END");
 		}
	}

	/**
	 * Adds an INTEGER column sql_result_rows and one row holding the count to the given table, and
	 * returns that same table; an update of 3 rows gives a single row with sql_result_rows = 3.
	 */
	public EFResultSet addSqlResult(EFResultSet rS, int rows) throws SQLException {
					efColumn efcol = new efColumn("sql_result_rows",java.sql.Types.INTEGER);
					efRow efrow = new efRow();
					efrow.add("sql_result_rows",rows);	
					rS.addColumn(efcol);
					rS.addRow(efrow);			
					return rS;
	}

	/* disconnect() */
	public void disconnect() throws Exception{

		// Three modes: if the source is set to commit, it commits and then releases; in two-phase
		// mode, the connector is parked with the 2PC manager and only the commit decision is
		// passed on, so no commit or release happens here; otherwise it commits and releases. The
		// finally blocks return the connector to the pool even when commit throws.
		if( context.isCurSrcCommit() ) {
			// 현재 소스의  profile 설정에 따라 commit한다.
			try {
				commit();
			} finally {
				release();
			}
			log.info("[Step:7.3.sql] disconnect() --- Cur src Commit");

		} else if( context.is2PCFlag() ) {
			// 2PC 모드일때는 commit 하지 않는다.
			context.get2PCMGR().putConnector(ctor_name,ctor);
			if( isTrans ) {
				context.get2PCMGR().changeFlag(commitFlag);
				log.info("[Step:7.3.sql] disconnect() --- 2PC con 등록");
			}
		} else {
			// 일반적인 default commit 모드
			log.info("[Step:7.3.sql] disconnect() --- default commit mode");
			try {
				commit();
			} finally {
				release();
			}
		}

	}

	/* commit() */
	public void commit() throws Exception {

		// Nothing is committed or rolled back unless execute() ran an update; then commitFlag
		// chooses between commit and rollback. SQLExceptions propagate, and other exceptions are
		// only logged.
		if(log.isInfoEnabled()) log.info("[Step:7.2.sql] disconnect(): commitFlag=["+commitFlag+"] isTrans =["+isTrans+"]");

		try {
			if(isTrans) {
				if( commitFlag ) {
					con.commit();
					log.info("COMMIT Completed !!");
				} else {
					con.rollback();
					log.info("ROLLBACK Completed !!");
				}
			}

		} catch(java.sql.SQLException e) {
			throw e;
		} catch (Exception ee) {
			log.warn("disconnect(): Exception occured!! :"+ee.toString(),ee);
		}

	}

	/* release() */
	public void release() {
			// Gives the connector back to the pool under the same name it was taken with and
			// clears connected, which lets getContent run again.
			cm.release(ctor_name, ctor);
			connected=false;
			log.debug("release() --- END");
	}

	// check Max Size
	public void checkMaxCount(ResultSet rs, int i_query_cnt ) 
																throws EFSQLException, SQLException {
		// Reads "<protocol>.<host>.query.max_size" from the protocol configuration; a missing or
		// non-numeric value raises EFSQLException. For example, with max 500, a requested count of
		// 600 fails and a count of 500 passes.
		String tmp = Const.getProtocolConfig().getProperty(protocol.getProtocol()+"."+protocol.getHost()+"."+"query.max_size");
	
		int max_count = -1;
		try {
			max_count = Integer.parseInt(tmp);
		} catch ( NumberFormatException nfe) {
			max_count =  -1;
			throw new EFSQLException("protocol.properties에 query.max_size가 지정이 되지 않았거나,  숫자가 아닙니다. : "+tmp);

		}

		if(i_query_cnt > max_count) {
			log.error("조회 데이터 건수("+i_query_cnt+")는 "+max_count+"byte를 넘을 수 없습니다");
			throw new EFSQLException("전체 데이터의 크기는  "+max_count+"byte를 넘을 수 없습니다. 조회 데이터 건수("+i_query_cnt+")를 줄여 주세요 ");
		}
	}

	/**
	 * Counts rows by moving the cursor to the last row and reading its number, then goes back to
	 * the first row; this needs a scrollable result set.
	 */
	protected int getTotalCount(ResultSet rs) throws SQLException {
		java.sql.ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		long totalColumnLength = 0;
		for (int i=1;i<=colCount;i++) 
			totalColumnLength+=rsmd.getColumnDisplaySize(i);
		rs.last();
		int totalRowCount = rs.getRow();
		totalColumnLength = totalRowCount * totalColumnLength;
		rs.first();

		return totalRowCount;
	}

	// 얻어온 값으로 metadata rs 생성
	protected EFResultSet getFetchMetadata(ResultSet rs, int query_point ,int now_page, int read_type, int query_cnt, String tableID) throws SQLException {

		// Builds a one-row paging table: SQL_START_POINT is the next start row, TOTAL_CNT is the
		// total row count, SQL_CURT_PAGE is the new page, and SQL_LAST_FLAG is Y when the start
		// row reaches the total.
		EFResultSet efrs = new EFResultSet();

		// The total comes from the row number of the last row, so an empty result gives 0, and the
		// start point is then clamped to 1.
		rs.absolute(1);
		rs.last();
		log.debug("getFetchMetadata query_point : "+ query_point);
		int iMaxCount = rs.getRow();
		log.debug("iMaxCount : "+ iMaxCount);

		// Forward, with point 11, count 10 and page 1 over 25 rows, this gives point 21, page 2
		// and flag N; one more step gives 31, which is clamped to 25, page 3 and flag Y. Backward
		// from point 11 and page 2, it gives 1 and page 1.
		if(read_type == -1) {
			now_page--;
			query_point -= query_cnt;
		}else {
			now_page++;	
			query_point += query_cnt;
		}

		// query_point 보정
		if(query_point > iMaxCount) query_point = iMaxCount;
		if(query_point <= 0) query_point = 1;

		efColumn column1 = new efColumn("SQL_START_POINT", java.sql.Types.INTEGER);
		efrs.addColumn(column1);
		efColumn column2 = new efColumn("TOTAL_CNT", java.sql.Types.INTEGER);	
		efrs.addColumn(column2);
		efColumn column3 = new efColumn("SQL_CURT_PAGE", java.sql.Types.INTEGER);	
		efrs.addColumn(column3);
		efColumn column4 = new efColumn("SQL_LAST_FLAG", java.sql.Types.CHAR);	
		efrs.addColumn(column4);

		efRow row = new efRow();
		row.add("SQL_START_POINT", query_point);
		row.add("TOTAL_CNT", iMaxCount);
		row.add("SQL_CURT_PAGE", now_page);
		row.add("SQL_LAST_FLAG", query_point >= iMaxCount ? "Y" : "N" );
		
		efrs.addRow(row);	

		return efrs;
	}
}
