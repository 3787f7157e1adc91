/*
 * Groups named connectors and finishes their work together, committing all of them or rolling all
 * of them back. Connectors are registered with putConnector, callers report outcomes through
 * changeFlag, and processCommit then walks every registered name. For each one it picks SQL or
 * client handling by the name prefix, commits while the shared flag is still true and rolls back
 * otherwise, then closes the resource. It rethrows the first failure only after all connectors
 * have been handled.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EF2PCMgr {
    static Log log = LogFactory.getLog(EF2PCMgr.class);
	/**
	 * Keyed by connector name; the name's prefix later decides how the connector's object is
	 * committed.
	 */
	private Hashtable cotr_lit;
	
	boolean commitable = true;
	
	private int SQL_CON   = 1;
	private int CLIENT_CON  = 2;
	
	// constructor
	public EF2PCMgr(){
		cotr_lit = new Hashtable();
	}
	
	// connector 가져오기
	public Connector getConnector(String ctor_name){
		return (Connector)cotr_lit.get(ctor_name);
	}
	
	// connector 담기
	public void putConnector(String ctor_name,Connector ctor){
		// The first connector registered under a name is kept, and later puts with the same name
		// are ignored.
		if( !cotr_lit.containsKey(ctor_name)){
			cotr_lit.put(ctor_name,ctor);
		}
	}
	
	// commitable flag 변경
	public boolean changeFlag( boolean commitFlag ){
		// A true argument leaves the flag as it is, so one false keeps it false for this manager's
		// life. For example, calls with true, false, true return true, false, false.
		if(!commitFlag)
			commitable = commitable & commitFlag;
		return commitable;
	}
	
	// commit 처리
	public void processCommit(){
		Connector ctor = null;
		log.debug("EF2PCMgr disconnect started...");
		
		String ctor_name = "";
		
		Connection sql_con = null;
		Client client = null;
		
		int contType = 0;
		Exception commitError = null;
		
		Enumeration _key_ = cotr_lit.keys();
		
		while(_key_.hasMoreElements()){
			ctor_name = (String)_key_.nextElement();
			
			log.debug("EF2PCMgr 2Phase Commit: disconnect call protocol name "+ctor_name);
			
			contType = 0;
			// For example, "efsql1" is treated as a java.sql.Connection and "efmap1" as a Client;
			// any other name is only logged.
			if( ctor_name.startsWith("efsql",0)){
				contType = SQL_CON;
			}else if( ctor_name.startsWith("efmap",0)){
				contType = CLIENT_CON;
			}
			
			try{
				
				// connector for this protocol
				ctor = (Connector)cotr_lit.get(ctor_name);
				if( contType == SQL_CON ){
					//-- get Connection
					sql_con = (java.sql.Connection)ctor.getObject();
					if( commitable )
						sql_con.commit();
					else
						sql_con.rollback();
				} else if( contType == CLIENT_CON ){
					//-- get Connection
					client = (Client)ctor.getObject();
					if( commitable )
						client.commit();
					else
						client.rollback();
				}else{
					log.debug("EF2PCMgr 2Phase Commit Not Supported protocol to Commit =["+ctor_name+"]");
				}
				
				log.debug("EF2PCMgr 2Phase CommitProcess Sucess");
				// Reached only when commit or rollback did not throw, so a failed connector is not
				// released here.
				ConnectionManager.getInstance().release(ctor_name, ctor);
				
			}catch(Exception e ){
				log.error("EF2PCMgr 2Phase Commit Error"+e.toString());
				// Only the first exception is kept so the remaining connectors still get processed
				// before it is rethrown.
				if( commitError == null )
					commitError = e;
				try{
					if( contType == SQL_CON ){
						if (sql_con != null) sql_con.rollback();
					} else if( contType == CLIENT_CON ){
						if (client != null) client.rollback();
					}
					
					log.error("EF2PCMgr 2Phase Commit Fail -> rollback  ");
				}catch(Exception ex){
					log.error("EF2PCMgr 2Phase Commit Fail -> rollback Fail"+e.toString());
				}
			}finally{
				// Runs whatever the outcome, and any exception from close is ignored.
				try{
					if( contType == SQL_CON ){
						//-- close Connection
						sql_con.close();
						sql_con = null;
					}else if( contType == CLIENT_CON ){
						client.close();
						sql_con = null;
					}
				}catch(Exception ex ){
					
				}
				
				
			}
		}
		if( commitError != null )
			throw new RuntimeException("EF2PCMgr 2Phase Commit Error", commitError);
	}
	
	
}
