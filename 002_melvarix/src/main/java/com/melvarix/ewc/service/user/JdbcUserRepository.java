/*
 * Handles user login and logout against a SQL user table reached through a pooled connector.
 * Callers set the terminal IP and password with setIP and setPassword before getUser, which reads
 * the login state, profile and branch superiors and, if the stored password matches, marks the
 * user logged in from that IP. Every database method gets its connection through
 * getConnectionManager, which overwrites the cm, ctor, protocol, encode and decode fields, and
 * prepares statements through prepare, which keeps only the latest statement in stmt. Because
 * these are instance fields, calls on one instance share them, and each finally block closes them
 * and releases the connector.
 */
package com.melvarix.ewc.service.user;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.plug.Plugger;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdbcUserRepository 
		implements UsersRepository {

	private ServiceRequest req;
	private ServiceResponse res;
	static Log log = LogFactory.getLog( JdbcUserRepository.class );
	
	private ResultSet rs;
	/**
	 * Written to LOGIN_IP by getUser when setIP has not been called.
	 */
	private String termIP = "000000000000";	
	/**
	 * Compared with the stored USER_PWD in getUser; while it is still null the comparison fails,
	 * so no login update happens.
	 */
	private String termPassword;

	private ConnectionManager cm = null;
	private Connector ctor = null;
	private String protocol;
	private int encode;
	/**
	 * Refreshed from the connector on every connection; any value above -1 makes getUser pass
	 * names through Plugger.doEncode.
	 */
	private int decode;
	private ServiceResource resource;

	// amount-services
	private String host;

	private Configuration config;

	public JdbcUserRepository() {
		resource = ServiceManager.getServiceResource();
		config = ServiceManager.getConfiguration();
		// The configured name becomes the protocol "efsql." + host in getConnectionManager.
		host = config.getString("service.amount.amountdb");
	}

	public void close() {	}

	/**
	 * Holds only the most recently prepared statement, so each method's finally block closes just
	 * the last one.
	 */
	private Statement stmt = null;	
	public void setIP(String termIP) {
		this.termIP = termIP;
	}
	public void setPassword(String termPassword) {
		this.termPassword = termPassword;
	}
	
	/**
	 * Commits when at least one row changed and rolls back otherwise; exceptions are only logged,
	 * so the caller gets no signal of failure.
	 */
	public void setUserIP(String userNo,String termIP) {

		int iret = 0;
		Connection con = null;
		try { 
			
			log.debug("IP 정보 update ");		
			String sql = "update user_info set LOGIN_IP = ?";
			sql = sql + " where user_id = ? ";
			log.debug("sql = "+sql);	
			con = getConnectionManager(host);					
			// String.valueOf turns a null termIP into the text "null" instead of binding SQL NULL.
			iret = prepare(con, sql, String.valueOf(termIP), userNo).executeUpdate();
			if(iret > 0) {
				log.debug("update 성공 건수 = "+iret);
			}
			if(iret <= 0) {
				con.rollback();
			}
			else {
				con.commit();
			}
		}				
		catch(SQLException sqle) {
			if (log.isWarnEnabled()) {
				log.warn("SQLException : " + sqle);
			}
		}
		catch(Exception ex) {
			log.debug("sqlexe error11 = "+ex.toString());
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				// Cleared so that a later prepare call does not close this statement again.
				rs = null;
				stmt = null;
			} catch (SQLException ex1) {
			}
			if (cm != null) {
				cm.release(protocol, ctor);
			}
		}
		
	}	
	/**
	 * Returns an error-coded User on an already-logged-in state or any exception, null when no row
	 * matches, and otherwise a filled User; the password only decides whether the login flag and
	 * IP are written.
	 */
	public User getUser(String userNo) {
		
		String password = "";
		String user_name = "";
		String group_no = "";		
		String group_name = "";
		String branch_no = "";
		String branch_name = "";
		String superior_id = "";
		String superior_name = "";
		String user_gbn = "";
		
		Connection con = null;
		
		try { 
			String sql = "select LOGIN_FG, LOGIN_IP from user_info where user_id=?";
			log.debug("sql = "+sql);		
			con = getConnectionManager(host);					
			rs = prepare(con, sql, userNo).executeQuery();
			if (rs.next()) {
				// 이미 접속한 사용자가 있는지 체크
				String loginIP = rs.getString("LOGIN_IP");
				// Refusal needs both conditions: LOGIN_IP null and LOGIN_FG "y" or "Y"; a row with
				// LOGIN_FG "Y" and any recorded IP passes through.
				if(loginIP == null) {
					String login_fg = rs.getString("LOGIN_FG");
					if(login_fg == null) {
						login_fg = "";
					}
					if("Y".equals(login_fg.toUpperCase())) {
						log.debug("이미 로그인 한 사용자!!");					
						return new User(User.ERROR_NOT_LOGIN_USER_LOGOUT,User.ERROR_NOT_LOGIN_USER_LOGOUT);
					}					
				}				
			}
			
			sql = "SELECT USER_PWD, USER_NAME_KOR, USER_NAME_ENG,";
			sql = sql + " BRANCH_CODE, DEPT_CODE,";
			sql = sql + " (select CODE_NAME_KOR from tbcm_code where code_gubun='01000' and code = a.branch_code) BRANCH_NAME,";
			sql = sql + " (select CODE_NAME_KOR from tbcm_code where code_gubun='34000' and code = a.DEPT_CODE) DEPT_NAME,";
			sql = sql + " CHANNEL_ID, USER_GBN FROM user_info A WHERE user_id =?";
			log.debug("sql = "+sql);
			log.debug("사용자 정보 가져오는 sql = ["+sql+"]");						
			// prepare closes the first statement before this one runs, which also closes the
			// earlier result set.
			rs = prepare(con, sql, userNo).executeQuery();
			int count = 0;
			// With several matching rows the last row's values win, and count records how many
			// there were.
			while(rs.next()) {				
				password = rs.getString("USER_PWD");
				user_name = rs.getString("USER_NAME_KOR");
				group_no = rs.getString("DEPT_CODE");				
				branch_no = rs.getString("BRANCH_CODE");
				group_name = rs.getString("DEPT_NAME");				
				branch_name = rs.getString("BRANCH_NAME");
				user_gbn = rs.getString("USER_GBN");								
				// Only the display names are converted; the codes and password are left as read.
				if( decode > -1 ) {
					user_name    = Plugger.doEncode(user_name, decode);
					group_name = Plugger.doEncode(group_name, decode);
					branch_name = Plugger.doEncode(branch_name, decode);					
				}									
				count++;
			}
			log.debug("그룹 또는 지점에 대한 정보 수 = ["+count+"]");
			if (count == 0) return null; // 없는 사용자: AuthentificationService가 40004로 답한다
			
			// 해당사용자 그룹에 대한 상급자를 가져온다
			sql = "select user_id, USER_NAME_KOR from user_info where USER_GBN = '1' and LOGIN_FG = 'Y' and branch_code = ";
			sql += "(select branch_code from user_info where user_id = ?) ";
			log.debug("sql = "+sql);			
			rs = prepare(con, sql, userNo).executeQuery();			
			// Collects every logged-in user with USER_GBN '1' in the same branch, which may
			// include the user itself; two matches "a" and "b" give superior_id "a｜b｜" with a
			// trailing separator.
			while(rs.next()) {
				if( decode > -1 ) {
					superior_id  += rs.getString("user_id") + "｜";					
					superior_name  += Plugger.doEncode(rs.getString("USER_NAME_KOR"), decode) + "｜";						
				}
				else {
					superior_id  += rs.getString("user_id") + "｜";					
					superior_name  += rs.getString("USER_NAME_KOR") + "｜";						
				}								
			}				
			
			log.debug("로그인 정보 update ");		
			// 비밀번호가 맞으면 사용자 로그인 정보를 update한다
			sql = "update user_info set LOGIN_FG = 'Y' , LOGIN_IP = ?";
			sql = sql + " where user_id = ? ";
			log.debug("sql = "+sql);			
			// A mismatch sets iret to 0 without running the update, so the rollback branch runs
			// and the method still returns the populated User.
			int iret = StringUtilities.getString(password).equals(termPassword) ? prepare(con, sql, String.valueOf(termIP), userNo).executeUpdate() : 0;
			if(iret > 0) {
				log.debug("update 성공 건수 = "+iret);
			}
			if(iret <= 0) {
				con.rollback();
			}
			else {
				con.commit();
			}
		}				
		catch(SQLException sqle) {
			if (log.isWarnEnabled()) {
				log.warn("SQLException : " + sqle);
			}
			// Every SQLException, not just connection failures, is reported as
			// ERROR_DB_CONNECTION.
			return new User(User.ERROR_DB_CONNECTION,User.ERROR_DB_CONNECTION);
		}
		catch(Exception ex) {
			log.debug("sqlexe error22 = "+ex.toString());			
			return new User(User.ERROR_DB_CONNECTION,User.ERROR_DB_CONNECTION);
		} 
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				rs = null;
				stmt = null;
			} catch (SQLException ex1) {
			}
			if (cm != null) {
				cm.release(protocol, ctor);
			}
		}		
		// Built only after the finally block has released the connector, from the values collected
		// above.
		User user = new User(userNo, user_name);		
		user.setPassword(StringUtilities.getString(password));
		user.setGroupName(StringUtilities.getString(group_name));
		user.setGroupNo(StringUtilities.getString(group_no));
		user.setSuperiorNo(StringUtilities.getString(superior_id));		
		user.setSuperiorName(StringUtilities.getString(superior_name));
		user.setBranchName(StringUtilities.getString(branch_name));
		user.setBranchNo(StringUtilities.getString(branch_no));		
		user.setSuperiorNo(StringUtilities.getString(superior_id));		
		user.setSuperiorName(StringUtilities.getString(superior_name));		
		user.setUesrGbn(StringUtilities.getString(user_gbn));					
		log.debug("User = [ "+user+" ]");
		return user;
	}
	
	private boolean checkResult(ServiceDataList  result){
		ServiceData header = result.get("header");
		// True only when the header's flag equals "20000".
		if(header.get("flag").equals(new Integer(20000).toString())){
			return true;
		}
		return false;
	}
	
	public boolean addUser(User user) {
		return true;
	}
	public void removeUser(User user) {}
	public Iterator getUsers(String filter) 
	{
		return null;
	}
	public Iterator getUsers() {	
		return null;
	}
	public boolean updateUser(User user){
		return true;
	}
	public int countUsers(){
		return 0;
	}
	public boolean contains(String no){
		return true;
	}

	/**
	 * Clears LOGIN_FG but leaves LOGIN_IP as it was; returns true only when a row changed and no
	 * exception occurred.
	 */
	public boolean logoutUser(String userNo){

		String sql = "update user_info set LOGIN_FG = 'N' where user_id = ? ";		
		int iret = 0;
		Connection con = null;			
		
		try { 
			log.debug("logout sql = "+sql);
			con = getConnectionManager(host);					
			iret = prepare(con, sql, userNo).executeUpdate();
			if(iret <= 0) {
				con.rollback();
			}
			else {
				con.commit();
			}			
		}
		catch(Exception ex) {
			log.debug("logoutUser Exception = "+ ex);
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				rs = null;
				stmt = null;
			} catch (SQLException ex1) {
			}
			if (cm != null) {
				cm.release(protocol, ctor);
			}
		}
		if(iret > 0) {
			return true;
		}
		else {
			return false;
		}					
	}

	// closes the previous statement and prepares the next one with its bound parameters
	private PreparedStatement prepare(Connection con, String sql, String... params) throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
		PreparedStatement pstmt = con.prepareStatement(sql);
		stmt = pstmt;
		// JDBC parameters are 1-based, so params[0] binds to the first "?".
		for (int i = 0; i < params.length; i++) {
			pstmt.setString(i + 1, params[i]);
		}
		return pstmt;
	}
	
	private Connection getConnectionManager(String host) throws Exception{
			
		// Cleared first so that a failed getConnection leaves no connector from an earlier call in
		// ctor.
		ctor = null;
		cm = ConnectionManager.getInstance();		
		protocol = "efsql."+host;
		try {				
			ctor = cm.getConnection(protocol);		
			decode = ctor.getDecode();
			encode = ctor.getEncode();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown after printing so the calling method's catch block handles the failure.
			throw ex;
		} 
		// The connector's underlying object is cast to a JDBC Connection; all statements of one
		// method call share it.
		Connection con = (Connection) ctor.getObject();
		return con;
	}	
	/**
	 * 에러데이터를 생성한다.
	 */
	private ServiceData getHeader(String flag, String message){
		// Builds a "header" record with the given flag and message fields.
		ServiceData header 	= new ServiceData("header", 1);
		header.add("flag", flag);
		header.add("message", message);	
		return header;
	}
}
