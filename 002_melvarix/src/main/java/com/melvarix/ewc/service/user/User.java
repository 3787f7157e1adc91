/*
 * Plain holder for a logged-in user. Number and name are fixed at construction, while the
 * password, group, superior, branch, IP, session key and user type are filled in afterwards
 * through setters. Because only name carries the error markers, a caller must compare getName
 * against the ERROR_ constants before trusting the other fields.
 */
package com.melvarix.ewc.service.user;

/**
 * 로그인한 사용자 정보. (JdbcUserRepository가 만들고 UsersSession이 세션키로 보관한다)
 * 조회 오류는 사용자명에 ERROR_* 상수를 담아 알린다.
 */
public class User
{
	/** DB 접속/조회 오류 */
	public static final String ERROR_DB_CONNECTION = "ERROR_DB_CONNECTION";
	/** 로그아웃하지 않은 채 이미 로그인한 사용자 */
	public static final String ERROR_NOT_LOGIN_USER_LOGOUT = "ERROR_NOT_LOGIN_USER_LOGOUT";

	private String no;
	private String name;
	/**
	 * Kept with the user object but deliberately left out of toString.
	 */
	private String password;
	private String groupNo;
	private String groupName;
	private String superiorNo;
	private String superiorName;
	private String branchNo;
	private String branchName;
	private String ip;
	private String sessionKey;
	private String userGbn;

	public User(String no, String name)
	{
		this.no = no;
		this.name = name;
	}

	/**
	 * Number and name have no setters, so they stay fixed for the life of the object.
	 */
	public String getNo() { return no; }
	public String getName() { return name; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getGroupNo() { return groupNo; }
	public void setGroupNo(String groupNo) { this.groupNo = groupNo; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getSuperiorNo() { return superiorNo; }
	public void setSuperiorNo(String superiorNo) { this.superiorNo = superiorNo; }
	public String getSuperiorName() { return superiorName; }
	public void setSuperiorName(String superiorName) { this.superiorName = superiorName; }
	public String getBranchNo() { return branchNo; }
	public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
	public String getBranchName() { return branchName; }
	public void setBranchName(String branchName) { this.branchName = branchName; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getSessionKey() { return sessionKey; }
	public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
	public String getUserGbn() { return userGbn; }
	public void setUesrGbn(String userGbn) { this.userGbn = userGbn; }

	/** 로그용 (비밀번호 제외) */
	public String toString()
	{
		// Omits the password, the group, superior and branch names, and the session key. Fields
		// that were never set print as null.
		return "User[no=" + no + ", name=" + name + ", groupNo=" + groupNo + ", branchNo=" + branchNo
				+ ", superiorNo=" + superiorNo + ", ip=" + ip + ", userGbn=" + userGbn + "]";
	}
}
