/*
 * Builds an EFSQL query table and matching input data from the SQL elements of the mapped source,
 * sends both over an EFConnection and returns the connection's record set. makeInput walks the SQL
 * elements in order, lets an IF script skip one, resolves its statement text, stores an
 * EFStatement under its ID and, when the SQL has columns, fills one input table with one row per
 * counted record. getContent runs makeInput first and only then opens the connection, turning
 * script, SQL and reference failures into a record set with result code 40210. Per-SQL state is
 * shared through the context and script scope: __rowIndex, the current SQL map,
 * __current_sql_statement__ and __SQL_QUERY__.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFStatement;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.log.SQLLog;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.SequencedHashMap;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.SQL;
import com.melvarix.wasf.xmlmap.ScriptableElement;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EFSQL 문과 입력 데이터를 구성하여 EFConnection으로 넘기고,
 * 그 결과를 돌려주는 class
 */
public class EFSqlDSMgr extends DSMgr {
	static Log log = LogFactory.getLog(EFSqlDSMgr.class);

	public EFSqlDSMgr( String url, SOURCE source, UserRequest userRequest, UserSession userSession, Global global, Hashtable userIn, DataSourceMap dataSourceMap, ScriptEngine se ){
		super( url, source, userRequest, userSession, global, userIn, dataSourceMap, se);
        log.debug("EFSqlDSMgr end");
	}

    public EFSqlDSMgr(WasfContext ctxt) {
        super(ctxt);
    }

    /**
     * Fills queryTable as a side effect and returns the input tables keyed by the same SQL IDs; an
     * SQL with no columns gets a statement but no input table, and a null statement text makes the
     * whole method return null.
     */
    private final EFRecordSet makeInput(SequencedHashMap queryTable) throws java.sql.SQLException, JSException, InvalidReferenceException{
    	log.debug("makeInput() begin");
        EFRecordSet rcs = new EFRecordSet();
        ScriptableElement sele = null;

		int mssz = mapSource.getSize();

		for(int h = 0; h < mssz; h++){
            // Resets __rowIndex to 0 so IF and VALUE scripts evaluated before the row loop see the
            // first row.
            if( jsEngine != null ) jsEngine.setScope( new Integer(0), "__rowIndex");

			EFResultSet rs = new EFResultSet();
			SQL tmpSql = mapSource.getSql(h);
			//set Current SQL
			if( context != null ) context.setCurrentSQLmap(tmpSql);
			// Defaults apply when attributes are absent, e.g. the third SQL without ID becomes
			// "rs2".
			String sqlID = tmpSql.getAttrValue("ID", "rs"+h); //rs id
			String sqlType = tmpSql.getAttrValue("TYPE", "prepare");
			String strSum = tmpSql.getAttrValue("SUM", "false");

			String countRef = tmpSql.getAttrValue("COUNT_REF"); // row count 번호
			String fsizeStr = tmpSql.getAttrValue("FETCHSIZE");
			int fetchSize = -1;

			if (jsEngine != null) {
				// IF
				sele = (ScriptableElement)tmpSql.getElement("IF");
				if( sele != null) {
					try{
						// Boolean(String) is true only for "true" in any case, so any other script
						// result skips this SQL entirely.
						Boolean b = new Boolean(jsEngine.eval(sele.getScript()));
						if(b.booleanValue() == false){ continue; }
					}catch(JSException je){
						throw je;
					}
				}
			}

			// A non-numeric FETCHSIZE is ignored and the fetch size stays -1.
			if (fsizeStr != null) {
				try {
					fetchSize = Integer.parseInt(fsizeStr);
				} catch (NumberFormatException ne) {
				}
			}
			int rowCount = -1;
			String sqlstmt = tmpSql.getAttrValue("VALUE");
			if( jsEngine != null ){
				sele = (ScriptableElement)tmpSql.getElement("VALUE");
				if( sele != null ){
					// A VALUE script replaces the VALUE attribute as the statement text.
					try{ sqlstmt = jsEngine.eval(sele.getScript()); }
					catch( JSException je ){
						log.error("makeInput" + je.getMessage());
						throw je;
					}
				}
			}

			if(sqlstmt == null) return null;
			context.put("__current_sql_statement__", sqlstmt); // set sql

			// EFSQL_DATA로그기록용 SQL QUERY
			String sqlQuery = (String)context.get("__SQL_QUERY__");
			// Appends each statement to the request-wide query text, so after two SQLs the log
			// sees the first and second statements joined by the configured delimiter.
			if ( sqlQuery == null ) { sqlQuery = sqlstmt; }
			else { sqlQuery += Config.getProperty("efsql.hostquery.delimeter") + sqlstmt; }
			context.put("__SQL_QUERY__", sqlQuery);

            SQLLog.efSqlLog( context );

			// SUM goes through Boolean(String) as well, so only "true" enables it.
			queryTable.put(sqlID, new EFStatement(sqlstmt, sqlType, fetchSize, (new Boolean(strSum)).booleanValue()) );
			if(tmpSql.getSize() >= 1) { // at least one input column

				try{
					// With at least one column the input has one row unless COUNT_REF or a
					// COUNTREF script says otherwise.
					rowCount = 1;

					if (jsEngine != null) {
						// COUNTREF
						sele = (ScriptableElement)tmpSql.getElement("COUNTREF");
						if( sele != null) {
							countRef = jsEngine.eval(sele.getScript());
						}
					}
					// COUNT_REF is first read as a literal, e.g. "3" gives three rows; otherwise
					// it is treated as a reference whose source value is parsed, and any failure
					// keeps the current count.
					if(countRef != null){
						try{
							rowCount = Integer.parseInt(countRef);
						}catch(NumberFormatException nne){
							try{
								rowCount = Integer.parseInt( getSourceValue( countRef ));
							}catch(NumberFormatException ne){
								log.error( "SQL id [" + sqlID + "] 의 COUNT_REF 속성의 값이 Number가 아닙니다." );
							}catch(InvalidReferenceException ire){
								// unresolved reference keeps the default row count
							}catch(Exception e){
								log.error(e);
								e.printStackTrace();
							}
						}
					}

					int sqlSize = tmpSql.getSize();					
		            // Column types are captured on the first row and reused for the rest; with a
		            // count of 0 the table is added without columns or rows.
		            int [] tmpColumnType = new int[sqlSize];
					for(int i = 0; i < rowCount; i++){
						efRow row = new efRow();
                        if( jsEngine != null ) {
                            // 현재 Row index 를 가져갈 수 있도록 함
                            jsEngine.setScope( new Integer(i+0), "__rowIndex");
                        }
						/*****************************
						 * Column Data Composition. you should check Columns attributes.
						 ****************************/
						for(int j = 0; j < sqlSize; j++){
							COLUMN tmpColumn = tmpSql.getColumn(j);
							String inputRef = tmpColumn.getAttrValue("REF");
							String defaultVal = tmpColumn.getAttrValue("DEFAULT");	
							String columnVal = null;
							if( jsEngine != null ){
								// REF
								sele = (ScriptableElement)tmpColumn.getElement("REF");
								if( sele != null) {
									inputRef = jsEngine.eval(sele.getScript());
								}
								// VALUE
								sele = (ScriptableElement)tmpColumn.getElement("VALUE");
							}
							String columnID = tmpColumn.getAttrValue("ID", "COL"+j);
							// Without a script engine sele is never assigned in this method, so
							// the value always comes from the REF source for row i with the
							// DEFAULT value.
							if( sele != null){
                                columnVal = jsEngine.eval(sele.getScript());
							} else{
								try{
										columnVal = getSourceValue(inputRef, i, defaultVal);
								} catch(InvalidReferenceException ire){
									// unresolved reference leaves the column value null
									String direction = tmpColumn.getAttrValue("DIRECTION");
									if( direction != null && direction.indexOf("in") >= 0 ) {}
								}
							}
							// Column metadata is added once, from the first row; a missing column
							// definition surfaces as InvalidReferenceException, which getContent
							// reports as 40210.
							if(i == 0){
								try{
									efColumn tmpEfColumn = tmpColumn.getColumn(columnID);
									rs.addColumn( tmpEfColumn );
                                    tmpColumnType[j] = tmpEfColumn.getColType();
								}catch(NullPointerException npe){
									throw new InvalidReferenceException(npe.getMessage());
								}
							}
							try{
								// A value that cannot be converted to the column type is logged,
								// and the row is still added to the table.
								row.add(columnID, columnVal, tmpColumnType[j]);
							}catch(NumberFormatException nfe){
								log.error("Column ID [" + columnID + "]의 data type을 확인해 주십시오." );		
							}
						}
						rs.addRow( row );
					}
				}catch(SQLException se){
					log.error( se );
					throw se;
				}catch(JSException je){
					throw je;
				}
				rcs.addTable( sqlID, rs );
			}
		}

		log.debug("makeInput() end");
		return rcs;
	}

    /**
     * Returns a record set carrying result 40210 for script, SQL or reference errors while
     * building input; other build errors print a stack trace and return null, and a connection
     * failure other than a reference error is logged and leaves the result null.
     */
    public final EFRecordSet getContent(){
        log.debug("getContent() begin");
        SequencedHashMap queryTable = new SequencedHashMap();
        EFRecordSet inputRcs = null, efrs = null;
        EFConnection uc = null;

		try{
			inputRcs = makeInput(queryTable);
		} catch( JSException je ){
			inputRcs = new EFRecordSet();
			inputRcs.setWASFResult( 40210,  je.getMessage() );
            return inputRcs;
        } catch( java.sql.SQLException se ){
			inputRcs = new EFRecordSet();
			inputRcs.setWASFResult( 40210, se.getMessage() );
            return inputRcs;
		} catch (InvalidReferenceException ire) {
			inputRcs = new EFRecordSet();
			inputRcs.setWASFResult( 40210, ire.getMessage() );
            return inputRcs;
		} catch( Exception e ){
			e.printStackTrace();
            return null;
        }
        try {
            // The query table must be set together with its input data before getContent, since
            // both are built in the same makeInput pass and share SQL IDs.
            Protocol p = new Protocol(getURL(), context);
            uc =  (EFConnection) p.openConnection();
            uc.setQuery(queryTable);
            uc.setQueryData(inputRcs);
            efrs = (EFRecordSet) uc.getContent();
		} catch(InvalidReferenceException ire){
			efrs = new EFRecordSet();
			efrs.setWASFResult( 40210, ire.getMessage() );
            return efrs;
        }catch(Exception ee){
            log.error("in getContent: Protocol.openConnection() 실패입니다.", ee);
        }
        log.debug("getContent() end");
        return efrs;
    }
}
