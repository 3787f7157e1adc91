/*
 * Runs a queue of SQL statements over one pooled JDBC connection and collects their results into
 * an EFRecordSet. getContent drives everything: connect obtains the connector and turns off
 * auto-commit, then each queued EFStatement is rewritten by DBConvert, bound once per row of its
 * input result set, and run either as a callable statement or, through execute, as a prepared
 * statement. The fields queryType, sqlType, stmt and cstmt are set per statement in getContent,
 * and execute and the addEFResultSet overloads read them for the statement in progress. After the
 * loop disconnect commits or rolls back according to commitFlag and isTrans, or hands the
 * connector to the context's 2PC manager, and any recorded error is thrown as an
 * InvalidReferenceException.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.dom.InvalidReferenceException;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFStatement;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.util.Const;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFSqlURLConnection extends EFConnection {

	static Log log = LogFactory.getLog(EFSqlURLConnection.class);

    /**
     * When true, each prepared-statement bind also appends the SQL fragment and the bound value to
     * debugString, which is logged as the statement with its values filled in.
     */
    private boolean DEBUGON = true;

    /**
     * Pooled connector whose getObject supplies the JDBC connection; ctor_name is the key it is
     * fetched and released under.
     */
    private Connector ctor;
	/**
	 * Conversion codes taken from the connector. An encode above -1 sends string parameters, and
	 * the whole prepared query text, through Plugger.doEncode. decode is applied to values read
	 * back.
	 */
	private int encode;
	private int decode;
	/**
	 * Counts executions of update-type statements (sqlType 8087, 8088 or 8089) and only appears in
	 * the log line inside execute.
	 */
	private int update_sql_count=0;
	private Connection            con;
	/**
	 * queryType is the first six characters of the trimmed query, upper-cased, and sqlType is the
	 * code Const.getQueryType maps it to; both are rewritten for every statement.
	 */
	private String queryType;
	private int    sqlType;
	/**
	 * Kept as fields so the finally blocks in getContent can close whichever statement is open;
	 * they are set back to null after closing so the next statement starts without one.
	 */
	private PreparedStatement stmt;
	private CallableStatement cstmt;

	ConnectionManager cm = ConnectionManager.getInstance();

    /**
     * Built in connect as protocol + "." + host, e.g. protocol "efsql" with host "db1" gives
     * "efsql.db1"; disconnect and release use the same key.
     */
    String ctor_name = "";

	public EFSqlURLConnection(Protocol p) {
        super(p);
    }

    public String getContentType() {
    	return "text/efsql";
    }

    /**
     * Replaces every occurrence of sSearch, matching against an upper-cased copy so lower-case SQL
     * matches an upper-case pattern; e.g. ("select length(a)", "LENGTH(", "LEN(") gives "select
     * LEN(a)".
     */
    public static String replace1(String sTarget, String sSearch, String sReplace) {
        String sRtn = sTarget;
        // Indexes found in this copy are applied to sRtn, which relies on toUpperCase keeping the
        // string length.
        String sRtn1 = sTarget.toUpperCase();
        int idx = -1;
        if (sTarget == null || sSearch == null || sReplace == null) {
            return null;
        }
        while ((idx = sRtn1.indexOf(sSearch)) !=  -1) {
            sRtn = sRtn.substring(0, idx) + sReplace
                    + sRtn.substring(idx + sSearch.length());
            // After each replacement the upper-case copy is rebuilt and the search restarts at
            // index 0, keeping the two strings' indexes aligned.
            sRtn1 = sRtn.toUpperCase();
        }
        return sRtn;
    }
    /**
     * Rewrites SUBSTR, LENGTH, CURRENT DATE/TIME, || and similar forms into CONVERT, SUBSTRING,
     * LEN and + when dbName is "MSSQL"; for any other dbName, or if a step throws (for example on
     * a null strData), the empty string is returned. The order is fixed: the long SUBSTR and CAST
     * patterns must be replaced before CURRENT_DATE, SUBSTR(, LENGTH( and || are rewritten on
     * their own, or their pieces would be converted first and the long patterns would never match.
     */
    public String DBConvert(String strData, String dbName) {
        String strDataResult = "";
        try {
            if (dbName.equals("MSSQL")) {
                log.debug("DBConvert(EFSqlURLConnection.java) before====>" + strData);
                // DATE( is rewritten first because, run later, it would also hit the GETDATE( text
                // that the following rules insert.
                strDataResult = replace1(strData, "DATE(", "CONVERT(datetime,");
                log.debug("DATE(====>" + strDataResult);
                strDataResult = replace1(strDataResult, "INTEGER(",
                        "CONVERT(INT,");
                log.debug("INTEGER(====>" + strDataResult);
                // Example: "SELECT (CAST((CURRENT DATE) AS VARCHAR(10))) FROM COMDUMMY" becomes
                // "SELECT CONVERT(CHAR(10), GETDATE(), 111) " after this step and the later FROM
                // COMDUMMY removal.
                strDataResult = replace1(strDataResult, "(CAST((CURRENT DATE) AS VARCHAR(10)))",
                        "CONVERT(CHAR(10), GETDATE(), 111)");
                log.debug("(CAST((CURRENT DATE) AS VARCHAR(10)))  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CHAR(CURRENT_DATE)",
                        "CONVERT(CHAR(10), Getdate(), 111)");
                log.debug("CHAR(CURRENT_DATE)\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CHAR(CURRENT_TIME)",
                        "CONVERT(CHAR(8), Getdate(), 8)");
                log.debug("CHAR(CURRENT_TIME)\t\t\t  ====>" + strDataResult);
                // The whole year, month and day concatenation becomes one CONVERT here, before the
                // generic CURRENT_DATE, SUBSTR( and || rules below can split it apart.
                strDataResult = replace1(strDataResult,
                        "SUBSTR(CHAR(CURRENT_DATE),1,4)||SUBSTR(CHAR(CURRENT_DATE),6,2)||SUBSTR(CHAR(CURRENT_DATE),9,2)",
                        "CONVERT(CHAR(8), Getdate(), 112)");
                log.debug("SUBSTR(CHAR(CURRENT_DATE),1,4)||SUBSTR(CHAR(CURRENT_DATE),6,2)||SUBSTR(CHAR(CURRENT_DATE),9,2)====>" + strDataResult);
                strDataResult = replace1(strDataResult,
                        "SUBSTR(CHAR(CURRENT_TIME),1,2)||SUBSTR(CHAR(CURRENT_TIME),4,2)||SUBSTR(CHAR(CURRENT_TIME),7,2)",
                        "CONVERT(CHAR(8), Getdate(), 8)");
                log.debug("SUBSTR(CHAR(CURRENT_TIME),1,2)||SUBSTR(CHAR(CURRENT_TIME),4,2)||SUBSTR(CHAR(CURRENT_TIME),7,2)====>" + strDataResult);
                strDataResult = replace1(strDataResult,
                        "SUBSTR(CHAR(CURRENT DATE),1,4)||SUBSTR(CHAR(CURRENT DATE),6,2)||SUBSTR(CHAR(CURRENT DATE),9,2)",
                        "CONVERT(CHAR(8), Getdate(), 112)");
                log.debug("SUBSTR(CHAR(CURRENT DATE),1,4)||SUBSTR(CHAR(CURRENT DATE),6,2)||SUBSTR(CHAR(CURRENT DATE),9,2)====>" + strDataResult);
                strDataResult = replace1(strDataResult,
                        "SUBSTR(CHAR(CURRENT TIME),1,2)||SUBSTR(CHAR(CURRENT TIME),4,2)||SUBSTR(CHAR(CURRENT TIME),7,2)",
                        "CONVERT(CHAR(8), Getdate(), 8)");
                log.debug("SUBSTR(CHAR(CURRENT TIME),1,2)||SUBSTR(CHAR(CURRENT TIME),4,2)||SUBSTR(CHAR(CURRENT TIME),7,2)====>" + strDataResult);
                strDataResult = replace1(strDataResult, "TIME(",
                        "CONVERT(datetime,");
                log.debug("TIME(\t\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CURRENT DATE",
                        "CONVERT(CHAR(8), Getdate(), 112)");
                log.debug("CURRENT DATE\t\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CURRENT TIME",
                        "CONVERT(CHAR(8), Getdate(), 8)");
                log.debug("CURRENT TIME\t\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CURRENT_DATE",
                        "CONVERT(CHAR(8), Getdate(), 112)");
                log.debug("CURRENT_DATE\t\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "CURRENT_TIME",
                        "CONVERT(CHAR(8), Getdate(), 8)");
                log.debug("CURRENT_TIME\t\t\t\t  ====>" + strDataResult);
                // Handled ahead of the generic SUBSTR( and LENGTH( rules because this pattern maps
                // to LEFT and LEN, not to SUBSTRING.
                strDataResult = replace1(strDataResult,
                        "SUBSTR(STRACCTNUMB, LENGTH(STRACCTNUMB)",
                        "LEFT(STRACCTNUMB, LEN(STRACCTNUMB)");
                log.debug("SUBSTR(STRACCTNUMB, LENGTH(STRACCTNUMB)====>" + strDataResult);
                strDataResult = replace1(strDataResult, "SUBSTR(",
                        "SUBSTRING(");
                log.debug("SUBSTR(\t\t\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "LENGTH(", "LEN(");
                log.debug("LENGTH(\t\t\t\t  ====>" + strDataResult);
                // Dropping these FROM clauses leaves a bare SELECT of expressions, e.g. "SELECT
                // CURRENT DATE FROM SYSIBM.SYSDUMMY1" ends as "SELECT CONVERT(CHAR(8), Getdate(),
                // 112) ".
                strDataResult = replace1(strDataResult,
                        "FROM SYSIBM.SYSDUMMY1", "");
                log.debug("FROM SYSIBM.SYSDUMMY1\t\t  ====>" + strDataResult);
                strDataResult = replace1(strDataResult, "FROM COMDUMMY", "");
                log.debug("FROM COMDUMMY\t\t\t  ====>" + strDataResult);
                // Runs after the concatenation patterns above so those are matched whole; any ||
                // still left becomes +.
                strDataResult = replace1(strDataResult, "||", "+");
                log.debug("||\t\t\t\t\t  ====>" + strDataResult);
                // Matches only text produced by the earlier CURRENT DATE/TIME rewrites inside
                // VARCHAR(...): "VARCHAR(CURRENT DATE)" first becomes "VARCHAR(CONVERT(CHAR(8),
                // Getdate(), 112))" and then "(CONVERT(CHAR(8), Getdate(), 112))".
                strDataResult = replace1(strDataResult,
                        "VARCHAR(CONVERT(CHAR(8)", "(CONVERT(CHAR(8)");
                log.debug("VARCHAR(CONVERT(CHAR(8)                ====>" + strDataResult);
                log.debug("DBConvert(EFSqlURLConnection.java) after====>" + strDataResult);
            }
        } catch (Exception e) {
            log.error("DBConvert fail : " + e.getMessage(), e);
        }
        return strDataResult;
    }
    /**
     * With the context's 2PC flag set, it first asks the 2PC manager for a connector already
     * registered under ctor_name and falls back to the ConnectionManager pool. A failure is
     * rethrown and a null connector becomes a NullPointerException, so connected stays false in
     * both cases.
     */
    public void connect() throws Exception {
		log.debug("connect() --- START");
        String protocol = getPROTOCOL().getProtocol();
        String host = getPROTOCOL().getHost();
        ctor_name = protocol + "." + host;

        try {
            if(context.is2PCFlag()) ctor = context.get2PCMGR().getConnector(ctor_name);
            if(ctor == null) ctor = cm.getConnection(ctor_name);
        } catch(Exception eee) {
            eee.printStackTrace();
            throw eee;
        }

        if(ctor == null) {
			log.error("Failed to get Connector!!");
			throw new NullPointerException("Failed to get Connector!!");
        }

        con = (Connection)ctor.getObject();
        // Auto-commit is off, so the statements of one getContent call form a single transaction
        // that commit() ends according to commitFlag.
        con.setAutoCommit(false);
        encode = ctor.getEncode();
        decode = ctor.getDecode();
        connected = true;
		log.debug("connect() --- END");
    }

    /**
     * Returns the EFRecordSet with one table per statement id, plus extra tables for callable
     * result sets. A connection problem before the loop returns a record set carrying state 20001
     * instead of throwing, while errors inside the statement loop end in InvalidReferenceException
     * after disconnect.
     */
    public Object getContent() throws InvalidReferenceException {
		log.debug("getContent() --- START");

        context.put("_PROTOCOL_", getPROTOCOL().getProtocol());

        String queryStr = null, id = null, stmtType = null;
        boolean queryRsIsNull = true;
        ResultSet rs = null;
        Object obj = null;
        EFStatement efstmt = null;
        EFResultSet queryRs = null, efrs = null;
        EFRecordSet recSet = new EFRecordSet();

        // connected is only cleared by release, so a call on an instance whose connection was not
        // released stops here without running any query.
        if(connected) {
			log.error("Can't reset: already connected");
			recSet.setWASFResult(20001, "getContent(): Can't reset: already connected.");
			context.put("_WASF_CODE_", String.valueOf(recSet.getWASFState()));
			context.put("_WASF_MSG_", recSet.getWASFMsg());
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "getContent(): Can't reset: already connected."));
			return recSet;
        }

        try {
            connect();
        }catch(Exception e) {
			log.error("getContent(): connection fail : " + e.getMessage(), e);
			recSet.setWASFResult(20001, e.getMessage());
			context.put("_WASF_CODE_", String.valueOf(recSet.getWASFState()));
			context.put("_WASF_MSG_", recSet.getWASFMsg());
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, e.getMessage()));
			return recSet;
        }

        boolean isError = false;
        String errMsg = "";
        // Statements run in queryTable order, and the loop stops after the first statement that
        // sets isError; statements already run stay in the same transaction.
        for(int k  = 0; k < queryTable.size() && !isError  ; k++) {
			queryRsIsNull = true;
            id = (String)queryTable.getKeyByIndex(k);
			efstmt = (EFStatement) queryTable.get(k);
			stmtType = efstmt.getSqlType();
			queryStr = efstmt.getSqlString();
			boolean sumFlag = efstmt.getSumFlag();
			// Requires at least six characters after trimming; e.g. "select * from t" gives
			// "SELECT", which Const.getQueryType turns into the sqlType that execute switches on.
			queryType = queryStr.trim().substring(0, 6).toUpperCase();
			sqlType = Const.getQueryType(queryType);
            // Input rows for this statement are looked up by the same id; each row supplies one
            // set of parameter values, and the statement is executed once per row.
            queryRs = efRs.getEFResultSet(id);
			int rsSize = efstmt.getFetchSize();
			int rowCnt = -1;
            context.put("_QUERY_TYPE_", queryType);
			int myRowCnt = 0;

			if(queryRs != null) {
				queryRsIsNull = false;
			}

			try {
				// The query is always rewritten with the MSSQL rules before it is prepared.
				queryStr = DBConvert(queryStr, "MSSQL");
				if(log.isInfoEnabled())

                {
                    log.info("[Step:7.1.sql] 수행할 queryStr 문장["+queryStr+"]");
                }

				efrs = new EFResultSet();
				// Statements whose type is "callable" are prepared with prepareCall; the direction
				// of each parameter (in, out, inout, resultset) comes from the input set's
				// metadata.
				if(stmtType.equalsIgnoreCase("callable")) {
					cstmt = con.prepareCall(queryStr);

					EFResultSet resultSet = null;

					if(!queryRsIsNull) {
						while(queryRs.next()) {
							cstmt.clearParameters();
							int columnCount = queryRs.getEFMetaData().getColumnCount();
							//column 의 수와 쿼리의 ? 의 갯수가 틀린면 에러
							int questionCount = getQueryCount(queryStr);
							if(questionCount != columnCount) {
								isError = true;;
								errMsg = "Query [" + queryStr + "]의 '?' 개수[" + questionCount + "]와 COLUMN의 개수[" + columnCount + "]가 일치하지 않습니다.";
								break;
							}

							if(!isError) {
								// bind the input values and register the output parameters
								for(int i  = 1; i <= columnCount  ; i++) {
									int columnType = queryRs.getEFMetaData().getColumnType(i);
									String columnDir = queryRs.getEFMetaData().getColumnDir(i);
									log.debug("Column=[" + i + "] ColumnDir=[" + columnDir + "]");
									log.debug("callable" + Integer.toString(encode));
									log.debug("Const!@!@ == " + Integer.toString(-1));
									log.debug("columnDir!@!@ == " + columnDir);
									log.debug("컬럼타입CHAR!@!@ == " + Integer.toString(1));
									log.debug("컬럼타입VARCHAR!@!@ == " + Integer.toString(12));
									log.debug("컬럼타입LONGVARCHAR!@!@ == " + Integer.toString(-1));
									log.debug("나으컬럼타입!@!@ == " + Integer.toString(columnType));
									// Character columns (JDBC types 1, 12 and -1) get encoded
									// strings only when encode is above -1; otherwise they fall
									// through to the generic setObject branches below. Type 4 uses
									// setInt with getInt.
									if((encode>-1) && ((columnType == 1) || (columnType == 12) || (columnType == -1)) ) {
										if(columnDir.equals("out")) {
											cstmt.registerOutParameter(i, columnType);
										} else if(columnDir.equals("inout")) {
											cstmt.setString(i, Plugger.doEncode(queryRs.getString(i), encode));
											cstmt.registerOutParameter(i, columnType);
										} else if(columnDir.equals("in")) {
											cstmt.setString(i, Plugger.doEncode(queryRs.getString(i), encode));
										}
									} else if(columnType == 4) {
										if(columnDir.equals("out")) {
											cstmt.registerOutParameter(i, columnType);
										} else if(columnDir.equals("inout")) {
											cstmt.setInt(i, queryRs.getInt(i));
											cstmt.registerOutParameter(i, columnType);
										} else if(columnDir.equals("in")) {
											cstmt.setInt(i, queryRs.getInt(i));
										}
									} else if(columnDir.equals("out")) {
										cstmt.registerOutParameter(i, columnType);
									} else if(columnDir.equals("inout")) {
										cstmt.setObject(i, queryRs.getObject(i), columnType);
										cstmt.registerOutParameter(i, columnType);
									} else if(columnDir.equals("in")) {
										cstmt.setObject(i, queryRs.getObject(i), columnType);
									} else if(columnDir.equals("resultset")) {
										// Direction "resultset" is registered with type -10 and
										// read back after execution through getObject cast to
										// ResultSet.
										cstmt.registerOutParameter(i, -10);
									}
								} //end of for
								cstmt.execute();
								log.debug("Callable statement executed. ");
								efRow row = new efRow();
								boolean addFlag = false;
								// After execution, out and inout values are collected into one
								// efRow that is appended to efrs; an out column of type -10 is
								// instead wrapped as its own table named id + "_" + columnName.
								for(int i  = 1; i <= columnCount  ; i++) {
									String columnDir = queryRs.getEFMetaData().getColumnDir(i);
									String columnName = queryRs.getEFMetaData().getColumnName(i);
									int columnType = queryRs.getEFMetaData().getColumnType(i);
									if(columnDir.equals("out") || columnDir.equals("inout")) {
										if(columnType ==  -10) {
											resultSet = new EFResultSet((ResultSet)cstmt.getObject(i), rsSize, decode, sumFlag);
											recSet.addTable(id + "_" + columnName, resultSet);
											resultSet = null;
										}else  {
											addFlag = true;
											efrs.addColumn(new efColumn(columnName, columnType));
											row.add(columnName, Plugger.doEncode(cstmt.getString(i), decode));
										}
									} else if(columnDir.equals("resultset")) {
										resultSet = new EFResultSet((ResultSet)cstmt.getObject(i), rsSize, decode, sumFlag);
									}
								}
								if(addFlag) efrs.addRow(row);
							}
						}
					} else {
						// Without input rows the call runs once with no parameters; a '?' past the
						// first character is an error, since no row can supply its value.
						if(queryStr.indexOf("?") > 0) {
							isError = true;
							errMsg = "Query [" + queryStr + "]를 처리하기 위해서는 1개 이상의 COLUMN이 필요합니다.";
							break;
						} else cstmt.execute();
					}
					// Reaching this point marks the callable statement successful with state
					// 70000; efrs, holding any out values, is stored under id.
					log.debug("Stored Procedure[" + queryStr + "] 이 성공적으로 수행되었습니다.");
					//SUCCESS
					efrs.setWASFResult(70000, "Stored Procedure[" + queryStr + "] 이 성공적으로 수행되었습니다.");
					context.put("_WASF_CODE_", String.valueOf(efrs.getWASFState()));
					context.put("_WASF_MSG_", efrs.getWASFMsg());
					efrs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "Stored Procedure[" + queryStr + "] 이 성공적으로 수행되었습니다."));
					recSet.addTable(id, efrs);
					if (resultSet != null) {
						recSet.addTable(id + "_RESULTSET", resultSet);
					}
				} else {
					// With encoding on, the whole query text, not only its parameters, goes
					// through Plugger.doEncode before preparing.
					if(encode>-1) {
						log.debug("before set prepareStatement :"+queryStr);
						queryStr  = Plugger.doEncode(queryStr , encode);
						log.debug("after    set prepareStatement :"+queryStr);
					}

					long beforeMs = System.currentTimeMillis();
					log.debug("jdbc Call before : "+beforeMs);
					stmt = con.prepareStatement(queryStr);
					long afterMs = System.currentTimeMillis();
					log.debug("jdbc Call after : "+(beforeMs-afterMs));

					// Each input row clears the previous parameters and binds its own values
					// before one execution.
					if(!queryRsIsNull) {
	                    while(queryRs.next()) {
												stmt.clearParameters();
												int columnCount = queryRs.getMetaData().getColumnCount();
												log.debug("columnCount===>" + columnCount);
												// Splits the query into the text between
												// placeholders; it is only used to build the debug
												// string.
												ArrayList _ar_ = str2AL(queryStr);
												//column 의 수와 쿼리의 ? 의 갯수가 틀린면 에러
												int questionCount = getQueryCount(queryStr);
												if(questionCount != columnCount) {
													isError = true;;
													errMsg = "Query [" + queryStr + "]의 '?' 개수[" + questionCount + "]와 COLUMN의 개수[" + columnCount + "]가 일치하지 않습니다.";
													break;
												}

												if(!isError) {
													String debugString = "";
													// Binds parameter i from column i of the current
													// input row, choosing the setter by the column's
													// JDBC type.
													for(int i  = 1; i <= columnCount  ; i++) {
														// Example: for "update t set a = ? where b = ?" with
														// INTEGER values 7 and 5, debugString ends as
														// "update t set a = 7 where b = 5"; character values
														// go through quote.
														if(DEBUGON) debugString += (String)_ar_.get(i-1);
														int columnType = queryRs.getMetaData().getColumnType(i);
														log.debug("prepareStatement" + Integer.toString(encode));
														log.debug("Const!@!@ == " + Integer.toString(-1));
														log.debug("컬럼타입VARCHAR!@!@ == " + Integer.toString(12));
														log.debug("나으컬럼타입!@!@ == " + Integer.toString(columnType));
														if((encode>-1) && ((columnType == 1) || (columnType == 12) || (columnType == -1)) ) {
															stmt.setString(i, Plugger.doEncode(queryRs.getString(i), encode));
															if(DEBUGON)debugString +=quote(Plugger.doEncode(queryRs.getString(i), encode));
														} else if(columnType == 2005){
															String selSql = null;
                                                            StringTokenizer st = new StringTokenizer(queryStr," ");
                                                            String[] splits =  new String[st.countTokens()];
                                                            int index = 0;
                                                            while(st.hasMoreTokens()){
                                                              //add the current token to the String array
                                                              splits[index] = st.nextToken();
                                                              index++;
                                                            }
															if(splits[3].trim().toUpperCase().equals("VALUES"))
															selSql = "select " + quoteIdentifier(queryRs.getMetaData().getColumnName(i)) + " from " + splits[2] +" for update";

															String data = (String)queryRs.getObject(i);
															OracleResultSet rset = (OracleResultSet)stmt.executeQuery(selSql);

															if(rset.next()) {
																CLOB cl = rset.getCLOB(1);
																BufferedWriter writer = new BufferedWriter (cl.getCharacterOutputStream());
																try{
																	writer.write(data);
																	writer.close();
																}catch(IOException ex){
																	log.error("CLOB write sqlException" + ex);
																	try{
																		writer.close();
																	}catch(IOException ce){
																		log.error("CLOB writer close fail" + ce);
																	}
																	throw new SQLException("CLOB write fail : " + ex.getMessage());
																}
															}
														} else if (columnType == 2004){
															String selSql = null;
                                                            StringTokenizer st = new StringTokenizer(queryStr," ");
                                                            String[] splits =  new String[st.countTokens()];
                                                            int index = 0;
                                                            while(st.hasMoreTokens()){
                                                              //add the current token to the String array
                                                              splits[index] = st.nextToken();
                                                              index++;
                                                            }
															if(splits[3].trim().toUpperCase().equals("VALUES"))
															selSql = "select " + quoteIdentifier(queryRs.getMetaData().getColumnName(i)) + " from " + splits[2] +" for update";


															BLOB blob = null;
                                                            try{
                                                                OracleResultSet rset = (OracleResultSet)stmt.executeQuery(selSql);
                                                                while(rset.next()){
                                                                    blob = (BLOB)rset.getObject(1);
                                                                }
                                                                if(blob == null) throw new SQLException("BLOB row not found");
                                                                String data = (String)queryRs.getObject(i);
                                                                byte[] buff = data.getBytes();
                                                                OutputStream outstream = blob.getBinaryOutputStream();
                                                                outstream.write(buff);
                                                                outstream.close();
                                                            }catch(SQLException ex){
                                                                log.error("BLOB write sqlException" + ex);
                                                                throw ex;
                                                            }catch(IOException ex){
                                                                log.error("BLOB write IOException" + ex);
                                                                throw new SQLException("BLOB write fail : " + ex.getMessage());
                                                            }
														} else if (columnType == 91){
															stmt.setTimestamp(i, queryRs.getTimestamp(i));
															if (DEBUGON) debugString += queryRs.getTimestamp(i);
														} else if (columnType == 93){
															stmt.setTimestamp(i, queryRs.getTimestamp(i));
															if (DEBUGON) debugString += queryRs.getTimestamp(i);
														}  else {
															log.debug("적재완료" + queryRs.getObject(i));
															log.debug("나으컬럼타입!@!@ == " + Integer.toString(columnType));
															stmt.setObject(i, queryRs.getObject(i), columnType);
															if(DEBUGON) debugString += queryRs.getObject(i);
														}
													}//for loop
													log.debug("REAL SQL Statement(EFSqlURLConnection)>>> "+ debugString);

							    		            // execute returns the ResultSet for a select, an
							    		            // Integer row count for update types, or null after
							    		            // recording an error in recSet and efrs.
							    		            obj = execute(recSet, efrs);

							    		            // A null result ends this statement's row loop
							    		            // without setting isError; efrs keeps the error
							    		            // state that execute set, so the check below stores
							    		            // it as a failure and later statements still run.
							    		            if (obj==null){
							    		               	log.error("SQL Object="+obj);
							    		    	        break;
							    		            }else if(obj instanceof ResultSet) {
							    		            	rs = (ResultSet)obj;
														// Each input row that yields a ResultSet replaces
														// efrs, so only the last row's results are kept;
														// myRowCnt is their count.
														efrs = new EFResultSet(rs, rsSize, decode, sumFlag, protocol.getRef());
														myRowCnt = efrs.size();
														rs.close();
							    		            } else if(obj instanceof java.lang.Integer) {
														if(obj != null) {
															rowCnt = ((Integer)obj).intValue();
															if (rowCnt > 0) {
																myRowCnt += rowCnt;
															}
														}
							    		            }
												} //end of 'if'
	                    } //end of 'while'
					} else {
						// Same rule as the callable case: with no input rows the statement runs
						// once, and a '?' past the first character is an error.
						if(queryStr.indexOf("?") > 0) {
							isError = true;
							errMsg = "Query [" + queryStr + "]를 처리하기 위해서는 1개 이상의 COLUMN이 필요합니다.";
							break;
						}
						obj = execute(recSet, efrs);
		                if(obj instanceof ResultSet) {
			             	rs = (ResultSet)obj;
							efrs = new EFResultSet(rs, rsSize, decode, sumFlag);
							rs.close();
		                }else if(obj instanceof java.lang.Integer) {
							if(obj != null) {
								rowCnt = ((Integer)obj).intValue();
								myRowCnt = rowCnt;
							}
		                }
					}
					//add efrs to efRecordSet
					//결과를 설정하고 레코드셋에 테이블을 추가한다.
					if ((efrs.getWASFState() >= 60001) && (efrs.getWASFState() <= 79999)){
						if(sqlType == 8086) addEFResultSet(recSet, id, efrs, true);
						else addEFResultSet(recSet, id, efrs, myRowCnt);
					}else{
						addEFResultSet(recSet, id, efrs, false);
					}
				}
			} catch(SQLException se) {
			    efrs.setWASFResult(se.getErrorCode(), se.getMessage());
				context.put("_WASF_CODE_", String.valueOf(efrs.getWASFState()));
                context.put("_WASF_MSG_", efrs.getWASFMsg());
		        efrs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				recSet.setWASFResult(25000, "작업을 완료하지 못했습니다.!!");
				if(sqlType != 8086) commitFlag = false;
				isError = true;
				errMsg = se.getMessage();
			} catch(RuntimeException re) {
				log.error("getContent(): " + re.getMessage(), re);
				recSet.setWASFResult(25000, "작업을 완료하지 못했습니다.!!");
				if(sqlType != 8086) commitFlag = false;
				isError = true;
				errMsg = String.valueOf(re.getMessage());
			} finally {
				try{
					if(stmt != null) {
						stmt.close();
						stmt = null;
					}
					if(cstmt != null) {
						cstmt.close();
						cstmt = null;
					}
				}catch(SQLException sqe){
					log.error("Statement close fail..." + sqe.getMessage(), sqe);
				}
			}

		} //end of 'for' loop

		// disconnect runs even when a statement failed, so the commit or rollback and the
		// connector release happen before the error is thrown.
		try{
			disconnect();
		}catch(Exception se){
			if(log.isWarnEnabled()) {
				log.warn("Failed to disconnect!!");
			}
			// A disconnect failure only becomes errMsg when no statement error was recorded first.
			if(!isError) errMsg = "Failed to disconnect!! " + se.getMessage();
			isError = true;
		}finally {
			try{
				if(stmt != null) {
					stmt.close();
				}
				if(cstmt != null) {
					cstmt.close();
				}
			}catch(SQLException sqe){
				if(log.isWarnEnabled()) {
					log.warn("Statement close fail..." + sqe.getMessage(), sqe);
				}
			}
		}
		log.debug("getContent() --- END");
		// Any error becomes an InvalidReferenceException, so in that case the caller receives no
		// record set.
		if(isError) {
			if (log.isErrorEnabled()) {
				log.error(errMsg);
			}
			throw new InvalidReferenceException(errMsg);
		}
		return recSet;
    } //end of 'getContent'

	/**
	 * Counts every '?' character, including ones inside quoted literals; e.g. "a = ? and b = '?'"
	 * gives 2. Each found index moves fromIndex one past it, and indexOf's -1 becomes 0, which
	 * ends the loop.
	 */
	private int getQueryCount(String str) {
		int queryCnt = 0;
		int fromIndex = 0;
		while((fromIndex = str.indexOf("?", fromIndex) + 1) > 0) {
			queryCnt++;
		}
		return queryCnt;
	}

	/**
	 * Returns the query text between placeholders for the debug string. A '?' inside single quotes
	 * is first replaced by character 7 so it does not split: "a = ? and b = 'x?' and c = ?" gives
	 * "a = " and " and b = 'x" plus character 7 plus "' and c = ". StringTokenizer skips empty
	 * tokens, so there is no fragment after a trailing '?'.
	 */
	private ArrayList str2AL(String str) {
		ArrayList _ar_ = new ArrayList();
		char sqlString[] = str.toCharArray();
		boolean isString = false;
		for (int i = 0; i < sqlString.length; i++) {
			// Each single quote toggles the in-literal flag, so a doubled quote toggles it twice
			// and leaves it unchanged.
			if(sqlString[i] ==  '\'') {
				isString = !isString;
			}
			if ( (sqlString[i] ==  '?') && (isString) )  {
				sqlString[i] = (char) 7;
			}
		}
		String filteredSql = new String(sqlString);
		StringTokenizer stk = new StringTokenizer(filteredSql, "?");
		while(stk.hasMoreTokens()) {
			_ar_.add(stk.nextToken());
		}
		return _ar_;
	}

	/**
	 * <pre>
	 * 	-- execute()
	 * 	Runs the prepared statement according to the current SQL type.
	 * </pre>
	 *
	 * <pre>
	 * 	@param	efrc	The EFRecordSet that receives the error result.
	 * 	@param	rs		The EFResultSet that receives the error result.
	 * 	@return	the ResultSet of a select, the updated row count, or null
	 * </pre>
	 *
	 */
	public final Object execute(EFRecordSet efrc, EFResultSet rs) {
		log.debug("execute() --- START");
		Object obj = null;
		int rows=-1;

		try {
			try {

	            // Only sqlType 8086 runs executeQuery and only 8087, 8088 and 8089 run
	            // executeUpdate; every other type is recorded with state 25000 and null is
	            // returned.
	            if(sqlType == 8086){
					obj = stmt.executeQuery();
			        if(context != null) {
	                    context.put("_CALL_STATE_", "2");
	                }
				} else if(sqlType == 8088 || sqlType == 8089 || sqlType == 8087){
					// commitFlag is set to true only by the first update of the transaction. Once
					// a failure has cleared it, later updates don't set it back, so one failed
					// update rolls back the whole call.
					if(!isTrans) commitFlag = true;
					isTrans = true;
					rows = stmt.executeUpdate();
					obj = new Integer(rows);
	                if(context != null) {
	                    context.put("_CALL_STATE_", "2");
	                }
				} else {
					if(log.isErrorEnabled()) log.error("SQL Query Statement가 잘못되었습니다!! ["+queryType + "]");
				    rs.setWASFResult(25000, "SQL Query Statement가 잘못되었습니다!!");
					context.put("_WASF_CODE_", String.valueOf(rs.getWASFState()));
	        		context.put("_WASF_MSG_", rs.getWASFMsg());
			        rs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "SQL Query Statement가 잘못되었습니다!! ["+queryType + "]"));
					efrc.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "SQL Query Statement가 잘못되었습니다!! ["+queryType + "]"));
					efrc.setWASFResult(25000, "SQL Query Statement가 잘못되었습니다!!");
				}

			} catch(SQLException se) {
				if(log.isErrorEnabled()) {
					log.error("SQL Excecute fail: " + se.getMessage(), se);
				}
				rs.setWASFResult(40010, se.getMessage());
				context.put("_WASF_CODE_", String.valueOf(rs.getWASFState()));
	        	context.put("_WASF_MSG_", rs.getWASFMsg());
				rs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				efrc.setWASFResult(40010, se.getMessage());
				efrc.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				if(sqlType != 8086) commitFlag = false;
				if(log.isErrorEnabled()) log.error("MEET SQLException commitFlag=["+commitFlag+ "] isTrans=[" +isTrans+"]");
			} catch(NumberFormatException E) {
				// Unlike the other failure branches, this one leaves commitFlag as it was.
				if(log.isErrorEnabled()) {
					log.error("SQL Excecute NumberFormatException:" + E.getMessage(), E);
				}
				rs.setWASFResult(40010, E.getMessage());
				context.put("_WASF_CODE_", String.valueOf(rs.getWASFState()));
	        	context.put("_WASF_MSG_", rs.getWASFMsg());
				rs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(rows) + "개의 row(s)가 " + String.valueOf(queryType) + " 되었습니다."));
				efrc.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(rows) + "개의 row(s)가 " + String.valueOf(queryType) + " 되었습니다."));
				efrc.setWASFResult(40010, E.getMessage());
			} catch(Exception e) {
				if(log.isErrorEnabled()) {
					log.error("SQL Excecute Exception:", e);
				}
				rs.setWASFResult(25000, e.getMessage());
				context.put("_WASF_CODE_", String.valueOf(rs.getWASFState()));
	        	context.put("_WASF_MSG_", rs.getWASFMsg());
				rs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				efrc.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, String.valueOf(queryType) + " 를 실패하였습니다!!"));
				efrc.setWASFResult(25000, e.getMessage());
				if(sqlType != 8086) commitFlag = false;
				if(log.isErrorEnabled()) {
					log.error("MEET Exception commitFlag=["+commitFlag+ "] isTrans=[" +isTrans+"]");
				}
			}
		} catch(Throwable e) {
			// failures while reporting an error are ignored
		}
		log.debug("execute() --- END");
		// update_sql_count grows for every update-type call, whether it succeeded or not.
		if(sqlType == 8088 || sqlType == 8089 || sqlType == 8087){
			if(log.isInfoEnabled())
			{
				log.info("queryType=["+queryType+"], commitFlg=["+commitFlag+"] updateCnt=["+update_sql_count+"]");
			}
			update_sql_count++;
		}
		return obj;
	}

    /**
	 * <pre>
	 * 	-- addEFResultSet
	 * 	Adds the result set to the record set under the given id.
	 * </pre>
	 *
	 * <pre>
	 * 	@param	recS	The EFRecordSet that receives the table.
	 * 	@param	id		The table id.
	 * 	@param	efrs	The EFResultSet to add.
	 * 	@param	success	Whether to set the success result on efrs.
	 * 	@exception	java.sql.SQLException
	 * </pre>
	 *
	 */
	public final void addEFResultSet(EFRecordSet recS, String id, EFResultSet efrs, boolean success) throws SQLException {
		// A null efrs or an empty id is ignored silently and nothing is added to recS.
		if(efrs == null) {
			return;
		}
		if(id == null || id.length() == 0) {
			return;
		}
		int rows = efrs.getRowCount();
		// The row count is published in the context under _SQL_ROW_CNT_ before the message handler
		// builds its text from that context.
		context.put("_SQL_ROW_CNT_", String.valueOf(rows));
		// With success false, efrs keeps whatever state it already carries.
		if(success){
			efrs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, rows + "개의 row(s)가 " + queryType + " 되었습니다."));
			efrs.setWASFResult(70000, "작업이 성공적으로 수행되었습니다.!!");
		}

		recS.addTable(id.trim(), efrs);
	}

	/**
	 * <pre>
	 * 	-- addEFResultSet
	 * 	Sets the row count result on the result set and adds it to the record set.
	 * </pre>
	 *
	 * <pre>
	 * 	@param	recS	The EFRecordSet that receives the table.
	 * 	@param	id		The table id.
	 * 	@param	efrs	The EFResultSet to add.
	 * 	@param	rows	The number of affected rows.
	 * 	@exception	java.sql.SQLException
	 * </pre>
	 *
	 */
	public final void addEFResultSet(EFRecordSet recS, String id, EFResultSet efrs, int rows) throws SQLException {
		log.debug("addEFResultSet() --- START");
		if(id == null || id.length() == 0) {
			return;
		}
		// Update types gain a sql_result_rows column carrying the count; the state is set to 70000
		// for every type.
		if(sqlType == 8088 || sqlType == 8089 || sqlType == 8087){
			efrs = addSqlResult(efrs, rows);
		}
		efrs.setWASFResult(70000, rows + "개의 row(s)가 " + queryType + " 되었습니다.");
		context.put("_WASF_CODE_", String.valueOf(efrs.getWASFState()));
        context.put("_WASF_MSG_", efrs.getWASFMsg());
		efrs.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, rows + "개의 row(s)가 " + queryType + " 되었습니다."));

		recS.addTable(id.trim(), efrs);
		log.debug("addEFResultSet() --- END");
	}

	/**
	 * Appends column sql_result_rows of JDBC type 4 and one row holding rows to rS, then returns
	 * the same object; an update touching 3 rows becomes a one-row table with sql_result_rows = 3.
	 */
	public EFResultSet addSqlResult(EFResultSet rS, int rows) throws SQLException {

		efColumn efcol = new efColumn("sql_result_rows", 4);
    	efRow efrow = new efRow();
    	efrow.add("sql_result_rows", rows);
		rS.addColumn(efcol);
		rS.addRow(efrow);

		return rS;
	}

	/**
	 * Picks one of three endings by context flags: commit and release when the
	 * current-source-commit flag is set, registration with the 2PC manager when the 2PC flag is
	 * set, otherwise commit and release. release sits in finally, so the connector goes back to
	 * the pool even if commit throws.
	 */
	public void disconnect() throws Exception {
        if(context.isCurSrcCommit()) {
            try {
                commit();
            } finally {
                release();
            }

            if(log.isInfoEnabled()) {
                log.info("[Step:7.3.sql] disconnect() --- Cur src Commit");
            }
        } else if(context.is2PCFlag()) {
            // In the 2PC path the connector is not released and connected stays true; the manager
            // receives the connector and, only if this connection ran updates, the commitFlag
            // decision.
            context.get2PCMGR().putConnector(ctor_name, ctor);

            if (isTrans) {
                context.get2PCMGR().changeFlag(commitFlag);
                if(log.isInfoEnabled()) {
                    log.info("[Step:7.3.sql] disconnect() --- 2PC con 등록");
                }
            }
        } else {
            if(log.isInfoEnabled()) {
                log.info("[Step:7.3.sql] disconnect() --- default commit mode");
            }
            try {
                commit();
            } finally {
                release();
            }
        }
	}

    /**
     * Does nothing unless an update ran (isTrans); then it commits when commitFlag is still true
     * and rolls back otherwise. Driver errors are rethrown, and any other exception is only
     * logged.
     */
    public void commit() throws Exception {
        if(log.isInfoEnabled()){
			log.info("[Step:7.2.sql] disconnect(): commitFlag=["+commitFlag+ "] isTrans =[" +isTrans+"]");
		}
		try {
			if(isTrans) {
				if(commitFlag) {
	                con.commit();
					if(log.isInfoEnabled()){
						log.info("COMMIT Completed !!");
					}
				}else{
					con.rollback();
					if(log.isInfoEnabled()){
						log.info("ROLLBACK Completed !!");
					}
				}
			}
		} catch(SQLException e) {
			throw e;
		} catch(Exception ee) {
			if(log.isWarnEnabled()){
				log.warn("disconnect(): Exception occured!! :" + ee.toString(), ee);
            }
		}
    }

    /**
     * Returns the connector to the ConnectionManager under the key it was fetched with and clears
     * connected, which lets getContent run again on this instance.
     */
    public void release() {
		cm.release(ctor_name, ctor);
      	connected = false;
		log.debug("disconnect() --- END");
    }

	/**
	 * Wraps a value in single quotes for the debug string only; embedded quotes are not escaped.
	 */
	private String quote(String str) {
		return "'" + str + "'";
	}

	/**
	 * Upper-cases with Locale.ENGLISH so the result does not depend on the default locale, and
	 * doubles embedded double quotes; e.g. my"col becomes "MY""COL".
	 */
	private String quoteIdentifier(String name) {
		String upper = name.toUpperCase(Locale.ENGLISH);
		return "\"" + upper.replace("\"", "\"\"") + "\"";
	}

} // end of class
