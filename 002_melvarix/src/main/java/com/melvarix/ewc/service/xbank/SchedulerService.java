/*
 * Servlet that chooses a transaction class by name from the transactionNo request parameter,
 * creates an instance through reflection, calls its no-argument execute method and writes the
 * returned boolean as the response body. GET requests take the same path as POST.
 */
package com.melvarix.ewc.service.xbank;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * transactionNo에 해당하는 xbank transaction 클래스의 execute()를 실행하고 결과를 출력하는 서블릿
 */
public class SchedulerService extends HttpServlet {
    
    Log log = LogFactory.getLog(SchedulerService.class);
    
    public void doGet(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException{
        this.doPost(servletReq, servletRes);
    }
    public void doPost(HttpServletRequest servletReq, HttpServletResponse servletRes) throws ServletException, IOException{
        // Stays false unless execute runs and returns true. Any exception along the way is logged
        // and false is still written, including an unknown class name, a missing execute method,
        // or a null or non-Boolean return value.
        boolean status = false;
        try{
            String transactionNo = servletReq.getParameter("transactionNo");
        	if(transactionNo != null && !transactionNo.equals("")){           
        		// 클래스를 가져옴
        		Class clazz = Class.forName("com.melvarix.ewc.service.xbank.transaction." + transactionNo);
        		// 인스턴스 생성
        		Object obj = (Object)clazz.newInstance();
        		// 실행시킬 메소드 가져오기
        		Method method = obj.getClass().getMethod("execute", null);
        		// 메소드 실행
        		if(method != null){
        			status =  (Boolean)method.invoke(obj, null);
        		}
        	}
        }catch(Exception ex){
        	log.error("execute error", ex);
        }
        PrintWriter out = servletRes.getWriter();
        out.println(status);
    }
}
