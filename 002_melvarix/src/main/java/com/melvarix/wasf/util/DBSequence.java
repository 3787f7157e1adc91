/*
 * Hands out rising long request numbers from one shared instance, preferring a database sequence
 * named req_seq and falling back to an in-memory counter. Creating the instance drops and
 * recreates that sequence starting at 1, and getNextVal reads from it while isDBConValid holds.
 * When a database read fails, the connection is closed and counting continues in memory from the
 * last value. A RecoverDBSeq thread then polls until startDBSeq with FAIL_OVER_START can recreate
 * the sequence just past that value. cur_seq carries the last value across both sources, so
 * numbering keeps rising over each switch.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBSequence {
	/**
	 * Built when the class loads, so the first use already contacts the database and recreates the
	 * sequence.
	 */
	private static DBSequence instance = new DBSequence();
	
	public static final int DB_SEQ = 0x1;
	public static final int MEMORY_SEQ = 0x2;

	private Connection con;
	public Connector ctor;
	public static final int DAY_START = 1;
	public static final int FAIL_OVER_START = 2;
	private boolean isDBConValid = false;
	private boolean isServiceAvailable = false;
	ConnectionManager cm = ConnectionManager.getInstance();

	static Log log = LogFactory.getLog(com.melvarix.wasf.util.DBSequence.class);
	
	String protocol = Config.getProperty("seq.protocol");
	String host = Config.getProperty("seq.host");
	private int current_type = DB_SEQ;
	/**
	 * Last value handed out by either source; memory counting adds to it and a fail-over restart
	 * begins one past it.
	 */
	private long cur_seq;
	private  long max_seq;
	private long multi_server_cnt;
	
	

	public static DBSequence getInstance() {
		return instance;
	}

	private DBSequence() {
		init();
	}

	private void init() {
		startDBSeq(DAY_START); 
	}

	
	/**
	 * Replaces con with a new connection and returns false instead of throwing on any failure;
	 * autocommit is off, so the drop and create below are committed explicitly.
	 */
	public boolean getConnection()    {
		
		try {
			// the database of seq.host, with the JDBC pool keys pool.<seq.host>.* of protocol.properties
			String pool = "pool." + host + ".";
			Class.forName(Const.getProtocolConfig().getProperty(pool + "jdbcdriver")).newInstance();
			con = DriverManager.getConnection(Const.getProtocolConfig().getProperty(pool + "jdbcurl"),
					Const.getProtocolConfig().getProperty(pool + "user"), Const.getProtocolConfig().getProperty(pool + "passwd"));
			con.setAutoCommit(false);
		} catch (Exception eee) {
			System.out.println("Connector get Fail");
			return false;
		}
		System.out.println("Connector get Success");
		return true;
    }
	
	
	
	
	public synchronized boolean startDBSeq(int type) {
		// A day start hides the service until the new sequence exists, so getNextVal returns -1
		// meanwhile; if no connection can be made it stays hidden and no memory fallback starts.
		if (type == DBSequence.DAY_START) isServiceAvailable = false;
		ResultSet rs = null;
		long seq = 0;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String query_drop = "drop sequence req_seq restrict";
		String query_new = "create sequence req_seq  START WITH 1  INCREMENT BY 1";
		String query_renew = "create sequence req_seq  START WITH ?  INCREMENT BY 1";
		try {
			if (!getConnection()) {
				isDBConValid = false;
				return false;
			}
			else {
				stmt = con.createStatement();
				// A failed drop, as when the sequence does not exist yet, is only logged and
				// rolled back, so creation still runs.
				try {
					 stmt.executeUpdate(query_drop);
					 System.out.println("success"+query_drop);
				}
				catch (Exception e) {
					System.out.println("fail"+query_drop);
					try{
						if (con != null) con.rollback();
					} catch (Exception e2) {}
				}
				con.commit();

				switch (type) {
					case DBSequence.DAY_START:
						System.out.println("create start NEW "+query_new);  
						stmt.close();
						stmt = con.createStatement();
						stmt.executeUpdate(query_new);
						System.out.println("success" +query_new);
						break;
						
					case DBSequence.FAIL_OVER_START:
						// continue after the last value handed out from memory
						System.out.println("create start RESTART "+query_renew);
						if (stmt != null) stmt.close();
						stmt = con.createStatement();
						// For example, if memory last handed out 57, the sequence is recreated to
						// start at 58.
						max_seq = cur_seq +1;
						query_renew = "create sequence req_seq  START WITH "+max_seq+"  INCREMENT BY 1";
						stmt.executeUpdate(query_renew);
						break;
				}
				con.commit();
				System.out.println("success create sequence");
				 
				
			}
			current_type = DB_SEQ;
			isDBConValid = true;
			isServiceAvailable = true;
			return isDBConValid;

		} catch (Exception eee) {
			// A failed create leaves isDBConValid false, so getNextVal reads from memory either
			// way; only a day start needs startMemorySeq to begin memory counting and recovery.
			System.out.println("Failed "+ eee.toString());
			isDBConValid = false;
			isServiceAvailable = false;
			// on a fail-over start the recovery thread already running keeps retrying
			if (type != DBSequence.FAIL_OVER_START) startMemorySeq();
			else isServiceAvailable = true;
			return isDBConValid;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	// switches to the in-memory sequence and starts polling for the database to come back
	private void startMemorySeq() {
		isServiceAvailable = false;
		// A step of 1 continues the count directly after the last database value.
		multi_server_cnt =1;
		current_type = MEMORY_SEQ;
		isServiceAvailable = true;
		new Thread(new RecoverDBSeq()).start();
	}
	
	
	
	/**
	 * Returns -1 while the service is marked unavailable, otherwise picks the source by
	 * isDBConValid and rethrows any exception unchanged.
	 */
	public synchronized long getNextVal() throws Exception {
		
		if (!isServiceAvailable) return -1;
		try {
			if (isDBConValid) {
				System.out.println("DB");
				return getNextValFromDB();
			} else {
				System.out.println("Memory");
				return getNextValFromMemory();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private  synchronized long getNextValFromMemory() {
		if (!isServiceAvailable) return -1;
		cur_seq +=multi_server_cnt;
		return cur_seq;
	}

	/**
	 * On any query failure this closes the connection, switches to memory and returns the next
	 * memory value, so a failed read yields a number rather than an exception.
	 */
	private  synchronized long getNextValFromDB() throws Exception {
		ResultSet rs = null;
		long seq = 0;
		String query = "VALUES NEXT VALUE FOR req_seq ";
		System.out.println("start getNextValFromDB---------");
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			rs.next();
			seq = rs.getLong(1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				disconnect();
			} catch (Exception e2) {
				e.printStackTrace();
				System.out.println("getNextVal disconnect Exception");
			}
			isDBConValid = false;
			isServiceAvailable = false;
			startMemorySeq();
			seq = getNextValFromMemory();
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		// Recording the value keeps memory counting and any later fail-over start past every
		// number already given out.
		cur_seq = seq;
		return seq;
	}

	public void disconnect() {

		try {
			if (con != null)
				con.close();
		} catch (Exception eee) {
		        eee.printStackTrace();
			System.out.println(" disconnect Exception");
			ctor = null;
			cm = null;
		}

	}
	
	/**
	 * Manual check that draws 1000 values one second apart, printing each and the elapsed time,
	 * then closes the connection.
	 */
	public static void main(String args[]) {
		long seq = -1;
		DBSequence seqUtil = DBSequence.getInstance();
		try {
			long before = System.currentTimeMillis();
			System.out.println("before= " + before);
			for (int i = 0; i < 1000; i++) {
				seq = seqUtil.getNextVal();
				try {Thread.sleep(1000);}catch(Exception e) {}
				System.out.println("Success= " + seq);
			}
			long next = System.currentTimeMillis();
			System.out.println("time= " + (next - before));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("main Exception ");
		} finally {
			try {
				seqUtil.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("finally disconnect");
			}
		}
	}
	
	
	// retries the database until the sequence can be recreated there
	class RecoverDBSeq implements Runnable {
		DBSequence seqUtil = DBSequence.this;
		
		public RecoverDBSeq() {	}

		public void run() {
			// Polls every 100 ms; the test connection is closed again because startDBSeq opens its
			// own, and the loop ends once that call sets isDBConValid.
			while (!seqUtil.isDBConValid()) {
				try {
					Thread.sleep(100);
					} catch (Exception e) {}
				if (seqUtil.getConnection()) {
					seqUtil.disconnect();
					seqUtil.startDBSeq(FAIL_OVER_START);
				}
			}
		}
	}

	public boolean isServiceAvailable() {
		return isServiceAvailable;
	}

	public void setServiceAvailable(boolean b) {
		isServiceAvailable = b;
	}

	public boolean isDBConValid() {
		return isDBConValid;
	}

	public void setDBConValid(boolean b) {
		isDBConValid = b;
	}

}
