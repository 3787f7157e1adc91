package com.melvarix.wasf.common;

import com.melvarix.wasf.servlet.MultipartRequest;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/***
 * 사용자 요청값(파라미터들)을
 * 저장하기 위한용도
 */
public class UserRequest extends HashMap implements Serializable{
	
	private HttpServletRequest req;			// 실제 http request 저장
	private MultipartRequest multiReq;		// 실제 multipart request 저장
	/**
	 * This is read once when the class loads, so later config changes have no effect. The setting
	 * is compared case-insensitively: "unitoksc" gives 1, "ksctouni" gives 2, and a missing value,
	 * anything else or an exception gives -1, which means values pass through unchanged.
	 */
	private static int encodeType = getEncodeType();
	
	public UserRequest(){
	}
	
	public UserRequest(HttpServletRequest hsreq){
		req = hsreq;
		setHttpServletRequest(hsreq);
	}
	public UserRequest(MultipartRequest mpreq){
		multiReq = mpreq;
		setMultipartRequest(mpreq);
	}
	private static int getEncodeType(){
		String m = null;
		try {
			m = Config.getProperty("servlet.input.encode", "-1");
			if( m == null )
				return -1;
			if ( m.toLowerCase().equals("unitoksc") )
				return 1;
			else if ( m.toLowerCase().equals("ksctouni") )
				return 2;
			else
				return -1;
		} catch(Exception e) { return -1; }
	}
	
	/**
	 * 생성자(HashMap)
	 * @param h HashMap
	 */
	public UserRequest(HashMap h) {
		// Get entries
		java.util.Set set = h.entrySet();
		// Get iterator
		java.util.Iterator iter = set.iterator();
		// Get elements
		while(iter.hasNext()){
			java.util.Map.Entry entry=(java.util.Map.Entry)iter.next();
			Object o=entry.getKey();
			// Key should be a String for type safety.
			if(o instanceof String){
				String key=(String)o;
				// Check value type.
				o=entry.getValue();
				if(o instanceof String){
					String value=(String)o;
					this.put(key, value);
				}else if(o instanceof String[]){
					String[] valuer = (String[])o;
					this.put(key, valuer);
				}
			}
		}
	}
	
	/**
	 * 저장된 HttpServletRequest를 돌려준다.
	 * 
	 * @return 결과값
	 */
	public HttpServletRequest getHttpServletRequest() {
		if (req==null)
			return null;
		else 
			return req;
	}
	public MultipartRequest getMultipartRequest() {
		if (multiReq==null)
			return null;
		else 
			return multiReq;
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Hashmap으로 저장한다. 
	 * 
	 * 두개 이상의 Paramter가 같은 이름일 경우 Index 번를 부친다. 
	 * ex) (chk[0])
	 * 
	 * @param req HttpServletRequest
	 * @param boo 사용하지 않는다.
	 */
	public void setHttpServletRequest(HttpServletRequest req, boolean boo) {
        this.req = req;
		Enumeration values = req.getParameterNames();
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			// Repeated names are stored per value under indexed keys, for example chk=a&chk=b
			// gives "chk[0]"="a" and "chk[1]"="b". No plain "chk" key is stored.
			if (req.getParameterValues(name).length > 1) {
				for ( int i = 0; i < req.getParameterValues(name).length; i ++) {
					String value = this.encode(req.getParameterValues(name)[i]);
					String index = name + "[" + i + "]";
					this.put(index, value);
        }
			}
				else {
					String value = this.encode(req.getParameterValues(name)[0]);
					this.put(name, value);
				}
		}
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Hashmap으로 저장한다. 
	 *    
	 * @param req HttpServletRequest 
	 */
	public void setHttpServletRequest(HttpServletRequest req) {
		this.req = req;	
		Enumeration values = req.getParameterNames();
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			String[] reqValues = req.getParameterValues(name);
			if (reqValues != null) {
				// super.put stores the whole (possibly converted) array under the plain name, so
				// every value is kept without indexed keys.
				super.put(name, this.encode(reqValues));
			}
		}
	}
	private String[] encode( String[] sr ) {
		if ( encodeType == -1 )
			return sr;
		String[] rs = new String[ sr.length ];
		for ( int i = 0; i < sr.length ; i ++ ) {
			if ( encodeType == 1 )
				rs[i] = WasfUtil.UniToKSC( sr[i] );
			else if ( encodeType == 2 )
				rs[i] = WasfUtil.KSCToUni( sr[i] );
			else
				rs[i] = WasfUtil.KSCToUni( sr[i] );
		}
		return rs;
	}
	private String encode( String sr ) {
		if ( encodeType == -1 )
			return sr;
		String rs = null;
		if ( encodeType == 1 )
			rs = WasfUtil.UniToKSC( sr );
		else if ( encodeType == 2 )
			rs = WasfUtil.KSCToUni( sr );
		else
			rs = WasfUtil.KSCToUni( sr );
		return rs;
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Hashmap으로 저장한다. 
	 *   
	 * @param req MultipartRequest
	 */
	public void setMultipartRequest(MultipartRequest req) {
		Enumeration values = req.getParameterNames();
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			String[] reqValues = req.getParameterValues(name);
			// Multipart values are stored as they are, without the encode conversion.
			super.put(name, reqValues);
		}
	}
	/**
	 * This overload is reached when the static types are Object, for example through a HashMap
	 * reference. A String value is wrapped in a one-element array, replacing any stored array, and
	 * the old array is returned. Any other value is not stored, and the message text is returned
	 * in place of a previous value.
	 */
	public Object put(Object key, Object value) {
		String[] parmValues = getParameterValues((String)key);
		if (value instanceof String) {
		    if (parmValues == null) {
				parmValues = new String[1];
				parmValues[0] = (String) value;
				super.put(key, parmValues);
				return null;
			} else {
			     String[] values = new String[1];
			     values[0] = (String) value;
			     super.put (key, values);
			     return parmValues;
		    }
		} else {
			return "UserRequest는 String만을 Value로 사용할 수 있습니다.";
		}
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Local request에 저장한다. 
	 * @param name key이다. 
	 * @param value Value 값이다. 
	 */
	public void setParameter(String name, String value) {
	    // Appends to the stored values, for example ["a"] plus "b" gives ["a","b"].
	    String[] parmValues = getParameterValues(name);
	    if (parmValues != null) {
			String newValues[] = new String[parmValues.length + 1];
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<parmValues.length;i++) {
				newValues[i] = parmValues[i];
				sb.append(newValues[i]).append(",");
			}
			newValues[parmValues.length] = value;
			super.put(name, newValues);
			try {
				sb.deleteCharAt(sb.length());
			} catch ( Exception e ) {}
	    }else{
			parmValues = new String[1];
			parmValues[0] = value;
			super.put(name, parmValues);
	    }
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Local request에 저장한다. 
	 * 
	 * @param name key 이다. 
	 * @param values 배열로 된 values이다. 
	 */
	public void put(String name, String[] values) {
		super.put(name, values);
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 Local request에 저장한다. 
	 * 
	 * @param name key이다. 
	 * @param value Value 값이다. 
	 */
	public void put(String name, String value) {
		String[] values = new String[1];
		values[0] = value;
		super.put(name, values);
	}
	/**
	 * Table요청을 위한 추가됨.	
	 * @param name
	 * @param values
	 */
	public void puts(String name, String[][] values) {
		super.put(name, values);
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 requset 정보를 가져온다. 
	 * 
	 * @param name 저장된 key 이다. 
	 * @return 결과값
	 */
	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		if (values == null)
			return null;
		else 
			return values[0];
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 requset 정보를 가져온다. 
	 * 
	 * @param name 저장된 name 값이다
	 * @param index 저장된 Index 값이다. 
	 * @return 결과값 
	 */
	public String getParameter(String name, int index) {
		String[] values = getParameterValues(name);
		if (values == null)
			return null;
		else if (values.length <= index)
			return null;
		else 
			return values[index];
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 requset 정보의 명을 얻는다. 
	 * 
	 * @return 결과값 
	 */
	public java.util.Iterator getParameterNames() {
		return super.keySet().iterator();		
	}
	
	/**
	 * requset 정보를 WAS(java)으로 정의된 requset 정보를 가져온다. 
	 * 
	 * @param name key값 이다. 
	 * @return 결과값 
	 */
	public String[] getParameterValues(String name) {
		// Entries stored by puts hold String[][], so this cast throws ClassCastException for them,
		// and so do callers such as getParameter and toString.
		return (String[])super.get(name);
	}
	
	/**
	 * Table 요청인경우에만 사용한다. 
	 * 
	 * @param name key값이다. 
	 * @return 결과값 
	 */
	public String[] getTableNameValues(String name) {
		String keys[] = new String[super.size()], values[] = null;
		int count = 0;
		java.util.HashMap table = new java.util.HashMap();
		java.util.Iterator e = super.keySet().iterator();
		while (e.hasNext()) {
			keys[count] = (String) e.next();
			values = (String[])super.get(keys[count]);
			if (keys[count].indexOf(".") != -1){
				// Keys are cut at the first dot, so "emp.name" and "emp.age" both become "emp".
				// The one reached last in HashMap iteration order wins, and that order is not
				// fixed.
				keys[count] = keys[count].substring(0, keys[count].indexOf(".") );
			}
			table.put(keys[count],values);
			count++;
		}
		if (keys != null) {
			for ( int i = 0; i < keys.length; i ++ ) {
				if (keys[i].equals(name)) {
					return (String[])table.get(keys[i]);
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 저장된 파라미터들을 문자열로 보여준다. 
	 * 
	 * @return 결과값
	 */
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		java.util.Iterator e = super.keySet().iterator();
		while(e.hasNext()){
			String key = (String) e.next();
			strBuf.append("["+key+":");
			String[] values = getParameterValues(key);
			for(int i=0;i<values.length;i++){
				strBuf.append("{");
				strBuf.append(values[i]);
				strBuf.append("}");
			}
			strBuf.append("]");
		}
		strBuf.append('\n');
		return strBuf.toString();
	}
	public Object get(Object key){
		Object o = null;
		String[] ss = null;
		o = super.get(key);
		// Arrays yield only their first element, and an empty array throws. Other stored types,
		// such as String[][], are returned as they are.
		if (o instanceof String[]){
			ss = (String[])o;
			o = (Object)ss[0];
		}
		return o;
	}
	public Object get(String key)
	{
	  Object o = null;
	  String[] ss = null;

	  if( WasfUtil.isIndexedColumn(key))
	  {
		String colName=WasfUtil.getIndexedColumnName(key);
		String idxStr=WasfUtil.getIndexedColumnIndexStr(key);
		// Chosen over get(Object) when the key's static type is String. A non-numeric index string
		// throws NumberFormatException.
		return get(colName,Integer.parseInt(idxStr));
	  }
	  else{
	 	 o = super.get(key);
	  }

	  if (o instanceof String[]){
		ss = (String[])o;
		o = (Object)ss[0];
	  }
	  return o;
	}
	public Object get(Object key,int index){
		Object o = null;
		String[] ss = null;
		o = super.get(key);
		if (o instanceof String[]){
			ss = (String[])o;
			// index가 값의 갯수 이상이면 예외가 발생한다.
			o = (Object)ss[index];
		}
		return o;
	}
   	/**
   	 * The key is typed Object, so this calls get(Object), not get(String), and indexed keys are
   	 * not split. A missing key or a non-numeric value gives 0.
   	 */
   	public int getInt(Object key){
   		String s = (String)get(key);
		try{return Integer.parseInt(s);}catch(java.lang.NumberFormatException nfe){return 0;}
	}
	public static void main(String[] args){

   		UserRequest ur = new UserRequest();
   		ur.put("aa","aaaaaaaaaaa");
   		String[] s = new String[2];
   		s[0] = "aaa0";
   		s[1] = "aaa1";
   		ur.put("bb",s);

		HashMap h = ur;
   		Object o =  ur.get("bb");


   		System.out.println(o);
   		System.out.println(ur);
   		System.out.println(ur.size());

   }


}
