/*
 * Wraps one pooled JDBC connection, obtained from ConnectionManager by alias, and runs prepared
 * updates and selects on it. Every query, and the String parameters of execute and of the String[]
 * select, first goes through DBConvert, which rewrites DB2-style SQL into MSSQL syntax. A caller
 * sets auto-commit if wanted, then calls openConnection, then execute/select, then commit, and
 * must end with close. close rolls back anything not yet committed before it returns the connector
 * to the pool. Any failed execute or select also rolls the whole transaction back before it
 * rethrows.
 */
package com.melvarix.hanacms.util;

import com.melvarix.ewc.util.StringList;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates connection resources and handles select and execute.
 */

public class Database 
{
	
	/**
	 * Connection in use.
	 */
	private Connection conn = null;
	
	/**
	 * Alias of the database to get the connection from.
	 */
	private String dbAlias  = "efsql.derby";
	
	/**
	 * Connector object.
	 */
	Connector ctor = null;
	
	/**
	 * ConnectionManager object.
	 */
	ConnectionManager cm = null;

	/**
	 * Shared by every instance for debug traces of conversions and for error logging.
	 */
	static Log log = LogFactory.getLog(Database.class);
	
	public Database() {}
	
    /**
     * Picks the ConnectionManager alias that openConnection will use instead of the default.
     */
    public Database(String dba) {	
    	this.dbAlias = dba;
    }
   
    //METHOD
    public static String replace1(String sTarget, String sSearch, String sReplace)
    {
        // The upper-cased copy is searched while the original text is edited, so letter case
        // outside the matches is kept.
        String sRtn     = sTarget;
        String sRtn1    = sTarget.toUpperCase();

        if (sTarget == null || sSearch == null || sReplace == null)
        {
            return null;
        }
        int idx = 0;

        // case-insensitive search: sSearch is matched against the upper-cased text
        while((idx = sRtn1.indexOf(sSearch)) != -1) {        

            // Each pass searches from the start of the rebuilt text, so every occurrence is
            // replaced: replace1("x||y||z", "||", "+") gives "x+y+z".
            sRtn = sRtn.substring(0,idx) + sReplace + sRtn.substring(idx+sSearch.length());
            sRtn1 = sRtn.toUpperCase();
        }
        return sRtn;
    }
    
    /**
     * Applies an ordered chain of replace1 rewrites only when dbName is "MSSQL"; any other name
     * returns the initial empty string. Any exception is swallowed, and the method then returns
     * whatever had been built up to that point. For example, "SELECT CHAR(CURRENT_DATE) FROM
     * SYSIBM.SYSDUMMY1" becomes "SELECT CONVERT(CHAR(10), Getdate(), 111) ".
     */
    public String DBConvert(String strData, String dbName){

    	
    	String   strDataResult   = "";
    	try{   
    		
    		if(dbName.equals("MSSQL")){  
    			log.debug("DBConvert(database.java) before====>"+strData);
    			// This must run before the date rewrites below, because their output contains
    			// "Getdate()", which upper-cases to text that contains "DATE(".
    			strDataResult = replace1(strData, "DATE(","CONVERT(datetime,");
    			log.debug("DATE("+"====>"+strDataResult);
    			strDataResult = replace1(strDataResult, "INTEGER(","CONVERT(INT,");
    			log.debug("INTEGER("+"====>"+strDataResult);  
    			strDataResult = replace1(strDataResult, "(CAST((CURRENT DATE) AS VARCHAR(10)))","CONVERT(CHAR(10), GETDATE(), 111)");
    			log.debug("(CAST((CURRENT DATE) AS VARCHAR(10)))  ====>"+strDataResult);
    			strDataResult = replace1(strDataResult, "CHAR(CURRENT_DATE)","CONVERT(CHAR(10), Getdate(), 111)");
    			log.debug("CHAR(CURRENT_DATE)\t\t\t  ====>"+strDataResult);
    			strDataResult = replace1(strDataResult, "CHAR(CURRENT_TIME)","CONVERT(CHAR(8), Getdate(), 8)");
    			log.debug("CHAR(CURRENT_TIME)\t\t\t  ====>"+strDataResult);
    			// The full SUBSTR/|| date and time patterns are replaced before the generic
    			// CURRENT_DATE, SUBSTR( and || rewrites further down, which would otherwise break
    			// them apart.
    			strDataResult = replace1(strDataResult, "SUBSTR(CHAR(CURRENT_DATE),1,4)||SUBSTR(CHAR(CURRENT_DATE),6,2)||SUBSTR(CHAR(CURRENT_DATE),9,2)"
    					                              ,"CONVERT(CHAR(8), Getdate(), 112)");
    			log.debug("SUBSTR(CHAR(CURRENT_DATE),1,4)||SUBSTR(CHAR(CURRENT_DATE),6,2)||SUBSTR(CHAR(CURRENT_DATE),9,2)====>"+strDataResult);
    			strDataResult = replace1(strDataResult, "SUBSTR(CHAR(CURRENT_TIME),1,2)||SUBSTR(CHAR(CURRENT_TIME),4,2)||SUBSTR(CHAR(CURRENT_TIME),7,2)"
    					                              ,"CONVERT(CHAR(8), Getdate(), 8)");
    			log.debug("SUBSTR(CHAR(CURRENT_TIME),1,2)||SUBSTR(CHAR(CURRENT_TIME),4,2)||SUBSTR(CHAR(CURRENT_TIME),7,2)====>"+strDataResult);
                strDataResult = replace1(strDataResult, "SUBSTR(CHAR(CURRENT DATE),1,4)||SUBSTR(CHAR(CURRENT DATE),6,2)||SUBSTR(CHAR(CURRENT DATE),9,2)"
	                          						  ,"CONVERT(CHAR(8), Getdate(), 112)");
			    log.debug("SUBSTR(CHAR(CURRENT DATE),1,4)||SUBSTR(CHAR(CURRENT DATE),6,2)||SUBSTR(CHAR(CURRENT DATE),9,2)====>"+strDataResult);
			    strDataResult = replace1(strDataResult, "SUBSTR(CHAR(CURRENT TIME),1,2)||SUBSTR(CHAR(CURRENT TIME),4,2)||SUBSTR(CHAR(CURRENT TIME),7,2)"
                                      ,"CONVERT(CHAR(8), Getdate(), 8)");
			    log.debug("SUBSTR(CHAR(CURRENT TIME),1,2)||SUBSTR(CHAR(CURRENT TIME),4,2)||SUBSTR(CHAR(CURRENT TIME),7,2)====>"+strDataResult);

			    
		        strDataResult = replace1(strDataResult, "TIME(","CONVERT(datetime,");
			    log.debug("TIME(\t\t\t\t  ====>"+strDataResult); 
    			strDataResult = replace1(strDataResult, "CURRENT DATE","CONVERT(CHAR(8), Getdate(), 112)");
    			log.debug("CURRENT DATE\t\t\t\t  ====>"+strDataResult); 
    			strDataResult = replace1(strDataResult, "CURRENT TIME","CONVERT(CHAR(8), Getdate(), 8)");
    			log.debug("CURRENT TIME\t\t\t\t  ====>"+strDataResult); 
    			strDataResult = replace1(strDataResult, "CURRENT_DATE","CONVERT(CHAR(8), Getdate(), 112)");
    			log.debug("CURRENT_DATE\t\t\t\t  ====>"+strDataResult); 
    			strDataResult = replace1(strDataResult, "CURRENT_TIME","CONVERT(CHAR(8), Getdate(), 8)");
    			log.debug("CURRENT_TIME\t\t\t\t  ====>"+strDataResult); 
    			// Must precede the plain SUBSTR( and LENGTH( rewrites so that this whole
    			// expression maps to LEFT instead.
    			strDataResult = replace1(strDataResult, "SUBSTR(STRACCTNUMB, LENGTH(STRACCTNUMB)","LEFT(STRACCTNUMB, LEN(STRACCTNUMB)");
    			log.debug("SUBSTR(STRACCTNUMB, LENGTH(STRACCTNUMB)====>"+strDataResult); 
			    strDataResult = replace1(strDataResult, "SUBSTR(","SUBSTRING(");
			    log.debug("SUBSTR(\t\t\t\t  ====>"+strDataResult); 
			    strDataResult = replace1(strDataResult, "LENGTH(","LEN(");
			    log.debug("LENGTH(\t\t\t\t  ====>"+strDataResult); 	
			    strDataResult = replace1(strDataResult, "FROM SYSIBM.SYSDUMMY1","");
			    log.debug("FROM SYSIBM.SYSDUMMY1\t\t  ====>"+strDataResult); 	
			    strDataResult = replace1(strDataResult, "FROM COMDUMMY","");
			    log.debug("FROM COMDUMMY\t\t\t  ====>"+strDataResult); 	
			    // DB2 string concatenation becomes MSSQL "+"; the earlier SUBSTR patterns that
			    // contain "||" have already been consumed by this point.
			    strDataResult = replace1(strDataResult, "||","+");
			    log.debug("||\t\t\t\t\t  ====>"+strDataResult);
			    // Cleans up the text left when a VARCHAR(...) wrapped CURRENT DATE or CURRENT TIME
			    // that was rewritten above.
			    strDataResult = replace1(strDataResult, "VARCHAR(CONVERT(CHAR(8)","(CONVERT(CHAR(8)");
			    log.debug("VARCHAR(CONVERT(CHAR(8)                ====>"+strDataResult);
			    log.debug("DBConvert(database.java) after====>"+strDataResult);
    		}    	
    		
    	}catch(Exception e) {
    		}
    	
		return strDataResult;
    }
    
    /**
     * Defaults to false, so updates stay uncommitted until commit is called. It only takes effect
     * if it is set before openConnection.
     */
    private boolean commitFlag = false;
    /**
     * Sets whether auto-commit is used.
     * 
     * @param flag 
     */
    public void setAutoCommit(boolean flag){
    	this.commitFlag = flag;
    }

    /**
     * Gets a connection for the database alias.
     * 
     * @return true if the connection was opened
     */
    
	public boolean openConnection(){
		// On any failure the error is logged and false is returned, leaving conn unset, so callers
		// must check the result before using execute or select.
		boolean flag = false;
		ctor = null;
		cm = ConnectionManager.getInstance();
		try{
			ctor = cm.getConnection(dbAlias);
			conn = (Connection)ctor.getObject();
			conn.setAutoCommit(commitFlag);
			flag = true;
		}catch (Exception ex){
			log.error("Connector  ", ex);
		}
		return flag;
	}
	
	
	/**
	 * Runs insert, update or delete with qry (SQL statement) on the connection.<br>
	 * - qry:  the SQL statement. 
	 * 
	 * @param qry
	 * @return int
	 * @throws Exception
	 */
    public int execute(String qry, String[] data) throws Exception
    {
		int tmpI = 0;
		// The query is converted before the empty check, so a null query comes back from DBConvert
		// as "" and ends in the IllegalArgumentException below.
		qry = DBConvert(qry, "MSSQL");
		log.error("execute_MSSQL적용쿼리===>"+qry);
        
    	int result = 0;
        if(qry == null || qry.length() == 0) { 
            throw new IllegalArgumentException("Query String is null");
        }
        PreparedStatement pstmt = null;
        try {
        	pstmt = conn.prepareStatement(qry);
        	tmpI = 1;
        	if ( data == null || data.length == 0  ) {
                result = pstmt.executeUpdate();        		
        	} else {
         		for ( int i = 0 ; i < data.length ; i ++ ) {
     				// Parameter values are rewritten in place in the caller's array, so a value
     				// containing "||" is bound as "+".
     				data[i] = DBConvert(data[i], "MSSQL");
     	    		log.error("execute_MSSQL적용쿼리값===>"+data[i]);
     				// Parameters are bound by position starting at 1, one for each array element,
     				// all as strings.
     				pstmt.setString(tmpI,data[i]);
     				tmpI++;
     			}	     		
      			result = pstmt.executeUpdate();
        	}
        	
        }catch(Exception e){ 
			// Builds a comma-separated copy of the parameters so the error log shows the values
			// that were bound.
			String errLog = "";
			if ( data != null ) {
				for  ( int i = 0 ; i < data.length ; i ++ ) {
					 errLog += data[i] + ",";
				}
			}
			log.error("execute() query["+qry+"] execMsg["+e.toString()+"] data["+errLog+"]");
			// Rolls back all uncommitted work on the connection, not just this statement, and then
			// rethrows the original exception.
			rollback();
        	throw e;
        }
        finally{
        	if(pstmt!=null){
        		pstmt.close();
        		pstmt=null;
        	}
        }
        
        return result;
    }

    
    public int execute(String qry) throws Exception
    {
    	// Runs with no bound parameters, which takes the executeUpdate branch directly.
    	return this.execute(qry,null);
    }    
    
    /**
     * Runs a SELECT with qry (SQL statement) on the connection.
     * - qry:  the SQL statement. 
     * 
     * @param qry
     * @return rows as String arrays
     * @throws Exception
     */
    public ArrayList select(String qry) throws Exception
    {
        // An empty array means the statement is run without binding any parameters.
        return select(qry, new String[] {});
    }
    
    /**
     * Runs a SELECT with qry (SQL statement) on the connection.
     * - qry:  the SQL statement. 
     * 
     * @param qry
     * @return rows as String arrays
     * @throws Exception
     */

    public ArrayList select(String qry,String[] data) throws Exception{
		// Reads every row into memory as a String[] per row with one entry per column, and maps
		// SQL NULL to "". A row (1, NULL) therefore becomes {"1", ""}.
		qry = DBConvert(qry, "MSSQL");
    	
    	ArrayList result = null;
        ResultSet rset = null;
        ResultSetMetaData rsmd = null;
        PreparedStatement pstmt = null;

        try {
            
        	result = new ArrayList();
        	pstmt = conn.prepareStatement(qry);
        		
          	if ( data == null || data.length == 0  ) {
				
          	} else {
          		for ( int i = 0 ; i < data.length ; i ++ ) {
      				data[i] = DBConvert(data[i], "MSSQL");
          			pstmt.setString(i+1,data[i]);
          		}	
				
          	}
        	
            rset = pstmt.executeQuery();   
            rsmd = rset.getMetaData();
            
            int colNum = rsmd.getColumnCount();
            String[] oneRow = null;
            String colVal = null;

            while(rset.next()) {
                oneRow = new String[colNum];
                for(int i=0; i<colNum; i++) {
                    colVal = rset.getString(i+1);
                    if(colVal == null) {
                        oneRow[i] = "";
                    } else {
                    	oneRow[i] = colVal;
                    }
                }
                result.add(oneRow);
            }
   
        }catch(Exception e){ 
			String errLog = "";
			if ( data != null ) {
				for  ( int i = 0 ; i < data.length ; i ++ ) {
					 errLog += data[i] + ",";
				}
			}

			log.error("select() query["+qry+"] execMsg["+e.toString()+"] data["+errLog+"]");
	        rollback();

        	throw e;
        }
        finally{
        	// The result set is closed before the statement that produced it.
        	if(rset != null) {
                rset.close();
                rset = null;
            }
            if(pstmt != null) {
                pstmt.close();
                pstmt = null;
            }
        }
        
        return result;
    }
    
    /**
     * Unlike the String[] overload, parameters are bound exactly as given without DBConvert, and
     * the error log records only the exception.
     */
    public ArrayList select(String qry,StringList datas) throws Exception{
		qry = DBConvert(qry, "MSSQL");
    	
    	ArrayList result = null;
        ResultSet rset = null;
        ResultSetMetaData rsmd = null;
        PreparedStatement pstmt = null;

        try {
            
        	result = new ArrayList();
        	pstmt = conn.prepareStatement(qry);
        		
          	if ( datas == null) {
				
          	} else {
          		for ( int i = 0 ; i < datas.size() ; i ++ ) {
          			pstmt.setString(i+1,datas.get(i));        			
          		}	
				
          	}
        	
        	
            rset = pstmt.executeQuery();   
            rsmd = rset.getMetaData();
            
            int colNum = rsmd.getColumnCount();
            String[] oneRow = null;
            String colVal = null;

            while(rset.next()) {
                oneRow = new String[colNum];
                for(int i=0; i<colNum; i++) {
                    colVal = rset.getString(i+1);
                    if(colVal == null) {
                        oneRow[i] = "";
                    } else {
                    	oneRow[i] = colVal;
                    }
                }
                result.add(oneRow);
            }
   
        }catch(Exception e){ 
			log.error(e.toString());
			rollback();
        	throw e;
        }
        finally{
        	if(rset != null) {
                rset.close();
                rset = null;
            }
            if(pstmt != null) {
                pstmt.close();
                pstmt = null;
            }
        }
        
        return result;
    }
    
    public void commit() throws Exception{
    	// Needs a successful openConnection first, because conn is only set there.
    	this.conn.commit();
    }
    
    public void rollback() throws Exception{
    	this.conn.rollback();
    }
	    
	/**
	 * Does nothing unless openConnection has run. Otherwise it rolls back uncommitted work before
	 * releasing the connector, so commit must come first. Clearing cm makes a second call a no-op.
	 */
	public void close() throws Exception{
		if ( cm != null){
			if (ctor != null){
				rollback();
				cm.release(dbAlias, ctor);
				cm = null;
				log.debug("xxxxxxxxxxxxxxxx connection release");
			}
		}
	}
	
	public static void main(String[] args) throws Exception{
		 // Standalone check: opens the default alias, reads up to 200 rows, and prints the elapsed
		 // milliseconds.
		 Database db = new Database();   
		 long time = System.currentTimeMillis();
		 try {

			 if ( db.openConnection() ) {
					String qry = "select * from TestMyISAM limit 200 ";
					ArrayList a = db.select(qry);					
					for ( int s = 0 ; s < a.size() ; s ++ ) {
						String[] ss = (String[])a.get(s);
					}		
				 
			 }else {
					System.out.println("openConnection Fail");		
			 }	 
			 
		 }catch (Exception ex) {
			 throw ex;
		 }
		finally{
			// Runs whether or not the select succeeded, so the connector is always released.
			db.close();
		}
		 long afterTime = System.currentTimeMillis() - time;
		 System.out.println(afterTime);
		 System.exit(0);

		}
}
