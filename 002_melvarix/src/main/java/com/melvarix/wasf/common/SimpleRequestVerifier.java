package com.melvarix.wasf.common;

/**
 * r5, request.r5 키에는 고정 패턴을 돌려주고,
 * 배열 값은 첫번째 값을 돌려준다.
 */
public class SimpleRequestVerifier extends RequestVerifier {
	public Object verify(Object key, Object value){
		if(key.equals("r5")) 
			return "p%";	
		else if(key.equals("request.r5"))
			return "a%";
		else if(value instanceof String[])
			return ((String[])value)[0];
		else
			return value;
	}
}
