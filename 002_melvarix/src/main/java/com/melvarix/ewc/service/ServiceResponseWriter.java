package com.melvarix.ewc.service;

import com.melvarix.common.io.ByteBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public interface ServiceResponseWriter {
	
	public static final String ENC_COMPRESS    = "ENC&COMPRESS";
	public static final String COMPRESS_ENC    = "COMPRESS&ENC";
	
	public static final String ENC             = "ENC";
	public static final String COMPRESS        = "COMPRESS";
	
	/**
	 * <CODE>ServiceResponse</CODE> 데이타를 적합한 형식으로 출력하기 위해 
	 * 출력스트림에 기록한다.
	 * 
	 * @param out 응답 데이타를 출력하기 위한 출력스트림
	 * @param res 처리 결과 데이타
	 * @exception IOException 입출력 오류가 있는 경우 
	 */
	public void write(OutputStream out, ServiceResponse res)
	throws IOException;

	public void setContext(Hashtable context);
	
	public void write(OutputStream out, ServiceResponse res, String key)
	throws IOException;
	
	public ByteBuffer getOutputData();

}
