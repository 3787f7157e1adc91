/*
 * Inserts one row per call into the journal_info table, recording a transaction's user, sequence,
 * service type, direction and outcome. The constructor derives the pool name from configuration,
 * and each execute call borrows a connector from ConnectionManager, inserts, commits and releases
 * it. execute does not consult isJournalWrite itself.
 */
package com.melvarix.ewc.service.wasf;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Journal {

	static Log log =

		LogFactory.getLog(Journal.class);

	private ConnectionManager cm;

	private Connector ctor;

	private Connection conn;

	public static String TRAN_INPUT = "I";

	public static String TRAN_OUTPUT = "O";

	private Configuration config;
	private String protocol = "";


	public Journal(){


		this.config = ServiceManager.getConfiguration();

		// execute acquires and releases the connector under this same pool name.
		protocol = "efsql."+config.getString("service.amount.amountdb");

	}

	/**
	 * Overwrites cm, ctor and conn on each call, so they hold only the current execute call's
	 * connection.
	 */
	private void initConnection(){

		log.debug("Journal의 initConnection() --- Start");

		cm = ConnectionManager.getInstance();

		ctor = cm.getConnection(protocol);

		conn = (Connection)ctor.getObject(); 

		log.debug("Journal의 initConnection() --- End");

	}

	public boolean isJournalWrite(){

		if(config != null){

			return config.getBoolean("service.journal.isJournalWrite");

		}else{

			return false;

		}

		// Configuration 설정에 입거 기록을 기록할것인가 기록하지 않을것인지 설정값에 따라 설정한다.

	}

	public void execute(String userNo, String tran_seq, String serviceType, 

						String transactionNo, String type, String danmalType, 

						boolean success, String accNo, String tranAmt){

		log.debug("Journal Execute() --- Start");

		initConnection();

		PreparedStatement stmt = null;

		try{



			// This escaped literal form is only written to the info log; the statement actually
			// run is the prepared one below.
			String sql = "insert into journal_info" +

						 " (USER_ID, TRANSACTION_SEQ, TRANSACTION_TYPE, TRANSACTION_NO, IO_TYPE," +

						 " DANMAL_FG, REGISTER_DT, INPUT_FG, OUTPUT_FG, SUCCESS_FG, FAIL_FG, ACC_NO, TRAN_AMT)" +

						 " values(" + 

						 "'"+escapeSql(userNo)+"', " +

						 "'"+escapeSql(tran_seq)+"', " +

						 "'"+escapeSql(serviceType)+"', " +

						 "'"+escapeSql(transactionNo)+"', " +	 

						 "'"+escapeSql(type)+"', " +	// I - 입력, O - 출력

						 "'"+escapeSql(danmalType)+"', " + // 특정단말번호

						 "sysdate, ";

			if(TRAN_INPUT.equals(type)){

				sql = sql + "'1', '0', ";

				sql = sql + "'0', '0', ";

			}else if(TRAN_OUTPUT.equals(type)){

				sql = sql + "'0', '1', ";

				if(success){

					sql = sql + "'1', '0', ";

				}else{

					sql = sql + "'0', '1', ";

				}

			}

			sql = sql + "'"+escapeSql(accNo)+"', " + 

						"'"+escapeSql(tranAmt)+"')";

			if(log.isInfoEnabled()){

				log.info("DB에 저장할 저널링 sql문 ==> "+sql);

			}

			// The four flags fill INPUT_FG, OUTPUT_FG, SUCCESS_FG and FAIL_FG; for example type
			// "O" with success false gives '0','1','0','1', while "I" gives '1','0','0','0'
			// whatever success is.
			String flags = "";
			if(TRAN_INPUT.equals(type)){
				flags = "'1', '0', '0', '0', ";
			}else if(TRAN_OUTPUT.equals(type)){
				flags = success ? "'0', '1', '1', '0', " : "'0', '1', '0', '1', ";
			}

			stmt = conn.prepareStatement("insert into journal_info" +
						 " (USER_ID, TRANSACTION_SEQ, TRANSACTION_TYPE, TRANSACTION_NO, IO_TYPE," +
						 " DANMAL_FG, REGISTER_DT, INPUT_FG, OUTPUT_FG, SUCCESS_FG, FAIL_FG, ACC_NO, TRAN_AMT)" +
						 " values(?, ?, ?, ?, ?, ?, sysdate, " + flags + "?, ?)");
			// REGISTER_DT and the flags are inline, so index 7 is ACC_NO and 8 is TRAN_AMT.
			stmt.setString(1, userNo);
			stmt.setString(2, tran_seq);
			stmt.setString(3, serviceType);
			stmt.setString(4, transactionNo);
			stmt.setString(5, type);
			stmt.setString(6, danmalType);
			stmt.setString(7, accNo);
			stmt.setString(8, tranAmt);

			stmt.executeUpdate();

			

	  	    // An SQLException from the insert or commit is logged and not rethrown.
	  	    conn.commit();

			

		}catch(SQLException se){

			if(log.isErrorEnabled()){

				log.error("Journal Execute SQLException ", se);

			}

		}finally{

			try {

				if(stmt != null) stmt.close();

				stmt = null;

			}catch(SQLException ex){}

			// Runs whether or not the insert succeeded.
			if(cm != null) cm.release(protocol, ctor);

		}

		log.debug("Journal Execute() --- End");

	}

	// SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	private String escapeSql(String value){

		// Each single quote is doubled, so O'Neil becomes O''Neil.
		if(value == null) return null;

		return value.replace("'", "''");

	}


}
