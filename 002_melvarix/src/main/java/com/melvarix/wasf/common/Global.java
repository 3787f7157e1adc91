/*
 * Process-wide singleton map of shared settings. A static block copies the table from Plugger into
 * a private static Hashtable, and put and get use that table instead of the inherited storage. Six
 * String keys (time, version, date, hostname, hostip, webapp.home) are computed afresh on every
 * get. toString shows those computed values and then every stored entry.
 */
package com.melvarix.wasf.common;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.util.Config;

import java.io.Serializable;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/***
 * 웹하드의 Servlet, JSP등에서
 * 공통적으로 사용될수 있는 모든 정보는 여기에 모아저장한다.
 * - 날짜 , 시간
 * - 환경 설정 값들
 * - 서버에서만 공유되는 결과 값들
 * - 등등.
 ***/
public class Global extends Hashtable implements Serializable{

	private static Global __global__ = null;

  	private static Hashtable sper = null;

	/* 설정값들을 plugin(Plugger)에서 가져와 복사한다. */
  	static{
		// Runs once at class load; a null table from Plugger leaves the store empty.
		Hashtable h = Plugger.setGlobal();
		sper = new Hashtable();
		if(h != null)
		{
			java.util.Enumeration e = h.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				Object value = (Object)h.get(key);
				sper.put(key,value);
			}
		}
	}

  	private Global(){
	}

	/**
	 * Creates the single instance lazily, checking again inside a lock on the class so that
	 * concurrent first callers share one object.
	 */
	public static Global getInstance(){
		if(__global__ == null){
			synchronized(Global.class){
				if(__global__ == null)
					__global__ = new Global();
			}
		}
		return __global__;
	}

	private static String getDate(){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
		Date d = new Date();
		String sTime = formatter.format(d);
		return sTime;
	}

	private static String getNow(){
		// Timestamp text drops trailing zero fractions, so its length varies; padding to 23 gives
		// a fixed width, e.g. a value ending in .5 is 21 characters and gets two spaces.
		return rpad(new Timestamp(System.currentTimeMillis()).toString(),23);
    }

	/**
	 * 문자열 오른쪽을 공백으로 채운다.
	 */
	private static String rpad(String s, int len){
		// Length is counted in bytes of the default charset, so multi-byte text counts as longer
		// and gets less padding.
		int rlen = s.getBytes().length;
		StringBuffer sb = new StringBuffer();
		if(rlen >= len)
			return s;
		else{
			sb.append(s);
			for(int i=rlen;i<len;i++)
				sb.append(' ');
		}
		return sb.toString();
	}

	// hashtable의 method
	public Object put(Object key, Object val){
	  return sper.put(key,val);
	}
	public Object get(Object key){
		// Computed keys win: a value put under one of these names is stored but get never returns
		// it.
		if(key instanceof String){
			if(key.equals("time"))
				return getTime();
			else if(key.equals("version"))
				return getVersion();
			else if(key.equals("date"))
				return getDate();
			else if(key.equals("hostname"))
				return getHostname();
			else if(key.equals("hostip"))
				return getHostIp();
			else if(key.equals("webapp.home")) //wasf.home
				return getWebappHome();
			else
				return sper.get(key);
		}else{
			return sper.get(key);
		}
  	}

	private Object getWebappHome()
	{
		String webappHome= System.getProperty("wasf.home");
		// Falls back to the current directory when the wasf.home system property is unset or
		// empty.
		if(webappHome == null || webappHome.length()==0)
			webappHome="."; // default dir

		return webappHome;
	}

	private String getTime(){
		java.util.StringTokenizer stk = new java.util.StringTokenizer(getNow());
		// Whitespace splits the padded timestamp into date and time; the time token keeps its
		// fraction and drops the padding.
		stk.nextToken();	// 날짜 부분
		return stk.nextToken();
    }
	private String getVersion(){
		return Config.getProperty("wasf.version");
    }
	private String getHostname(){
		try {
			return InetAddress.getLocalHost().getHostName();
		}catch(Exception e){
			return "Unknown Host";
		}
	}

    public String getHostIp(){
        String hostIp  = null;
		try {
			hostIp = InetAddress.getLocalHost().getHostAddress();
			return hostIp;
		}catch(Exception e){
			return "Unknown Host";
		}
	}

	public int String2Int(String s){
		try{
			return Integer.parseInt(s);
		}
		catch(Exception e)	{
			return 0;
		}
	}
	// for debugging
			public String toString(){
			StringBuffer strBuf = new StringBuffer();

			// build global values
			strBuf.append("[time:"+getTime()+"]");
			strBuf.append("[version:"+getVersion()+"]");
			strBuf.append("[date:"+getDate()+"]");
			strBuf.append("[hostname:"+getHostname()+"]");
			strBuf.append("[hostip:"+getHostIp()+"]");
			java.util.Enumeration e = this.sper.keys();
			while(e.hasMoreElements()){

				Object key = e.nextElement();
				strBuf.append("["+(key.toString())+":");
				Object values = this.get(key);
				strBuf.append(values.toString()+"]");
			}
			strBuf.append('\n');
			return strBuf.toString();
	}
}
