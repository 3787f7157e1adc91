package com.melvarix.wasf.common;

import java.io.Serializable;

/**
 * 사용자로 부터 받은 요청 값을 검증하는 추상 클래스
 */
public abstract class RequestVerifier implements Serializable {
	public abstract Object verify(Object key, Object value);
	
	public Object getValue(Object key, Object value){
		return verify(key, value);
	} 
}
