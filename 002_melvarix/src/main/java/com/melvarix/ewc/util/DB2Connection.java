package com.melvarix.ewc.util;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DB2Connection {

	private Connection con;
	private Statement stmt;
	private ResultSet rs;
	
	private String url = "jdbc:db2:WAS40";
	private String user = "db2was";
	private String password = "<password>";
	static Log log = LogFactory.getLog(DB2Connection.class);

	/**
	 * DB2Connection Java Bean 생성자
	 */
	public DB2Connection() throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {

		try	{
			Configuration config = ServiceManager.getConfiguration();
			if (config != null) {
				url = config.getString("db2.url");
				user = config.getString("db2.user");
				password = config.getString("db2.password");
			}
			
			log.debug("url=" + url);
			log.debug("user=" + user);
			log.debug("password=****");
			// Driver Loading			
			Class.forName ("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
			log.debug("DB2Connection new Instance()");
			con = DriverManager.getConnection(url, user, password);
			
			log.debug("Get DB2 Connection ====" + con);
			
			stmt = con.createStatement();
			
			log.debug("Create Statement ==="+stmt);

		}
		catch (ClassNotFoundException ex)
		{	
			log.debug("ex1="+ex);
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			log.debug("ex2="+ex);
			throw ex;
		}
		catch (InstantiationException ex)
		{
			log.debug("ex3="+ex);
			throw ex;
		}
		catch (SQLException ex)
		{		
			log.debug("ex4="+ex);
			throw ex;
		}
	}

	/**
	 * JDBC 관련 메소드 소개
	 * executeQuery()
	 * - SELECT 구문 실행시 사용
	 * - Query를 실행하여 ResultSet 객체를 리턴
	 * executeUpdate()
	 * - INSERT, DELETE, UPDATE 등과 같은 데이터 조작언어
	 * 혹은 테이블 생성, ALTER TABLE, DROP TABLE과 같은 데이터 정의 구문을 실행할 때 사용
	 * SQL구문에 의해 영향을 받은 행의 수를 정수형으로 리턴
	 * - 리턴 예를 들어 5명의 학생 레코드가 삭제되었으면 5를 리턴하고,
	 * 모의 고사의 모든 성적을 트리플 스코어로 업데이트했다면 이 구문에 의해 업데이트된 레코드의 수를 리턴함.
	 */
	public ResultSet getDB2Result(String sql) throws SQLException {
		try	{
			rs = stmt.executeQuery(sql);
		}catch (SQLException sqle){
            throw sqle;
        }
        
        return rs;
	}

	public int getDB2Update(String sql) throws SQLException {
		try	{
			return stmt.executeUpdate(sql);
		}catch (SQLException sqle){
			throw sqle;
        }
	}
	
	/**
	 * 자원의 반납
	 */
	public void close() throws SQLException {
		if (rs != null) {
			rs.close(); 
		}
		stmt.close();
		con.close();
	}

	/**
	 * 테스트용 main()
	 */
	public static void main(String[] args) {
		try {
			DB2Connection con = new DB2Connection();
			
			String sql = "";
			con.getDB2Result(sql);

		} catch (ClassNotFoundException e) {
		} catch (SQLException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
