package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.security.SecurityService;
import com.melvarix.ewc.service.user.UserService;
import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EWC의 웹 계층에서의 작업을 담당하는 컨트롤러가 수행할 내용을 작성 
 * 입력 스트림으로 부터 요청된 데이터를 읽어 실제 서비스를 수행하는 서비스 객체에
 * 전달 서비스 수행 결과를 ServiceResponseWriter 통하여 전달
 */
public class CBEWCController {

    private static final String SERVICE_TYPE_USER = "user";
    private static final String SERVICE_TYPE_SECURITY = "security";
    private Configuration config;
    private ServiceResource resource;
    private InputStream in;
    private OutputStream out;
    private String errorMsg = ""; 

	static Log log = LogFactory.getLog(CBEWCController.cbewcControllerClass == null ? (cbewcControllerClass = loadClass("com.melvarix.ewc.service.CBEWCController")) : CBEWCController.cbewcControllerClass);

    /**
     * EWC 생성자 (입출력 스트림 설정)
     */
    public CBEWCController(InputStream in, OutputStream out) {
        config = ServiceManager.getConfiguration();
        resource = ServiceManager.getServiceResource();
        this.in = in;
        this.out = out;
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 요청을 읽어 서비스를 수행하고 결과를 출력 스트림에 쓴다. 오류 시 null 반환
     */
    public OutputStream process() {
    	
        ServiceRequestReader reqReader = ServiceManager.getCBServiceRequestReader();        
    	// 읽기시 압축여부 확인
    	boolean readerCompress = false;
    	if( config != null ) readerCompress = config.getBoolean("request.reader.compress");
    	log.debug("Reader압축 여부=[" + readerCompress + "]");
        
    	// 1. 요청 스트림으로 부터 서비스 요청 객체 생성
        ServiceRequest req = null;
        try {
        	if( readerCompress ) {
        		req = reqReader.read(new GZIPInputStream(in));
        	} else {
        		req = reqReader.read(in);                
            }
        } catch(IOException ie) {
        } 

        if(req == null) {
            errorMsg = getExceptionResponse(40001);
            return null;
        }
        
        // 2. 요청 데이터 인증 검사
        if ( verifyAuthentification(req) == false ) {
        	errorMsg = getExceptionResponse(40002);
        	return null;
        }
        log.debug("인증검사 완료");
        
        // 3. 권한 검사
        if ( verifyPermission(req) == false ) {
        	errorMsg = getExceptionResponse(40009);
        	return null;
        }
        log.debug("권한 검사 완료");
        
        // 4. 서비스 타입에 해당하는 서비스 객체를 팩토리로부터 생성 (요청 데이터에 서비스명을 요청 객체에 포함하여 전송)
        String serviceType = req.getServiceType();
        log.debug("serviceType=" + serviceType);
        Service service = ServiceManager.getService(serviceType);
        log.debug("service=" + service);   
        // 4.1. 정해진타입의 서비스 객체를 생성할 수 없을 경우 "유효하지 않은 서비스 타입" 메세지를 출력 (40007)
        ServiceResponse res = null;
        if( service != null ) {
            //  5. 서비스 객체에 서비스 요청 데이터를 설정한다. (서비스는 요청을 처리하여 응답을 설정한다.)
            service.setRequest(req);
            // 6. 서비스 실행
            service.execute();
            //  7. 서비스 수행 결과 확인
            res = service.getResponse();
        } else {
        	// 유효하지 않은 서비스 타입 예외 처리 
            res = new ServiceResponse();
            ServiceDataList list = new ServiceDataList();
            ServiceData header = new ServiceData("header", 1);
            header.add("flag", "01");
            header.add("s_code", new Integer(40007).toString());
            header.add("s_message", resource.getServiceMessage(40007));
            header.add("h_code", "");
            header.add("h_message", "");
            list.add(header);
            
            res.setServiceDataList(list);
        }            

        // 8. 연속 거래 수행 여부 검사 및 수행(연속 거래 허용-서비스에서만.!!)
        log.debug("연속거래 여부: " + isSequence(res));
        if (isSequence(res)) {            
        	// 서비스 응답에서 Redirect 정보 추출 serviceName
        	ServiceDataList redirectList = res.getServiceDataList();
            ServiceData redirectData = redirectList.get("redirect");
            String redirectServiceType = redirectData.get("redirectService");
            // 서비스 팩토리 이용. serviceType으로부터 서비스 객체 획득 
            Service redirectService = ServiceManager.getService(redirectServiceType);
            // 요청파라미터 생성
            redirectService.setRequest( getSequenceRequest(req, res) );
            // 서비스수행
            redirectService.execute();
            // 서비스 응답 획득
            res = redirectService.getResponse();
        }
            
        // 9. 수행된 결과 내보내기 
        if( res == null  ) {
            errorMsg = getExceptionResponse(40012);
            return null;
        }
        log.debug("res: " + res);
        ServiceResponseWriter resWriter = ServiceManager.getCBServiceResponseWriter();
        // 쓰기시 압축여부 확인
    	boolean writerCompress = false;
    	if( config != null ) writerCompress = config.getBoolean("response.writer.compress");
    	log.debug("Writer압축 여부=[" + writerCompress + "]");
    	log.debug("내려준 데이터 = [" + res + "]");
    	
    	GZIPOutputStream gzipOut = null;
    	try {
    		if( writerCompress )  {
        		gzipOut = new GZIPOutputStream(out);
        		resWriter.write(gzipOut, res);
        		gzipOut.finish();
        	} else {        		
        		resWriter.write(out, res);
        	} 
    	} catch(IOException ie) {
    		ie.printStackTrace();
    	}

        return out;
    }

    private String getExceptionResponse(int state) {
    	String message = ServiceManager.getServiceResource().getServiceMessage(state);
    	String nl = StringUtilities.LINE_SEP;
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
    
    /**
     * 인증 검사
     */
	private boolean verifyAuthentification(ServiceRequest req) {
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
		if ( req == null || req.getServiceDataList() == null ) return false;
		ServiceData header = req.getServiceDataList().get("header");
		if ( header == null  ) { return false; }
		
		if ( header.get("redirect") != null ) {
			return header.get("redirect").toUpperCase().equals("TRUE");
		}
		
		return false;
	}
	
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
    
    public static void main(String[] args) {
    }
    
	static Class cbewcControllerClass;
	
	static Class loadClass(String className) {
		try{
			return( Class.forName(className) );
		}catch( ClassNotFoundException e ) {
			throw ( new NoClassDefFoundError(e.getMessage()) );
		}
	}//end of LOADCLASS(STRING) 
}
