/*
 * Accepts POST requests whose "xbini" form parameter carries a serialized request and decodes it
 * through the configured ServiceRequestReader. The request then passes a chain of gates in order:
 * live session, double transaction, authentication and permission. It is then dispatched to the
 * Service registered for its service type. A response whose header has redirect=TRUE triggers one
 * follow-up call to a second service, and the final ServiceResponse is serialized by the
 * ServiceResponseWriter. A failed gate instead writes a short text header block with a numeric
 * flag and message through doException. Header, cookie and session values gathered once per
 * request are the context for both reader and writer.
 */
package com.melvarix.ewc.service;

import com.melvarix.common.io.ByteBuffer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.log.ServiceLog;
import com.melvarix.ewc.service.security.SecurityService;
import com.melvarix.ewc.session.DoubleTransactionProtector;
import com.melvarix.ewc.session.EwcSession;
import com.melvarix.ewc.session.EwcSessionManager;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.hanacms.log.ActivityLog;
import com.melvarix.hanacms.log.TRLog;
import com.melvarix.hanacms.util.xBankAccess;
import com.melvarix.hanacms.util.xBankMessage;
import com.melvarix.wasf.util.WasfUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceController extends HttpServlet {
	private static final long serialVersionUID = 7247992786793872751L;
	/**
	 * Logger for this class; logTestProperties uses its own logger under a different category.
	 */
	Log log = LogFactory.getLog(ServiceController.class);
	/**
	 * Used in doPost only to split the comma-separated user list.
	 */
	public WasfUtil wu = WasfUtil.getInstance();

	// 서비스 타입 정보
	private static final String SERVICE_TYPE_USER = "user";
	private static final String SERVICE_TYPE_SECURITY = "security";

	/**
	 * 컨피규레이션 객체
	 */
	private Configuration config;

	/**
	 * 서비스 리소스 객체
	 */
	private ServiceResource resource;
    
    /**
     * Looks up message text by code; makeErrorResponse uses it to fill the header message, and
     * doPost logs code 40902 through it.
     */
    xBankMessage xMsg;

	/**
	 * 서블릿 초기화
	 */
	public ServiceController() {
		super();
        xMsg = new xBankMessage();
	}

	public void init(ServletConfig sConfig) throws ServletException {
		super.init(sConfig);
		// Taken from ServiceManager once at init. Most readers null-check it, but getHeaderInfos
		// does not, so a null config there ends in that method's catch and an empty context table.
		config = ServiceManager.getConfiguration();
	}

	/**
	 * Falls back to parsing the exception message when the lookup fails. For "node1: node1
	 * unknown" the text before the first colon, "node1", is returned. A message that is null, has
	 * no colon, or starts with one rethrows the original exception.
	 */
	public static String getLocalHostName() throws UnknownHostException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			String host = uhe.getMessage(); // host = "hostname: hostname"
			if (host != null) {
				int colon = host.indexOf(':');
				if (colon > 0) {
					return host.substring(0, colon);
				}
			}
			throw uhe;
		}
	}

	/**
	 * 웹 애플리케이션 루트의 절대 경로 반환
	 */
	protected String getServiceHome() {
		// getRealPath returns null when the root cannot be mapped to a file path.
		return getServletContext().getRealPath("/");
	}

	/**
	 * 컨피규레이션 파일 절대 경로 반환
	 */
	protected String getConfiguration() {
		// String.valueOf turns a null home into the text "null", so the result is still a non-null
		// path ending in config/service.properties.
		return new StringBuffer(String.valueOf(this.getServiceHome())).append(File.separatorChar).append("config").append(File.separatorChar).append("service.properties")
				.toString();
	}

	/**
	 * Reads fresh objects from ServiceManager rather than the fields and logs four marker values
	 * at info level under the ServiceConfigurator logger category.
	 */
	private void logTestProperties() {
		Configuration config = ServiceManager.getConfiguration();
		ServiceResource resource = ServiceManager.getServiceResource();

		String loaded = config.getString("configuration.loaded");
		String serviceHome = config.getString("service.home");
		String wasfHome = config.getString("service.wasf.home");
		String resourceLoaded = resource.getString("resource.loaded");

		Log log = LogFactory.getLog(ServiceConfigurator.class);
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("configuration loaded = [").append(loaded).append("]").toString());
			log.info(new StringBuffer("service home = [").append(serviceHome).append("]").toString());
			log.info(new StringBuffer("wasf home = [").append(wasfHome).append("]").toString());
			log.info(new StringBuffer("resource loaded = [").append(resourceLoaded).append("]").toString());
		}

	}

	/**
	 * method type 에 따른 처리 구문
	 */
	public void doGet(HttpServletRequest servletReq, HttpServletResponse serverRes) throws ServletException, IOException {
		// 40001, "GET 방식은 지원하지 않습니다."
		this.doException(servletReq, serverRes, 40001, "Get 방식은 지원하지 않습니다.");
	}

	/**
	 * servletReq, servletRes 서블릿 요청 및 응답 객체
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest,
	 *      HttpServletResponse)
	 */
	public void doPost(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException {
        log.error("40902="+xMsg.getMessage("40902"));
		EwcSession ewcSession = EwcSessionManager.getInstance().getEwcSession();
		// The session must be live before anything is read; otherwise the client gets code 90003
		// and the request body is never parsed.
		if(!ewcSession.isLive(servletReq, servletRes))
		{
			this.doException(servletReq, servletRes, 90003);
			return;
		}	
			
		// 호스트 명
		ServiceLog.putSession("host", "단말");

		// 0.시작 알림
		if (log.isInfoEnabled()) {
			log.info("[Step:1.1] 서비스 시작 합니다.");
		}
		
		// startTime feeds the elapsed-time log at the end. The STRESS start and end markers log
		// epoch seconds at fatal level, so they appear under almost any configured level.
		long startTime = System.currentTimeMillis();
        log.fatal(new StringBuffer("$$STRESS[[START::")    
        .append(System.currentTimeMillis() / 1000).toString());

		// 1. 데이터 수신(ServletRequest --> ServiceRequest)
		// 리퀘스트 객체 생성 및 처리
		ServiceRequestReader reqReader = ServiceManager.getServiceRequestReader();

		// Built once and handed to both the reader here and the writer later, so both see the same
		// headers, cookies and session attributes.
		Hashtable hsHeaders = this.getHeaderInfos(servletReq);

		reqReader.setContext(hsHeaders);

		// This value is only logged here; getServiceRequest reads the same key again for the
		// actual decode.
		String readerCompress = null;
		if (config != null) {
			readerCompress = config.getString("request.reader.compress");
		}
		log.debug(new StringBuffer("압축 및 암호화 여부: ").append(readerCompress).toString());

		String strXBINI=null;
		// The encoding must be set before the first getParameter call, or the container has
		// already decoded the parameters with its default.
		servletReq.setCharacterEncoding("EUC-KR");
		strXBINI = servletReq.getParameter("xbini");
		log.debug(new StringBuffer("strXBINI - [").append(strXBINI).append("]").toString());
		if (strXBINI == null) {
			doException(servletReq, servletRes, 40001);
			return;
		}
		ByteArrayInputStream bas = null;
		ServiceRequest req = null;
		// getBytes() uses the JVM default charset, so the bytes given to the reader depend on that
		// default, not on the EUC-KR set above.
		bas = new ByteArrayInputStream(strXBINI.getBytes());
		req = this.getServiceRequest(bas, reqReader);
		
		if (req == null) {
			// 요청 데이터를 해석하지 못한 경우
			doException(servletReq, servletRes, 40001);
			return;
		}
		
		// COM3003R1 is left out of the request and response TR logs and the activity log, and it
		// skips authentication.
		if(!this.getTransactionNo(req).equals("COM3003R1"))
			TRLog.requestLog(this.getTransactionNo(req),this.getUserID(req),strXBINI);
		
		try
 		{
			// An exception from the protector is swallowed, so processing continues as if the
			// request were not a duplicate.
			DoubleTransactionProtector  dtProtector = new DoubleTransactionProtector(ewcSession, req);
			  if(dtProtector.isDoubleTransaction())
			  {			  	  	  
				  log.info("Double Tran Checked!!!!!!!!!");
				  doException(servletReq, servletRes, 90010);
				  return;
			  }
 		}catch(Exception e){}
		/** Journal 기록 - 시작 */
		log.debug("Client로부터 수신된 데이터 Journal");

		// 유저 체크
		ServiceUser userlist = ServiceManager.getUserList();
		// The user number is put into the ServiceLog session when present. When userlogflag is
		// "Y", the first matching entry in the comma-separated users list also puts a group value
		// and stops the scan.
		String userNo = this.getUserNo(req);
		if (userNo != null) {
			ServiceLog.putSession("user", userNo);
			String logflag = userlist.getString("userlogflag");
			String users = userlist.getString("users");
			if (logflag != null && logflag.equals("Y") && users != null) {
				String[] usersID = wu.StringToArray(users, ",");
	
				for (int i = 0; i < usersID.length; i++) {
					if (userNo.equals(usersID[i])) {
						String groupNo = this.getGroupNo(req);
						groupNo = "anonymous";
						log.debug(new StringBuffer("사용자별 로그남김 = [").append(userNo).append(",").append(groupNo).append("]").toString());
						ServiceLog.putSession("group", groupNo);
						break;
					}
				}
			}
		}

		// 2. 요청 타입 결정(ServiceRequest:요청타입 --> Service:서비스타입)
		String serviceType = req.getServiceType();
		
		// 2-1 . 서비스 타입 정보
		ServiceLog.putSession("service", serviceType);


		// 4. 인증/권한 처리

		if (!this.verifyAuthentification(req)) {
			// 40002, "잘못된 사용자입니다."
			doException(servletReq, servletRes, 40002);
			return;
		}
		log.debug("인증검사 완료");

		// Runs only after authentication has passed; each failure writes its own code and returns
		// before any service is looked up.
		if (!this.verifyPermission(req)) {
			// 40009=[사용권한이 없습니다.]
			doException(servletReq, servletRes, 40009);
			return;
		}
		log.debug("권한 검사 완료");

		// 5. 서비스 호출(ServiceRequest --> Service:서비스 실행)
		log.debug(new StringBuffer("serviceType=").append(serviceType).toString());
		// ServiceManager returns null for a type with no active service; that case is answered
		// with code 40007 in the else branch below.
		Service service = ServiceManager.getService(serviceType);
		log.debug(new StringBuffer("service=").append(service).toString());

		ServiceResponse res = null;
		
		if (service != null) {
			
			String transactionNo = this.getTransactionNo(req);
			String userID = this.getUserID(req);
			String custID = this.getCustID(req);
			ServiceVersionHandler svh = new ServiceVersionHandler();
			
			String clientVersion = this.getClientVersion(req);
			log.debug(new StringBuffer("1. client version : ").append(clientVersion).toString());
			
			// A rejected transaction gets a 40701 response from FailTransaction without running
			// the service or the version check.
			if ( checkRejTransaction(userNo, transactionNo) ) { 
				res = FailTransaction(40701);
			} else {
				// When the client version fails the check, the response flag is the handler's own
				// result code, turned into a header by makeErrorResponse.
				if (!svh.check(clientVersion)) {
					res = makeErrorResponse(svh.getResultCode());					
				}else{
					// The request must be set before execute, and the response is read only after
					// it.
					service.setRequest(req);
					service.execute();
					res = service.getResponse();
					// 활동로그
					ActivityLog activityLog = new ActivityLog();
					log.debug(new StringBuffer("transactionNo - [").append(transactionNo).append("]").toString());
					log.debug(new StringBuffer("userID - [").append(userID).append("]").toString());
					log.debug(new StringBuffer("custID - [").append(custID).append("]").toString());
					log.debug("xxxx");
					try {
						// Activity logging is skipped for COM3003R1 and for a null response. Its
						// failures are logged and never stop the reply.
						if(!transactionNo.equals("COM3003R1")&&res!=null) {
						  activityLog.writeLog( custID, userID,transactionNo, res.getServiceDataList() );
						}
					}catch(Exception eee){
						log.error(new StringBuffer("활동로그 남기는중 오류발생 - ").append(eee).toString());
					}
				}
			}

		} else {
			res = new ServiceResponse();
			ServiceDataList list = new ServiceDataList();
			ServiceData header = new ServiceData("header", 1);

			// 40007, "요청하신 서비스가 비활성화 상태입니다."
			header.add("flag", new Integer(40007).toString());
			header.add("message", this.getServiceMessage(40007));
			header.add("errcd", "");
			header.add("errmsg", "");
			header.add("errpgm", "");
			header.add("errpos", "");

			list.add(header);

			res.setServiceDataList(list);
		}

		// Sequence처리
		log.debug(new StringBuffer("연속거래 여부: ").append(this.isSequence(res)).toString());
		// Only one redirect hop is followed: the redirected service's response replaces res
		// without being tested again. The target type comes from the separate "redirect" block,
		// not from the header flag.
		if (this.isSequence(res)) {
			ServiceDataList redirectList = res.getServiceDataList();
			ServiceData redirectData = redirectList.get("redirect");
			String redirectServiceType = redirectData.get("redirectService");
			Service redirectService = ServiceManager.getService(redirectServiceType);
			redirectService.setRequest(this.getSequenceRequest(req, res));
			redirectService.execute();
			res = redirectService.getResponse();
		}

		// 6. 데이터 전송(ServiceResponse --> ServletResponse)
		if (res == null) {
			// 응답이 없으면 거래 처리 실패
			doException(servletReq, servletRes, 40012);
			return;
		}
		/** Journal 기록 - 시작 */
		log.debug("Client로 송신할 데이터 Journal");

		// Given the same context table as the reader so both sides of the exchange see identical
		// request metadata.
		ServiceResponseWriter resWriter = ServiceManager.getServiceResponseWriter();
		resWriter.setContext(hsHeaders);
		// 반환객체 생성 및 처리
		OutputStream out = servletRes.getOutputStream();

		// The compression setting is read from config on each call through getCompressType.
		resWriter.write(out, res, this.getCompressType());

		out.flush();
		// Closing the stream completes the HTTP reply. The response TR log below uses the data the
		// writer kept, not the stream.
		out.close();

		log.debug("타냐??");
		/** Journal 기록 */
		ByteBuffer resData = resWriter.getOutputData();
	    if(!this.getTransactionNo(req).equals("COM3003R1"))
			TRLog.responseLog(this.getTransactionNo(req),this.getFlag(res), this.getMessage(res),
				this.getErrcd(res),this.getErrMsg(res),                             
				this.getUserID(req),resData.toString());
		

		// 7. 종료 알림
		log.debug("오 타네..");
		// For 2350 ms the info line below shows 2.35 seconds, because elapsedTime is divided by
		// 1000.0.
		long elapsedTime = System.currentTimeMillis() - startTime;
		log.debug(new StringBuffer("EWC Elapsed Time=[").append(elapsedTime).append("] millis").toString());
        log.fatal(new StringBuffer("$$STRESS[[END::")
        .append(System.currentTimeMillis() / 1000).toString());
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("[Step:1.2] 서비스 끝났습니다.(걸린시간 :").append(elapsedTime / 1000.0).append(" 초)").toString());
		}

		// 서비스로그 사용종료
		ServiceLog.clearSession();

	}
	/**
	 * This and the next three accessors read one key from the response's "header" block and return
	 * null when that block is absent.
	 */
	private String getFlag(ServiceResponse res)
	{
		ServiceDataList sdl = res.getServiceDataList();
		ServiceData sdHeader = sdl.get("header");
		String flag=null;
		if(sdHeader!=null)
			flag = sdHeader.get("flag");
		
		return flag;

	}
	private String getMessage(ServiceResponse res)
	{
		ServiceDataList sdl = res.getServiceDataList();
		ServiceData sdHeader = sdl.get("header");
		String message=null;
		if(sdHeader!=null)
			message = sdHeader.get("message");
		
		return message;

	}
	private String getErrcd(ServiceResponse res)
	{
		ServiceDataList sdl = res.getServiceDataList();
		ServiceData sdHeader = sdl.get("header");
		String errcd=null;
		if(sdHeader!=null)
			errcd = sdHeader.get("errcd");
		
		return errcd;

	}
	private String getErrMsg(ServiceResponse res)
	{
		ServiceDataList sdl = res.getServiceDataList();
		ServiceData sdHeader = sdl.get("header");
		String errmsg=null;
		if(sdHeader!=null)
			errmsg = sdHeader.get("errmsg");
		
		return errmsg;

	}

	/**
	 * Only codes 40701, 40702 and 40703 set flag and message. Any other code yields a header
	 * carrying just the four empty error fields.
	 */
	private ServiceResponse FailTransaction( int ichk ) 
	{
		ServiceResponse res = new ServiceResponse();
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1); 
		if ( ichk == 40701 ) {
			header.add("flag", new Integer(40701).toString());
			header.add("message", this.getServiceMessage(40701));
		}else if ( ichk == 40702 ) {
			header.add("flag", new Integer(40702).toString());
			header.add("message", this.getServiceMessage(40702));
		}else if ( ichk == 40703 ) {
			header.add("flag", new Integer(40703).toString());
			header.add("message", this.getServiceMessage(40703));
		}
		

		header.add("errcd", "");
		header.add("errmsg", "");
		header.add("errpgm", "");
		header.add("errpos", "");

		list.add(header);

		res.setServiceDataList(list);
		
		return res;
	}
	
	/**
	 * errorCode is used as a string key for the header and then parsed as an int for logging, so a
	 * non-numeric code throws NumberFormatException after the header is partly filled.
	 */
	private ServiceResponse makeErrorResponse(String errorCode) {
		ServiceResponse res = new ServiceResponse();
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);

		header.add("flag", errorCode );
		header.add("message", xMsg.getMessage(errorCode) );
        log.debug(xMsg.getMessage( Integer.parseInt(errorCode)));
		header.add("errcd", "");
		header.add("errmsg", "");
		header.add("errpgm", "");
		header.add("errpos", "");
		
		list.add(header);
		
		res.setServiceDataList(list);
		
		return res;
	}
	
	/**
	 * 거래 거부 여부 체크 (항상 false를 반환)
	 * 	
	 * @return
	 */
	private boolean checkRejTransaction(String userNo, String tranNo) {
		boolean  checkRej = false;
		
		return checkRej = false;
	}	

	/**
	 * 보안 서비스 참조
	 */
	protected SecurityService getSecurityService() {
		// The cast throws ClassCastException if the service registered as "security" is not a
		// SecurityService.
		return (SecurityService) ServiceManager.getService(SERVICE_TYPE_SECURITY);
	}

	/**
	 * 리소스(properties) 참조
	 */
	protected String getServiceMessage(int state) {
		ServiceResource resource = ServiceManager.getServiceResource();
		return resource.getServiceMessage(state);
	}


	/**
	 * 예외 처리 메서드1
	 */
	private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state) throws ServletException, IOException {

		// Resolves the code to its resource message, then delegates: code and message become a
		// text block, and that block is written as the whole reply.
		this.doException(servletReq, servletRes, state, this.getServiceMessage(state));

	}

	/**
	 * 예외 처리 메서드2
	 */
	private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state, String message) throws ServletException, IOException {

		String response = this.getExceptionResponse(state, message);
		this.doException(servletReq, servletRes, response);

	}

	/**
	 * 예외 처리 메서드3
	 */
	private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, String response) throws ServletException, IOException {

		// Every caller in doPost reaches here before getOutputStream is opened, which getWriter
		// requires in the servlet API.
		servletRes.setContentType("text/html; charset=KSC5601");
		servletRes.setHeader("Cache-Control", "no-cache");

		PrintWriter out = servletRes.getWriter();

		out.println(response);
		out.close();

	}

	private String getExceptionResponse(int state, String message) {
		String nl = StringUtilities.LINE_SEP;

		// For state 40001 and message M the lines are [@header], @type=header, @dataType=free,
		// flag=40001, message=M, errcd= and errmsg=. They are joined by LINE_SEP without a
		// trailing separator; println adds the last one.
		String exceptionResponse = new StringBuffer("[@header]").append(nl).append("@type=header").append(nl).append("@dataType=free").append(nl).append(
				"flag=").append(state).append(nl).append("message=").append(message).append(nl).append("errcd=").append(nl).append("errmsg=").toString();

		return exceptionResponse;
	}

	/**
	 * Request from Client에 대해서 UserID를 참고로 인증여부 확인
	 * 
	 * @param req
	 * @return
	 * 			서비스를 사용할 수 있는 권한 부여의 여부
	 */
	private boolean verifyAuthentification(ServiceRequest req) {
		// status stays false unless a branch sets it, so any exception or error caught below means
		// authentication failed.
		boolean status = false;
		
		try {
		try {
		
			ServiceData sd;
			ServiceDataList sdl = req.getServiceDataList();
			sd = sdl.get("user");

			
			String  managejob = sd.get("managejob");
			log.debug(new StringBuffer("마스터 사용자구분 - [").append(managejob).append("]").toString());
			log.debug(new StringBuffer("Transaction No - [").append(this.getTransactionNo(req)).append("]").toString());
			// A managejob "Y" user skips the check for XBGWLGN01 or any transaction whose first
			// seven characters are GWS3002. A transaction number shorter than seven characters
			// makes substring throw, which the catch turns into a failed check.
			if(managejob != null && managejob.equals("Y") && ((this.getTransactionNo(req).equals("XBGWLGN01")) || ((this.getTransactionNo(req).substring(0,7)).equals("GWS3002"))) ) {
				// 마스터 사용자의 XBGWLGN01, GWS3002 거래는 인증 체크를 하지 않는다.
				log.debug("인증 체크를 하지 않는 거래입니다.");
				
				status = true;
			}else if ((this.getTransactionNo(req)).equals("COM3003R1")){ // COM3003R1 거래는 인증 체크를 하지 않는다.
				log.debug("인증 체크를 하지 않는 거래입니다.");				
				status = true;
			}else{ 
				log.debug("인증 체크를 하는 거래입니다.");
				xBankAccess xBank_ = new xBankAccess();
				
				String userID = this.getUserID(req);
				log.debug(new StringBuffer("사용자 아이디 - [").append(userID).append("]").toString());
				// A null or empty user ID leaves status false. Otherwise the ID is upper-cased
				// before being passed to isAccessable.
				if (userID != null && !userID.equals("")) {
					status = xBank_.isAccessable(userID.toUpperCase());
							
					log.debug(new StringBuffer("인증된 사용자 입니까? - [").append(status).append("]").toString());
				}
			}
		} catch (Exception e) {
			log.error("인증 오류", e);
		}
		} catch (Throwable t) {
			// 무시하고 인증 실패로 처리
		}
		
		return status;
	}
	

	/**
	 * Request from Client에 대해서 보안 서비스를 통해 접근권한 확인
	 * 
	 * @param req
	 * @return
	 * 			서비스를 사용할 수 있는 권한 부여의 여부
	 */
	private boolean verifyPermission(ServiceRequest req) {

		// The security service first says whether this request needs a permission check at all.
		// When it does not, the request is allowed.
		if (this.getSecurityService().isVerifyPermission(req)) {
 			return this.getSecurityService().verifyPermission(req);
 
		}
		// Note: 권한이 없다는 것은 모든 사용자가 접근할 수 있는 거래함을 말한다.
		return true;
	}

	// Sequence처리
	
	private boolean isSequence(ServiceResponse req) {
		// Safe on a null response, list or header. The flag matches case-insensitively, so "true"
		// and "True" both redirect.
		if (req == null) return false;
		if (req.getServiceDataList()==null) return false;

		ServiceData header = req.getServiceDataList().get("header");

		if (header == null) return false;
		
		if (header.get("redirect") != null) {		
			return header.get("redirect").toUpperCase().equals("TRUE");
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param req
	 * @param res
	 * @return
	 * 			새로운 수신자료가 입력된 다음번의 수신자료의 클래스
	 */
	private ServiceRequest getSequenceRequest(ServiceRequest req, ServiceResponse res) {
		
		// The follow-up request is made of three blocks in order: the original header with
		// serviceType set to "sequence" and "lmp" removed, the original "user" block, and the
		// response's "sequence" block. The header object and req itself are modified in place and
		// returned.
		ServiceDataList redirectList = req.getServiceDataList();
		ServiceDataList list = new ServiceDataList();
		
		// 1. Header데이터 교체
		ServiceData header = redirectList.get("header");
		header.set("serviceType", "sequence");
		header.remove("lmp");
		list.add(header);
			
		// 2. 전 전문에 User데이터 복사
		list.add(redirectList.get("user"));
		
		// 3. 전 전문에 Response 복사
		list.add(res.getServiceDataList().get("sequence"));
	
		req.setServiceDataList(list);
		log.debug(new StringBuffer("Redirect Request: ").append(req).toString());

		// 서비스타입 정보
		ServiceLog.putSession("service", header.get("serviceType"));
		return req;
	}

	/**
	 * These accessors return null when their block is absent. The transaction and version values
	 * come from "header"; the user, customer, user-number and group values come from "user".
	 */
	private String getTransactionNo(ServiceRequest req) {
		ServiceDataList reqList = req.getServiceDataList();
		ServiceData header = reqList.get("header");
		String tranNo=null;
		if(header!=null)
			tranNo = header.get("transactionNo");

		return tranNo;
	}
	
	private String getClientVersion(ServiceRequest req) {
		ServiceDataList reqList = req.getServiceDataList();
		ServiceData header = reqList.get("header");
		String verNo=null;
		if(header!=null)
			verNo = header.get("upt_version");

		return verNo;
	}
	private String getUserID(ServiceRequest req)
	{
		ServiceDataList reqList = req.getServiceDataList();
		ServiceData header = reqList.get("user");
		String strUserID=null;
		if(header!=null)
			strUserID = header.get("userid");
		
		return strUserID;
	}
	private String getCustID(ServiceRequest req){
		ServiceDataList reqList = req.getServiceDataList();
		ServiceData header = reqList.get("user");
		String strCustID=null;
		if(header!=null)
			strCustID = header.get("custid");
		
		return strCustID;		
	}

	private String getUserNo(ServiceRequest req)
	{
		ServiceDataList reqList = req.getServiceDataList();

		ServiceData user = reqList.get("user");
		String userNo=null;
		if(user!=null) userNo= user.get("userNo");
		
		return userNo;
	}
	
	private String getGroupNo(ServiceRequest req)
	{
		ServiceDataList reqList = req.getServiceDataList();
		
		ServiceData user = reqList.get("user");
		String userNo=null;
		if(user!=null) userNo = user.get("groupNo");
		
		return userNo;
	}

	/**
	 * Appends "name=value;" for each cookie in order. name holds the previous cookie's name, so
	 * the loop stops right after appending a cookie whose name equals the one before it: cookies
	 * a, b, b, c give "a=..;b=..;b=..;". No cookies gives "".
	 */
	public static String getCookieKeyValues( HttpServletRequest request )
	{
		String value = null;
		String name = null;
		
		String values = "";
		Cookie[] cookies = request.getCookies();         
		if( cookies != null )
		{
			for( int i = 0; i < cookies.length; i++ )
		    {    
				if( cookies[i].getName().equals( name ) )
		        {                
					name  = cookies[i].getName();
					value = cookies[i].getValue();
					values += name + "=" + value + ";";
					break;
		        }
				else
		        {
					name  = cookies[i].getName();
					value = cookies[i].getValue();
					values += name + "=" + value + ";";
		        }
		    }
		}
		return values;
	}
	/**
	 * Headers are added first, then cookies, then session attributes, so on a shared key a session
	 * attribute overwrites a cookie and a cookie overwrites a header. getSession() creates a
	 * session if none exists.
	 */
	private Hashtable getHeaderInfos(HttpServletRequest servletReq)
	{
		Hashtable hsHeaders = new Hashtable();
		try{
			Enumeration en = servletReq.getHeaderNames();
			while( en != null && en.hasMoreElements() )
			{
				Object element = en.nextElement();
				hsHeaders.put(element, servletReq.getHeader(element.toString()) );
			}
			Cookie[] cookies  = servletReq.getCookies();
			for( int i=0; cookies != null && i<cookies.length; i++ )
			{
				hsHeaders.put(cookies[i].getName(),cookies[i].getValue()) ;
			}
			HttpSession session = servletReq.getSession();
			en = session.getAttributeNames();
			while( en != null && en.hasMoreElements() )
			{
				Object element = en.nextElement();
				hsHeaders.put(element, session.getAttribute(element.toString()));
			}
			// When service.ewcsession.debug is "NOT_CHECK", a fixed STRESS_TEST_KEY entry is added
			// to the context.
			String sessionchek = config.getString("service.ewcsession.debug", "CHECK");
			if("NOT_CHECK".equals(sessionchek)) hsHeaders.put("STRESS_TEST_KEY", "HANAESTFT");
		}catch(Exception e){
			// Any failure discards everything collected so far and returns an empty table rather
			// than a partial one.
			return new Hashtable();
		}
		return hsHeaders;
	}
	private ServiceRequest getServiceRequest(ByteArrayInputStream bas,ServiceRequestReader reqReader) throws IOException
	{
		String readerCompress = null;
		if (config != null) {
			readerCompress = config.getString("request.reader.compress");
		}
		
		// The compress setting is null when config is absent. The stream is closed only after a
		// successful read.
		ServiceRequest req = reqReader.read(bas, readerCompress);

		bas.close();
		
		return req;
	}
	/**
	 * Returns null when config is absent; the value is passed unchanged to the response writer.
	 */
	private String getCompressType()
	{
		String writeCompress = null;
		if (config != null) {
			writeCompress = config.getString("response.writer.compress");
		}
		log.debug(new StringBuffer("Writer압축 여부=[").append(writeCompress).append("]").toString());;
		return writeCompress;

	}
}
