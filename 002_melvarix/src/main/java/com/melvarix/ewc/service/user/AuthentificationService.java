package com.melvarix.ewc.service.user;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.ewc.util.StringUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthentificationService implements Service
{

	private ServiceRequest req; // 요청서비스 데이터
	private ServiceResponse res; //응답객체

	private User user; //로그인된 사용자 정보
	private UsersSession session; //사용자세션

	public final static String LOG_IN  = "login"; //로그인
	public final static String LOG_OUT = "logout"; //로그아웃

	private ServiceResource resource;

	/**
	 * 클래스 Log 정의
	 */
	static Log log = LogFactory.getLog(AuthentificationService.class);

	public AuthentificationService()
	{
		log.debug("AuthentificationService() --- 시작");
		res = new ServiceResponse();
		session = UsersSession.getInstance();
		resource = ServiceManager.getServiceResource();
		log.debug("AuthentificationService() --- 종료");
	}

	public void setRequest(ServiceRequest req)
	{
		this.req = req;
	}

	public ServiceResponse getResponse()
	{
		return res;
	}

	public void execute()
	{
		if (LOG_IN.equals(req.getServiceType())) //1.로그인일 경우
			login();
		else if(LOG_OUT.equals(req.getServiceType())) //2.로그아웃일 경우
			logout();
	}

	/*
   * 사용자 로그인처리.
   * 클라이언트로부터 넘어온 사용자번호로 디비에서 사용자정보를 조회하여
   * 찾으면 정보를 넘겨주고 찾지 못하면 로그인할수없다는 자료를 넘긴다.
   * */
	private void login()
	{
		log.debug("Login() --- 시작");

		ServiceDataList list = req.getServiceDataList(); //리퀘스트의 정보(헤더와 데이터(user))를 로드 
		ServiceData header = list.get("header"); //헤더 정보 로드
		ServiceData userHeader = list.get("user"); //유저(사용자)의 정보 로드(유저no, 패스워드, 터미널ip)

		String userNo = userHeader.get("userNo"); //****** 사용자no 정보를 로드
		String password = userHeader.get("password"); //****** 패스워드 정보를 로드
		String termIP = userHeader.get("termIP"); //****** 터미널ip정보를 로드


		log.debug("userNo = [" + userNo + "]"); //로그출력
		if (password != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < password.length(); i++) sb.append("*");
			log.debug("password = [" + sb.toString() + "]");
		}
		else
			log.debug("password = [" + password + "]");
		// termIP가 없으면 실패 응답을 설정하고 계속 진행한다.
		if ( termIP == null ) {
			log.error("termIP is Null");
			
			this.loginFail(40004, resource.getServiceMessage(40014));
		}

		JdbcUserRepository jdbcUR = new JdbcUserRepository(); //디비에서 자료를 읽고 쓰는 객체
		try
		{
			jdbcUR.setIP(termIP); //***** termIP 정보를 설정.
			jdbcUR.setPassword(password); //***** 비밀번호가 맞을 때만 로그인 정보를 update한다.
			user = jdbcUR.getUser(userNo); //***** userNo 정보를 이용 

			//null check
			if (user == null )
			{
				log.error("user is Null");
				this.loginFail(40004, resource.getServiceMessage(40004));
				return;
			}
			if (user.getName().equals(User.ERROR_DB_CONNECTION))
			{
				this.loginFail(40204, resource.getServiceMessage(40204));
				return;
			}
			if (user.getName().equals(User.ERROR_NOT_LOGIN_USER_LOGOUT))
			{
				this.loginFail(40006, resource.getServiceMessage(40006));
				return;
			}
			if (!user.getPassword().equals(password))
			{
				this.loginFail(40005, resource.getServiceMessage(40005));
				return;
			}
		}
		catch (IllegalArgumentException ex)
		{
			log.error(ex);
			this.loginFail(40004, resource.getServiceMessage(40004));
			return;
		}

		jdbcUR.close();


		// 받아온 termIP를 사용자 정보객체에 등록한다.
		user.setIp(termIP);

		session.addUser(user); //세션에 사용자객체를 등록한다.(정보를 담는다 )
		log.debug("session에 user등록완료.");

		this.loginSuccess(); // 성공 응답 생성

		log.debug("Login() --- 종료");
	}

	/**
	 * 로그인 실패 응답 생성
	 */
	private void loginFail(int flag, String message)
	{
		ServiceDataList list = new ServiceDataList();

		ServiceData data = new ServiceData("header", 1);
		data.add("serviceType", LOG_IN);
		data.add("flag", new Integer(flag).toString()); // 에러코드(숫자형태 넣음)
		data.add("message", message);
		list.add(data);
		res.setServiceDataList(list);
	}

	/**
	 * Success시 응답 서비스 데이타 생성
	 *
	 * 헤더, 사용자정보, 상위정보로 List를 생성한후
	 * ServiceResponse에 세팅한다.
	 * */
	private void loginSuccess()
	{
		ServiceDataList list = new ServiceDataList(); //응답객체를 만들고

		ServiceData header = this.getHeader(LOG_IN, true); // 헤더를 만드는 코드.
		ServiceData user = this.getLoginUser(); //서비스데이터 메소드이용 - 사용자정보
		ServiceData superior = this.getLoginSuperior(); //서비스데이터 메소드이용 - 상위정보

		list.add(header);
		list.add(user);
		if ( superior != null ) {
			list.add(superior);
		}

		res.setServiceDataList(list); //응답객체에 리스트 등록
	}


	private void logout()
	{
		log.debug("Logout() --- 시작");
		ServiceDataList list = req.getServiceDataList();
		ServiceData data = list.get("user");

		String sessionKey = data.get("sessionKey");
		String userNo = data.get("userNo");

		log.debug("userNo ==== >>>>> " + userNo);
		try
		{
			//세션에서 유저 제거
			boolean bResult = session.removeUser(sessionKey);

			if (!bResult)
			{
				this.logoutFail();
				return;
			}
		}
		catch (Exception ex)
		{
			if (log.isWarnEnabled())
				log.warn("Logout 실패 : " + ex);
			this.logoutFail();
			return;
		}

		log.debug("session info == >> " + session.toString());
		log.debug("Logout기록 남기기 --- 시작");

		// 로그아웃기록 남기기.
		JdbcUserRepository jdbcUR = new JdbcUserRepository();
		jdbcUR.logoutUser(userNo);

		log.debug("Logout기록 남기기 --- 종료");

		this.logoutSuccess();

		log.debug("Logout() --- 종료");
	}

	private void logoutFail()
	{
		ServiceDataList list = new ServiceDataList();
		ServiceData header = this.getHeader(LOG_OUT, false);
		list.add(header);
		res.setServiceDataList(list);
	}

	private void logoutSuccess()
	{
		ServiceDataList list = new ServiceDataList();
		ServiceData header = this.getHeader(LOG_OUT, true);
		list.add(header);
		res.setServiceDataList(list);
	}

	private ServiceData getHeader(String serviceType, boolean isSuccess)
	{
		ServiceData header = new ServiceData("header", 1);

		header.add("serviceType", serviceType); //로그인, 로그아웃도 동일한 필드를 res에 리턴한다.

		String flag;
		String message;
		if(isSuccess){
			flag = new Integer(20000).toString(); //flag필드는 숫자 문자열로 보낸다.
			message = "OK"; //성공 메시지는 OK
		}else{
			flag = new Integer(40002).toString();
			message = resource.getServiceMessage(40002);
		}

		header.add("flag", flag);
		header.add("message", message);

		return header;
	}

	private ServiceData getLoginUser()
	{
		ServiceData data = new ServiceData("user"); //유저객체 생성
		data.setTargetType("user"); //외부에 전달할시 타입은 유저로 셋팅함

		//사용자정보 리턴하는 필드
		data.add("userNo", user.getNo()); //유저no
		data.add("userName", user.getName()); //유저명
		data.add("groupNo", user.getGroupNo());//그룹no
		data.add("groupName", user.getGroupName()); //그룹명
		data.add("branchNo", user.getBranchNo());
		data.add("branchName", user.getBranchName());
		data.add("user_gbn", user.getUserGbn());
		//세션키 전달
		data.add("sessionKey", user.getSessionKey());

		return data;
	}

	/**
	 * 사용자의 상위 정보를 넘겨줌. 상위 번호와 이름이 모두 없으면 null.
	 * @return
	 */
	private ServiceData getLoginSuperior () {

		ServiceData data = new ServiceData("superior");
		data.setDataType( 2 );
		data.setTargetType("user");

		if ( StringUtilities.isEmpty(user.getSuperiorNo())
				&& StringUtilities.isEmpty(user.getSuperiorName())) {
			return null;
		}
		data.add("superiorNo", user.getSuperiorNo());
		data.add("superiorName", user.getSuperiorName());


		return data;
	}

	private ServiceData getLoginHistoryHeader(String lmp){

		ServiceData header = new ServiceData("header",1);
		header.set("serviceType", "wasf");
		header.set("lmp",lmp); // 인자값으로 lmp를 설정함.

		return header;
	}

	private ServiceRequest getLoginHistory(String lmp ,String userNo ,String userIp)
	{

		ServiceRequest hisReq = new ServiceRequest();

		ServiceDataList list = new ServiceDataList();

		ServiceData header = this.getLoginHistoryHeader(lmp);
		ServiceData data = new ServiceData("user");
		data.add("ip",userIp);
		data.add("dt",DateUtilities.todayTime());
		data.add("userNo",userNo);

		list.add(header);
		list.add(data);

		hisReq.setServiceDataList(list);

		return hisReq;
	}

	private ServiceRequest getLogoutHistory(String userNo)
	{

		ServiceRequest hisReq = new ServiceRequest();

		ServiceDataList list = new ServiceDataList();

		ServiceData header = this.getLoginHistoryHeader("logout.lmp");
		ServiceData data = new ServiceData("user");
		data.add("dt",DateUtilities.todayTime());
		data.add("userNo",userNo);

		list.add(header);
		list.add(data);

		hisReq.setServiceDataList(list);

		return hisReq;
	}

}
