/*
 * Turns the xbini request parameter into a ServiceDataList. It first prints every request
 * parameter to the console twice, once as received and once after URLDecoder. It then decodes
 * xbini, feeds its bytes to an IniServiceRequestReader and returns the list held by the resulting
 * ServiceRequest.
 */
package com.melvarix.hanacms.util;

import com.melvarix.ewc.service.IniServiceRequestReader;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceRequest;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class InputDataManager {
	public ServiceDataList getServiceDataList(HttpServletRequest request) throws Exception {
		ByteArrayInputStream bas = null;
		IniServiceRequestReader isrr = null;
		ServiceRequest req = null;
		ServiceDataList sdl = null;
		
		try{
			String strINI = null;

			System.out.println(request.toString());
       		System.out.println("$$$$$$$$$$$$$$$$ Start URLEncoding Data $$$$$$$$$$$$$$$$$$$");
    		Enumeration e = request.getParameterNames();
    		String name="";
    		String value="";
    		while(e.hasMoreElements()){
    			name=(String) e.nextElement();
    			value=request.getParameter(name);
     			System.out.println("name - ["+name+"]");
    			System.out.println("value - ["+value+"]");
    		}
    		System.out.println("$$$$$$$$$$$$$$$$ End URLEncoding Data $$$$$$$$$$$$$$$$$$$");

       		System.out.println("$$$$$$$$$$$$$$$$ Start URLDecoding Data $$$$$$$$$$$$$$$$$$$");
    		// getParameter already returns decoded values, so this second pass prints what one
    		// more decode changes. A value with a '%' not followed by two hex digits makes decode
    		// throw, which ends the method in the catch with a null result.
    		Enumeration e1 = request.getParameterNames();
    		while(e1.hasMoreElements()){
    			name=(String) e1.nextElement();
    			value=request.getParameter(name);
     			System.out.println("name - ["+name+"]");
    			System.out.println("value - ["+URLDecoder.decode(value)+"]");
    		}
   			System.out.println("$$$$$$$$$$$$$$$$ End URLDecoding Data $$$$$$$$$$$$$$$$$$$");
   						
			// A missing xbini gives getParameter a null and makes decode throw. An absent, blank
			// or unreadable INI text therefore ends in a null return, through either the else
			// branch or the catch.
			strINI = URLDecoder.decode(request.getParameter("xbini"));	
			System.out.println("xbini="+request.getParameter("xbini"));
			if (strINI != null && !strINI.trim().equals("")){
				System.out.println("strINI 는 null이 아니다.");
				// getBytes uses the platform default charset, so the reader receives the text in
				// that encoding.
				bas = new ByteArrayInputStream(strINI.getBytes());
				isrr = new IniServiceRequestReader();
				req = isrr.read(bas);
				sdl = req.getServiceDataList();
				System.out.println("test로 찍어봄"+sdl);
			}else{
				return null;
			}
		}catch (Exception e){
			sdl = null;
			System.out.println("INI 데이터 읽는중 오류발생");
		}
		return sdl;
	}
}
