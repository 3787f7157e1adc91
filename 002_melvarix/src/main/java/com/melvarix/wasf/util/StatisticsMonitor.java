/*
 * A daemon thread that writes queued StatisticsEvent objects as rows of TRAN_LOG_DETAIL. log()
 * only enqueues. run() polls the queue and hands one event per pass to addStream, which looks up a
 * DataSource through JNDI, inserts a row and releases the connection. stopMonitor writes what is
 * left on the caller's thread and then clears runflag, which ends the loop.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.LogFactory;

/**
 * 큐에 쌓인 StatisticsEvent 를 DB(TRAN_LOG_DETAIL) 에 기록하는 데몬 쓰레드.
 *
 */
 public class StatisticsMonitor extends Thread {
	/**
	 * Volatile so the run loop sees the false that stopMonitor writes from another thread.
	 */
	private volatile boolean runflag = false;
	private final int DELAY_TIME = 2 ;
	static org.apache.commons.logging.Log log = 
	LogFactory.getLog(
		com.melvarix.wasf.util.StatisticsMonitor.class);
	
	private Connector ctor;
	private ConnectionManager cm;
	private String protocol;
	private String host ;
	private String cmPrefix;
	private static final Properties cmConfig = Const.getProtocolConfig();
	
	private StatisticsQueue logq = new StatisticsQueue();
	/**
	 * setDaemon must precede start(). As a daemon, this thread does not keep the JVM alive, so
	 * queued events are lost at exit unless stopMonitor runs.
	 */
	public StatisticsMonitor() {
		this.setDaemon(true);
		this.runflag = true;
		host    		= "sgpoc";		
	}
	public void addStream(StatisticsEvent se) {
		log.debug("***addStream Start****************************");

		WasfUtil wu = WasfUtil.getInstance();
		Connection con=null;
		try {
			con = getConnection();
		}catch (Exception ex) {
			log.debug("getConnection Error :" + ex.toString());
		}
		// getConnection already swallows lookup failures and returns null. The event is then
		// dropped, not requeued.
		if (con == null) {
			log.error("addStream skipped : no connection");
			return;
		}
		
		try {
			// There is no column list, so the fourteen placeholders must follow the table's column
			// order. Parameters 2 and 3 hold the write time, and the rest come from fixed input
			// and output slots of the event.
			String sql = "insert into TRAN_LOG_DETAIL values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			log.debug("-----------------------------------------------------------------------");
			log.debug(sql);
			log.debug("-----------------------------------------------------------------------");

			PreparedStatement stmt = con.prepareStatement(sql);
			stmt.setString(1, se.getInput(5));

			stmt.setString(2, String.valueOf(wu.getDate()));
			stmt.setString(3, String.valueOf(WasfUtil.getCurrentTime()));

			stmt.setString(4, se.getInput(0));
			stmt.setString(5, se.getInput(1));
			stmt.setString(6, se.getInput(2));
			stmt.setString(7, se.getInput(3));
			stmt.setString(8, se.getInput(4));
			stmt.setString(9, se.getInput(6));
			stmt.setString(10, se.getOutput(8));
			stmt.setString(11, se.getOutput(9));
			stmt.setString(12, se.getOutput(11));
			stmt.setString(13, se.getInput(10));
			stmt.setString(14, se.getOutput(20));

			int rslt = stmt.executeUpdate();
			stmt.close();
			stmt=null;
			log.debug("executeUpdate Result=" + rslt);

		}catch (SQLException ex) {

			log.error("executeQuery Error :" +  ex.toString());
		}finally{
			release(con);
		}
	}
	public final void log(StatisticsEvent e){
		log.debug("Statistics Log running............................. ");
		logq.enqueue(e);

	}
	public Connection getConnection() {
		log.debug("getConnection Start--------------------------");
		DataSource ds = null;
		Context ctx = null;
		String db_name = "db2SGPoc";
		Connection con = null;
		try {
			ctx = new InitialContext();
			ds = (DataSource) ctx.lookup(db_name);
			con = ds.getConnection();
		} catch (Exception ex) {
			log.error("JEUSJdbcPool Connection Pool Error :" + ex.toString());
		}
		log.debug("getConnection() --- END");

		return con;
	}
	
	public void release(Connection con){
		log.debug("release() --- START");
		try {
			try {
				// A SQLException from resetting auto-commit or closing is swallowed, so a failed
				// close goes unreported.
				con.setAutoCommit(true);
				con.close();
				con = null;
			} catch (SQLException se) {
				con = null;
			}
		} catch (Throwable e) {
			con = null;
			throw e;
		}
		log.debug("release() --- END");
	}

	public void run() {
		StatisticsEvent le = null ;
		while (runflag) {
			// Testing isEmpty first means the loop dequeues only when an event waits and rechecks
			// runflag on every pass. The 2 ms sleep keeps it from spinning.
			if ( !logq.isEmpty() ) {
				le  = (StatisticsEvent)logq.dequeue();
				addStream(le);
			}
			try {
				Thread.sleep(DELAY_TIME);
			} catch(InterruptedException e) {
				System.err.println("Catch Int in LogMonitor") ;
			}
		}
	}
	/**
	 * Drains the remaining events on the calling thread before clearing runflag. The interrupt()
	 * call targets that calling thread, not this monitor.
	 */
	public final synchronized void stopMonitor() {
		StatisticsEvent logmessage = null;
		while (!logq.isEmpty()){
			logmessage = (StatisticsEvent)logq.dequeue();
			addStream(logmessage) ;
		}
		System.out.println("************* STOP LogMonitor **************");
		runflag = false;
		Thread.currentThread().interrupt() ;
	}
	protected void finalize() {
		stopMonitor();
	}
}
