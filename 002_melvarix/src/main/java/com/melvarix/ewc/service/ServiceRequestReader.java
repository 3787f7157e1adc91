package com.melvarix.ewc.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public interface ServiceRequestReader
{
	public static final String DEC_COMPRESS = "DEC&DECOMPRESS";   //DEC->DECOMPRESS;
	public static final String COMPRESS_DEC = "DECOMPRESS&DEC";

	public static final String DEC          = "DEC";
	public static final String COMPRESS     = "DECOMPRESS";
	
	/**
	 * 클라이언트의 데이타 처리 요청 내용을 구문 분석하여 
	 * <CODE>ServiceRequest</CODE> 객체로 반환한다.
	 * 
	 * @param inputStream 요청 데이타를 읽기 위한 입력스트림
	 * @return 처리하고자 하는 데이타
	 * @throws IOException 입출력 오류가 있는 경우
	 */
	public ServiceRequest read(InputStream inputStream)
	throws IOException;

	public void setContext(Hashtable context);
	
	public ServiceRequest read(InputStream inputStream, String key)
	throws IOException;
	
}
