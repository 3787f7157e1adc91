/*
 * Handles each HTTP request by buffering the whole body, handing it as text to a new BidService
 * and running it. If the service yields no response, it writes an error header block with code
 * 40012 instead. Otherwise it passes the response to a BidSocket aimed at the configured bid
 * address, then serializes it to the servlet output. GET is routed to the same path as POST.
 * Private helpers for authentication, permission checks and chained (redirect) requests work on
 * ServiceRequest and ServiceResponse data lists.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.bid.BidService;
import com.melvarix.ewc.service.bid.BidSocket;
import com.melvarix.ewc.service.security.SecurityService;
import com.melvarix.ewc.service.user.UserService;
import com.melvarix.ewc.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BidServiceController extends HttpServlet {

	/**
	 * The Class object is cached in the static bidServiceControllerClass field; loadClass turns a
	 * ClassNotFoundException into a NoClassDefFoundError.
	 */
	static Log log = LogFactory.getLog(BidServiceController.bidServiceControllerClass == null ? (bidServiceControllerClass = loadClass("com.melvarix.ewc.service.BidServiceController")) : BidServiceController.bidServiceControllerClass);
    private static final String SERVICE_TYPE_USER = "user";
    private static final String SERVICE_TYPE_SECURITY = "security";
    /**
     * Read once when the servlet instance is created; sendBid looks up the bid IP from it.
     */
    private Configuration config = ServiceManager.getConfiguration();

	public void doGet(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException {
		if(log.isDebugEnabled()) log.debug("BidServiceController.doGet");
		// GET and POST share one code path, so a GET body is read the same way.
		doPost(servletReq, servletRes);
	}

	public void doPost(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException {
		if(log.isDebugEnabled()) log.debug("BidServiceContoller.doPost");
		
		// 1. 입력 스트림 획득
		InputStream in  = servletReq.getInputStream();
		// ==========================================================
		// 2. 입력 스트림 내용 읽기
		// ==========================================================
		byte[] data = toByteArray(in);
		// The full body is buffered and the input closed before the service runs.
		in.close();

		// ==========================================================		
		// 3. 서비스 수행
		// ==========================================================		
		BidService service = new BidService();
		// new String(data) decodes with the platform default charset.
		service.setInputString(new String(data));	// 데이터 설정
		service.execute();
		ServiceResponse res = service.getResponse();		

		if( res == null ) {
			// 40012 is resolved to its text by getServiceMessage before the error block is
			// written.
			doException(servletReq, servletRes, 40012);
			return;
		}
		
		// ==========================================================		
		// 4. 수행된 결과 내보내기
		// ==========================================================				
		log.debug("res = [" + res + "]");
		// Called before anything is written to the client, with the same response object that is
		// then serialized.
		sendBid(res);
		ServiceResponseWriter resWriter = ServiceManager.getServiceResponseWriter();
		OutputStream out = servletRes.getOutputStream();
		resWriter.write(out, res);
		log.debug("out = [" + out + "]");
		out.flush();
		out.close();
		// ==========================================================
		// 5. 서비스 종료
		// ==========================================================
		log.debug("Service 종료");
	}

    public void sendBid(ServiceResponse res) {
    	
    	// Looked up on every call, so each bid uses the current value of "service.bid.ip".
    	String ip = config.getString("service.bid.ip");
    	BidSocket socket = new BidSocket(res, ip);
    	socket.start();    	
    }
    

    /**
     * 사용자정보 관련 서비스를 수행하는 서비스스를 반환
     */
    protected UserService getUserService() {
    	return (UserService) ServiceManager.getService(SERVICE_TYPE_USER);
    }
    /**
     * 보안관련 서비스를 수행하는 서비스스를 반환
     */
    protected SecurityService getSecurityService() {
    	return (SecurityService) ServiceManager.getService(SERVICE_TYPE_SECURITY);
    }
    
    protected String getServiceMessage(int state) {
    	return ServiceManager.getServiceResource().getServiceMessage(state);
    }

    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state) throws ServletException, IOException {
    	// The overloads chain state code, then message text, then the formatted body that is
    	// actually written.
    	doException(servletReq, servletRes, state, getServiceMessage(state));
    }
    
    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state, String message) throws ServletException, IOException {
		String response = getExceptionResponse(state, message);
		doException(servletReq, servletRes, response);
	}

    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, String response) throws ServletException, IOException {
    	//응답할 컨텐트 유형을 설정한다.(Body)
    	servletRes.setContentType("text/html; charset=KSC5601");
    	//캐쉬 제어값을 설정한다.
    	servletRes.setHeader("Cache-Control", "no-cache");
    	PrintWriter out = servletRes.getWriter();
    	// The body is sent as text/html in KSC5601 with caching disabled.
    	out.println(response);
    	out.close();
    }

	private String getExceptionResponse(int state, String message) {
    	String nl = StringUtilities.LINE_SEP;
    	// For example, state 40012 with message M gives the lines [@header], @type=header,
    	// @dataType=free, flag=01, s_code=40012, s_message=M, h_code= and h_message=, with no
    	// separator after the last line.
    	String result =
    		"[@header]" + nl +
    		"@type=" + "header" + nl +
			"@dataType=" + "free" + nl +
			"flag=" + "01" + nl +
			"s_code=" + state + nl +
			"s_message=" + message + nl +
			"h_code=" + "" + nl +
			"h_message=" + "";

    	return result;
    }

 
    
    /**
     * 인증 검사
     */
	private boolean verifyAuthentification(ServiceRequest req) {
		// The check runs only when the user service marks the request as needing it; otherwise the
		// request passes.
		if (getUserService().isVerifyAuthentification(req)) {
			return this.getUserService().verifyAuthentification(req);
		}
		// 인증 검사 대상이 아니면 TRUE반환
		return true;
	}
    
	/**
     * 권한 검사 
	 */
	private boolean verifyPermission(ServiceRequest req) {
		
		// Same rule as authentication: requests not marked for a permission check pass.
		if ( getSecurityService().isVerifyPermission(req) ) {
			boolean result = getSecurityService().verifyPermission(req);
			return result;
		}
	
		// 권한 검사 대상이 아니면 TRUE반환
		return true;
		
	}
	
	/**
	 * 응답의 연속 거래 여부 구하기
	 */
	private boolean isSequence(ServiceResponse req) {
		// Only a header "redirect" value equal to TRUE in any case returns true, so "true" passes
		// and "yes" fails; a missing list, header or key gives false.
		if ( req == null || req.getServiceDataList() == null ) return false;
		ServiceData header = req.getServiceDataList().get("header");
		if ( header == null  ) { return false; }
		
		if ( header.get("redirect") != null ) {
			return header.get("redirect").toUpperCase().equals("TRUE");
		}
		
		return false;
	}
	
    /**
     * Mutates and returns the same request: serviceType becomes "sequence", "lmp" is dropped, and
     * the data list is replaced by header, user and the response's "sequence" entry, in that
     * order.
     */
    private ServiceRequest getSequenceRequest(ServiceRequest req, ServiceResponse res) {
    	// 서비스 데이터 리스트 획득
    	ServiceDataList redirectList = req.getServiceDataList();
    	ServiceDataList list = new ServiceDataList();
    	// 헤더 데이터 획득 및 serviceType를 sequence로 변경
    	ServiceData header = redirectList.get("header");
    	header.set("serviceType", "sequence");
    	header.remove("lmp");
    	
    	// 원서비스 사용자 데이터 추가
    	list.add(header);
    	list.add(redirectList.get("user"));
    	// 응답 리스트에서 연속거래 데이터 추출
    	list.add( res.getServiceDataList().get("sequence") );
    	// 서비스 요청 객체에 서비스데이터 리스트 설정
    	req.setServiceDataList(list);
    	log.debug("Redirect Request: " + req);
    	return req;
    }
    

	private byte[] toByteArray(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Reads one byte at a time until -1; an IOException is swallowed, so the bytes read so
			// far are returned.
			int b = in.read();
			while (b != -1) {
				out.write(b);
				b = in.read();
			}
		} catch (IOException ex) {
		} finally {
			try {
				out.close();
			} catch (IOException ex) {
			}
		}
		
		return out.toByteArray();
	}
	
	static Class bidServiceControllerClass;
	
	static Class loadClass(String className) {
		try{
			return( Class.forName(className) );
		}catch( ClassNotFoundException e ) {
			throw ( new NoClassDefFoundError(e.getMessage()) );
		}
	}//end of LOADCLASS(STRING) 
	
} //end of class BidServiceController
