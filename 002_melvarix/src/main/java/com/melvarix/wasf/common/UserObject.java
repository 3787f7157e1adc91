/*
 * Per-user session map whose binding to an HTTP session can trigger a history write. A static
 * block builds a sorted list of key names to log. toXML and toString emit only entries whose key
 * is in that list. valueBound sends the object to the history logger when an EFXWRITE flag is set,
 * then clears the flag and the logged keys.
 */
package com.melvarix.wasf.common;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/***
 * 사용자 정보객체
 * 1. 예컨대 다양한 EF의 파라미터들을 일시적으로 세션상태로 유지해야 할때
 *
 */

public class UserObject extends Hashtable implements HttpSessionBindingListener,Serializable {

    private static Object[] __logging_item__ = null;

    private static final SecureRandom __random__ = new SecureRandom();
    
    static{
	WasfUtil wu = WasfUtil.getInstance();
	
	// When a list is configured, the fixed names SERVICE, ACTION, LOGIN and LOGOUT are appended to
	// it; otherwise only LOGIN and LOGOUT are logged.
	String _tmp_ = Config.getProperty( "servlet.session-tracking" );
	if(_tmp_ != null)
	    _tmp_ += ",SERVICE, ACTION, LOGIN, LOGOUT";
	else 
	    _tmp_ = "LOGIN, LOGOUT";
	
	__logging_item__ = ((Object[])wu.StringToArray(_tmp_,","));
	// Sorting is required because isLoggable looks keys up with binary search.
	Arrays.sort(__logging_item__);
    }

     public UserObject() {}

     public UserObject(String uid) {
	  super();
	  // Drops the first two characters of the random double's text to form the session key, e.g.
	  // 0.4821 gives 4821.
	  String randkey = String.valueOf(__random__.nextDouble()).substring(2);
	  put("userkey",randkey);
	  put("userid",uid);
     }

     // 이 객체가 Session에 바인딩 되는(set) 상태일때 호출되는 리스너
  	public void valueBound(HttpSessionBindingEvent e) {
		//^_^ clear & log history
  		if (get("EFXWRITE") != null) {
	    	// The record is written before the logged keys are removed, so it includes them;
	    	// clearing them means the next flagged binding records only values set since then.
	    	Plugger.getHistoryLogger().historyWrite(this);
	    	this.remove("EFXWRITE");

		// 기록한 항목들을 제거한다.
			for(int i=0; i<__logging_item__.length;i++){
				remove((String)__logging_item__[i]);
			}
  		}
  	}
  	// 이 객체가 Session에 Unbinding되는(remove) 상태일때 호출되는 리스너
  	public void valueUnbound(HttpSessionBindingEvent e) {
  	}

	  
    private static String isLoggable(Object key) throws ArrayIndexOutOfBoundsException{
		int i = Arrays.binarySearch(__logging_item__, key);
		if(i<0) // not exists in array
			return null;
		else 
			return (String)key;
    }

	// for debugging
    public String toString(){
	StringBuffer sb = new StringBuffer();
	String key = null;
	sb.append("UserObject(");
	sb.append(get("userid")).append(": ").append(get("userkey")).append(")\n");
			
	for(java.util.Enumeration e=keys();e.hasMoreElements();){
	    try{
		Object ok = e.nextElement();
		key = isLoggable(ok);
	    }catch(ArrayIndexOutOfBoundsException ex){// pass
	    }
	    if(key==null || key.equals("userkey") || key.equals("userid"))
		continue;
	    sb.append(key).append(" -> ").append(get(key)).append("\n");
	}
	return sb.toString();
    }
	 
    public String toXML(){
		StringBuffer sb = new StringBuffer();
		String key = null;
		String value = null;
		sb.append("<UserObject id=\"").append(get("userid")).append("\" key=\"").append(get("userkey"));
		sb.append("\">\n");
		
		for(java.util.Enumeration e = keys();e.hasMoreElements();){
			try{
				Object ok = e.nextElement();
				key = isLoggable(ok);
			}catch(ArrayIndexOutOfBoundsException ex){// pass
			}
			// userid and userkey already go into the element attributes, so they are skipped here
			// along with unlisted keys.
			if(key==null || key.equals("userkey") || key.equals("userid"))
				continue;

			sb.append("\t<").append(key).append(">");
			value = String.valueOf(get(key));
			sb.append(value).append("</").append(key).append(">").append("\n");
		}
		sb.append("</UserObject>\n");
		return sb.toString();
    }
	 
	public static void main(String[] args) {
		UserObject uo = new UserObject("testuser");
		uo.put("ACTION","t11111111111111111");
		uo.put("RESULT",new Hashtable());
		System.out.println(uo.toXML());
	}
	 
}
