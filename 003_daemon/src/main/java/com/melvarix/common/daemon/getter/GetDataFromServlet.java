/*
 * Fetches data for a category from a servlet. The request parameters are sent as a form-encoded
 * POST, and the response is read back as one serialized `EFRecordSet`. `runDataMining` must run
 * before `returnGetterResult` for the result to reflect the request. Before any run, or after a
 * failed run, the result is built from the empty record set made in the constructor, or from the
 * set kept by the last successful run. The URL and return type come from the category's settings
 * through the inherited `xConf` and `category`.
 */
package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;

import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetDataFromServlet extends GetterFactory {

	static Log log = LogFactory.getLog(GetDataFromServlet.class);
	
	private EFRecordSet efrcd = null;
	
	public GetDataFromServlet(String cat){
		super(cat);
		
		// Starts as an empty record set, so `returnGetterResult` has something to convert even if
		// mining never succeeds.
		efrcd = new EFRecordSet();
	}
	
	public void runDataMining(DaemonContext context) {
		
		if(!this.isAvaliable()){
			log.error("기능이 off되어 있습니다.");
			return;
		}
		
		UserRequest ureq = context.getUserRequest();
		
		if(ureq == null || ureq.size() == 0){
			log.error("userrequest가 비었습니다. 반드시 체크해야할 값을 설정 하십시요.");
			return;
		}

		String returnType = xConf.getProperty("returnType", null, category);
		
		// Return types beginning with "%o" are rejected, because only the stream response is
		// handled here.
		if(returnType.startsWith(ObjectStr)){
			log.error("Servlet에서는 Stream Type만 지원합니다. 환경설정을 확인 하세요.");
			return;
		}
		
		String urlStr = xConf.getProperty("url", null, category);
		if(urlStr == null || urlStr.length() == 0){
			log.error("Servlet에서는 url을 지정해야 합니다.");
			return;
		}
		
		URL url = null;
		URLConnection uConn = null;
		BufferedOutputStream bout = null;
		ObjectInputStream oIn = null;

		try{
			url = new URL(urlStr);
			uConn = url.openConnection();
			uConn.setDoInput(true);
			uConn.setDoOutput(true);
			uConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			StringBuffer sbf = new StringBuffer();
			int cnt = 0;
			String name = null;
			
			// Parameter names come from the keys of the "_PARAM_" map in the context. Their values
			// are taken from the `UserRequest`, not from the map.
			HashMap hMap = (HashMap)context.get("_PARAM_");
			Set kSet = hMap.keySet();
			Iterator ite = kSet.iterator();
			while(ite.hasNext()){
				name = (String)ite.next();
				
				// With keys a and b holding request values 1 and 2, the body becomes "a=1&b=2". A
				// null request value is sent as the text "null".
				if(cnt > 0){sbf.append("&");}
				cnt++;
				
				sbf.append(name).append("=").append(URLEncoder.encode(String.valueOf(ureq.getParameter(name)), "EUC-KR"));
			}
						
			if(log.isDebugEnabled()){log.debug(sbf.toString());}
			
			byte[] data = sbf.toString().getBytes();
			
			bout = new BufferedOutputStream(uConn.getOutputStream());
			
			bout.write(data, 0, data.length);
			bout.flush();
			
			if(log.isDebugEnabled()){log.debug("Reqjuest Write Success");}
			
			// The response body must be a Java-serialized object, and it is expected to be an
			// `EFRecordSet`. Any other type fails the cast below and is logged.
			oIn = new ObjectInputStream(uConn.getInputStream());
			Object o = oIn.readObject();
			
			if(o == null){
				log.error("Response is null");
				return;
			}
			
			// Replaced only on success, so a failed run keeps the record set from the constructor
			// or the previous run.
			this.efrcd = (EFRecordSet)o;
			
		}catch(Exception e){
			log.error("data mining fail",e);
		}finally{
			try{
				if(oIn != null){oIn.close();}
				if(bout != null){bout.close();}
			}catch(Exception e){}
			
			oIn = null;
			bout = null;
			uConn = null;
		}
		
	}

	public Object returnGetterResult() {
		try{
			return toServiceResponse(this.efrcd);
		}catch(java.sql.SQLException e){
			// The SQL failure is rethrown unchecked and keeps only its message, not its cause.
			throw new IllegalStateException(e.getMessage());
		}
	}

}
