/*
 * Accepts only POST: the request body and response stream go to an EWCController, and its result
 * is streamed back. A GET, or a POST whose processing yields no stream, gets a header block with a
 * status code and message instead. The doException overloads chain from a status code, to a code
 * plus message, to finished text, and only the last one writes the response.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BEAServiceController extends HttpServlet {

	/**
	 * The class object comes from loadClass, which is called only while the cached field is null,
	 * so a failed lookup surfaces as NoClassDefFoundError during static initialisation.
	 */
	static Log log = LogFactory.getLog(BEAServiceController.beaServiceControllerClass == null ? (beaServiceControllerClass = loadClass("com.melvarix.ewc.service.BEAServiceController")) : BEAServiceController.beaServiceControllerClass);

    public void doGet(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException {
    	if(log.isDebugEnabled()) log.debug("ServiceController.doGet");
    	// Every GET is refused with status 40001 and the request is never read.
    	doException(servletReq, servletRes, 40001, "Get 방식은 지원하지 않습니다.");
    }
    
    public void doPost(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException {

    	//응답할 컨텐트 유형을 설정한다.(Body)
    	servletRes.setContentType("text/html;charset=euc-kr");
    			
    	log.debug("**************************************************************");
    	log.debug("                       BEA 서비스 시작 합니다.                     ");
    	log.debug("**************************************************************");
    	long startTime = System.currentTimeMillis();
    	
    	if(log.isDebugEnabled()) log.debug("BEAServiceController.doPost");
        InputStream in  = servletReq.getInputStream();
        OutputStream out = servletRes.getOutputStream();
        EWCController ec = new EWCController(in, out);
        // A null return means processing failed; the controller's error text is sent instead, and
        // the elapsed time below is not logged for that request.
        out = ec.process();
        if(out == null) {
        	String response = ec.getErrorMsg();
        	doException(servletReq, servletRes, response);
        	return;
        }
        out.flush();
    	out.close();
    	
   		long elapsedTime = System.currentTimeMillis() - startTime;
    	// Logged at warn level so the timing still appears when debug output is off; 1500 ms shows
    	// below as 1.5 seconds.
    	if(log.isWarnEnabled()) log.warn("BEA EWC Elapsed Time=[" + elapsedTime + "] millis");	//log로 남기기

    	log.debug("**************************************************************");
    	log.debug("         BEA 서비스 끝났습니다.(걸린시간 :" + (elapsedTime / 1000.0) + " 초)");
    	log.debug("**************************************************************");
    }


    protected String getServiceMessage(int state) {
    	return ServiceManager.getServiceResource().getServiceMessage(state);
    }
    
    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state) throws ServletException, IOException {
    	doException(servletReq, servletRes, state, getServiceMessage(state));
    }
    
    /**
     * For state 40001 this gives flag=01 and s_code=40001, with h_code and h_message empty; the
     * last line has no separator because println adds one.
     */
    private String getExceptionResponse(int state, String message) {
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
    
    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, int state, String message) throws ServletException, IOException {
    	String response = getExceptionResponse(state, message);
    	doException(servletReq, servletRes, response);

    }
    
    private void doException(HttpServletRequest servletReq, HttpServletResponse servletRes, String response) throws ServletException, IOException {
		//응답할 컨텐트 유형을 설정한다.(Body)
    	servletRes.setContentType("text/html; charset=KSC5601");
		//캐쉬 제어값을 설정한다.
		servletRes.setHeader("Cache-Control", "no-cache");
		// The servlet API throws IllegalStateException from getWriter once getOutputStream has
		// been called, so the byte stream is wrapped directly.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(servletRes.getOutputStream(), "KSC5601")); // doPost has taken the stream
    	out.println(response);
    	out.close();
    }

	static Class beaServiceControllerClass;

	static Class loadClass(String className) {
		try {
			return(Class.forName(className));
		}
		catch(ClassNotFoundException e) {
			// Rethrown as an Error so the static logger initialiser needs no checked-exception
			// handling.
			throw(new NoClassDefFoundError(e.getMessage()));
			
		}
	} //end of loadClass(String)
}
