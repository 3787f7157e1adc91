/*
 * Wraps one JDBC connection and one shared Statement, opened in the constructor from the db2.url,
 * db2.user, db2.password and db2.driver settings of the service configuration. Queries and updates
 * run through that Statement, and the last ResultSet is kept in a field so close() can release it
 * with the statement and connection. Callers construct, run SQL, then call close(); getDB2Result
 * first closes the current statement and connection and opens new ones.
 */
package com.melvarix.ewc.service.approval;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdbcConnection {
	private Connection con;
	private Statement stmt;
	private ResultSet rs;
	private String url = null;
	private String user = null;
	private String password = null;
	private String driver = null;
	
	static Log log = LogFactory.getLog(JdbcConnection.class);
	/**
	 * If connecting fails, the SQLException is only logged and con and stmt stay null, so
	 * construction still returns normally.
	 */
	public JdbcConnection() throws ClassNotFoundException{
		log.debug("JdbcConnection Contructor--- 시작");
		try{
			Configuration conf = ServiceManager.getConfiguration();
			if(conf != null) {
				url = conf.getString("db2.url");
				user = conf.getString("db2.user");
				password = conf.getString("db2.password");
				driver = conf.getString("db2.driver");
			}
			log.debug("url = ["+url+"]");
			log.debug("user = ["+user+"]");
			log.debug("password = [****]");
			log.debug("driver = ["+driver+"]");
			Class.forName(driver);
			log.debug("driver 등록 완료");
			log.debug("JdbcConnection Contructor--- 종료");
			log.debug("여기 --- ");
			con = DriverManager.getConnection(url,user,password);
			log.debug("Connection 완료");
			stmt = con.createStatement();
			log.debug("Statement 생성 완료");
		}catch(SQLException sqle) {
			log.debug("sqle Exception = "+ sqle.toString());
		}
	}

	/**
	 * Running a new query on the shared stmt closes any ResultSet it returned before, so callers
	 * must finish reading one result before the next query or update.
	 */
	public ResultSet getJdbcResult(String sql) throws SQLException{
		try {
			log.debug("실행 sql 문 = "+ sql);
			rs = stmt.executeQuery(sql);
			log.debug("SQL문 실행 완료");
		}catch(SQLException e) {
			throw e;
		}
		return rs;
	}

	public int getJdbcUpdate(String sql) throws SQLException {
		try{
			int result = stmt.executeUpdate(sql);
			log.debug("SQL문 실행 완료 결과 = ["+result+"]");
			return result;
		}catch(SQLException e) {
			throw e;
		}
	}

	public ResultSet getDB2Result(String sql) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException{
		try{
			String url = "";
			String user = "DB_USER";
			String password = "DB_PASSWORD";
			Class.forName("COM.ibm.db2.jdbc.net.DB2Driver").newInstance();
			// Both fields are replaced below, so the earlier statement and connection are closed
			// first to release them.
			if(stmt != null) stmt.close();
			if(con != null) con.close();
			con =DriverManager.getConnection(this.url, user, password); // the db2.url setting
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
		}catch(ClassNotFoundException cf) {
			throw cf;
		}catch(IllegalAccessException ie) {
			throw ie;
		}catch(InstantiationException ie) {
			throw ie;
		}catch(SQLException se) {
			throw se;
		}
		return rs;
	}

	/**
	 * Call only after a connection was opened, since stmt and con are closed without null checks.
	 */
	public void close() throws SQLException {
		if(rs != null) rs.close();
		stmt.close();
		con.close();
		log.debug("DB Connection 종료");
	}
	
	/**
	 * Builds an instance and runs getDB2Result once, discarding any exception.
	 */
	public static void main(String[] args) {
		try {
			JdbcConnection con = new JdbcConnection();
			String sql = "";
			con.getDB2Result(sql);
		}catch(ClassNotFoundException e) {
		}catch(SQLException e) {
		}catch(InstantiationException e) {
		}catch(IllegalAccessException e) {
		}
	}
}
