/*
 * Buffers SQL statements that could not run against the database by appending them as delimited
 * lines to a file in the configured repository directory, and later replays them. saveTran appends
 * one record per call. executeFailTran reads the file line by line and runs each line's third
 * field over a connection from getConnectionManager. It commits or rolls back each statement, then
 * rewrites the file with only the lines that must be retried. getConnectionManager stores the
 * connector, manager and protocol on the shared singleton so that executeFailTran's cleanup can
 * release the same connector.
 */
package com.melvarix.ewc.service.wasf.fail;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DB장애시, 금액과 관련된 SQL등을 File로 저장하여 이후 배치로 처리하기 위한 class
 * 
 */
public class SaveFailDBTran {

	/**
	 * 시재금액 DB장애 처리를 위한 type 번호
	 */
	public static final int AMOUNT_ON_HAND = 0;

	private static SaveFailDBTran instance = new SaveFailDBTran();

    static Log log = LogFactory.getLog(SaveFailDBTran.class);
	private Connector ctor;

	private ConnectionManager cm;

	private String protocol;

	/**
	 * 시재금액 DB장애 처리를 위한 type string
	 */
	public static final String STR_AMOUNT_ON_HAND = "시재";

	public static final String fileName = "failTran.txt";

	/**
	 * Field initializers run before the constructor body, so the null check below sees this value;
	 * if it is null, repository stays null.
	 */
	private Configuration config = ServiceManager.getConfiguration();

	private String repository;
	/**
	 * 인스턴스를 획득한다.
	 * @return 인스턴스
	 */
	public static SaveFailDBTran getInstance() {
		return instance;
	}

	/**
	 * Constructor입니다.
	 */
	private SaveFailDBTran() {

		if (config != null) {
			repository = config.getString("repository.file");
		}
	}

	/**
	 * type번호에 해당하는 문자열을 획득한다.
	 * @param type type번호
	 * @return 문자열
	 */
	public static String getTranType(int type) {

		// Only type 0 has a label; any other number yields null.
		switch (type) {
		case AMOUNT_ON_HAND :
			return STR_AMOUNT_ON_HAND;
		}

		return null;
	}

	/**
	 * DB장애시처리를 위한 sql을 file에 save한다.
	 * 
	 * @param lmpNo  사원번호 없을경우 null
	 * @param type  writer한 프로그램의 분류번호
	 * @param query   실행하지 못한 sql
	 * @param content  querry가 실행되지 못한 이유
	 */
	public void saveTran(String lmpNo, int type, String query, String content) {

		FileOutputStream out = null;
		// A record looks like lmpNo｜type｜query｜content, e.g. saveTran(null, 0, "UPDATE t SET a=1",
		// "down") writes " ｜0｜UPDATE t SET a=1｜down" plus a newline.
		String data = new String();

		if (lmpNo != null) {
			data = data + lmpNo + "｜";
		} else {
			// A blank placeholder keeps a token in the first position, because StringTokenizer
			// skips empty tokens and the replay reads the SQL by position.
			data = data + " ｜";
		}

		data = data + type + "｜";

		if (query != null) {
			data = data + query + "｜";
		}

		if (content != null) {
			data = data + content;
		}
		data = data + "\n";

		try { 
			// 저장 디렉토리를 구한다.
			File logDir = new File(repository);
			// 해당 디렉토리가 존재하는지 확인한다.
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			
			File logFile = new File(logDir, fileName);
        	
			// Append mode keeps records written by earlier calls.
			out = new FileOutputStream(logFile.getAbsolutePath(), true);
		
			out.write(data.getBytes());
			out.close();

		} catch (FileNotFoundException e) {

			if (log.isWarnEnabled()) {
				log.warn("FileNotFoundException : " + e);
			}

		} catch (IOException ie) {

			if (log.isWarnEnabled()) {
				log.warn("IOException : " + ie);
			}
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignore) { }
			}
		}		
	}	

	/**
	 * file에 있는 query를 실행한다.
	 */
	public boolean executeFailTran() {
		
		
		String host = config.getString("service.amount.amountdb");

		Connection con = null;
		Statement stmt = null;
	    FileOutputStream out = null;
	    FileReader fr = null;
		BufferedReader br = null;
		int result = 0;
		File f = null;
		String line = null;
		String again = "";
		int mark = 0; // 처리 중인 줄 이전까지의 again 길이

		try{
	    try {
	    	con = getConnectionManager(host);
	    }
		catch(Exception ex){
			log.error(ex.toString());
			return false;
	    }
	    f = new File(repository , fileName);
		fr = new FileReader(f);
	    log.debug("시재 File=[" + f + "]");

		br = new BufferedReader(fr);
		StringTokenizer st = null;
		String temp[] = null;

		
			while (true) {
				line = br.readLine();

				if (line == null) {
					// At end of file, overwrite it with only the lines that failed, so committed
					// lines are dropped.
					out = new FileOutputStream(f);
					out.write(again.getBytes());
					break;
				}
	
				if (line.equals(""))
					continue;
	
				st = new StringTokenizer(line, "｜");
				temp = new String[st.countTokens()];
	
				for (int i = 0; i < temp.length; i++) {
					temp[i] = st.nextToken();
				}
	
				// Remembers the length of again before this line, so the finally block can tell
				// whether this line was already queued for retry.
				mark = again.length();
				stmt = con.createStatement();
				// Index 2 is the SQL field after employee number and type.
				log.debug("시재 실행 sql =[" + temp[2] + "]");
				try {
					result = stmt.executeUpdate(temp[2]);
					log.debug("시재 실행 결과 =" + result);
					// An update that touches no rows is treated as a failure and kept for the next
					// run.
					if (result <= 0) {
						again += line + "\n";
						con.rollback();
					}
					else
						con.commit();
	
				} catch (SQLException sq) {
					log.error("시재 실행 에러 " + sq);
					again += line + "\n";
					con.rollback();
				}
			}
		} catch (FileNotFoundException fe) {
			log.error("DB장애로 처리되지 못한 시재거래 처리시 에러 " + fe);
		} catch (IOException ie) {
			log.error("DB장애로 처리되지 못한 시재거래 처리시 에러 " + ie);
		} catch (SQLException se) {
			log.error("DB장애로 처리되지 못한 시재거래 처리시 에러 " + se);
		} finally {
			try {
				// 중간에 중단된 경우: 처리하지 못한 줄과 나머지 줄만 다시 쓴다(commit된 줄은 뺀다).
				if (line != null) {
					// If the interrupted line was not already queued, it is added so it is not
					// lost, and the unread lines follow it.
					if (again.length() == mark) {
						again += line + "\n";
					}
					while ((line = br.readLine()) != null) {
						again += line + "\n";
					}
					out = new FileOutputStream(f);
					out.write(again.getBytes());
				}
			} catch (IOException ie) {}
			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (SQLException sqle) {}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ie) {}
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException ie) {}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException me) {}
			// Releases the connector under the protocol name that getConnectionManager stored.
			if (cm != null && ctor != null) {
				cm.release(protocol, ctor);
			}
		}
		
		// result holds the update count of the last statement executed; e.g. an empty file leaves
		// it 0 and returns false.
		if (result > 0) {
			return true;
		} 
        else {
			return false;
		}
	}

	private Connection getConnectionManager(String host) throws Exception {

		ctor = null;
		cm = ConnectionManager.getInstance();
		// The protocol is built from the configured host, e.g. host "amt" gives "efsql.amt".
		protocol = "efsql." + host;

		try {
			ctor = cm.getConnection(protocol);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Connection con = (Connection) ctor.getObject();
		return con;
	}

}
