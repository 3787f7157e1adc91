package com.melvarix.ewc.service;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * JDK 기본 Properties를 사용해서 구현한다.
 */
public class PropertyServiceResource implements ServiceResource {
	public final static String PREFIX_SERVICE_MESSAGE = "service.message.";
	private Properties resources;
	
	public PropertyServiceResource() {
	}
	
	public String getServiceMessage(int state) {
		return getString(new StringBuffer()
				.append(PREFIX_SERVICE_MESSAGE).append(state).toString());
	}
	
	public String getServiceMessage(int state, Object param) {
		return getString(new StringBuffer()
				.append(PREFIX_SERVICE_MESSAGE).append(state).toString(), param);
	}

	public String getServiceMessage(int state, List params) {
		return getString(new StringBuffer()
				.append(PREFIX_SERVICE_MESSAGE).append(state).toString(), params);
	}
	
	public String getString(String key) {
		return resources == null ? null : resources.getProperty(key);
	}
	
	/**
	 * param을 format string에 적용해서 결과를 반환한다.
	 * java.text.MessageFormat을 사용해서 처리하기 때문에
	 * template은 {index, format...}형식이다.
	 * param이 array인 경우 그대로 Object[]로 사용하고,
	 * 아닌 경우 하나짜리 Object[]로 감싼다.
	 * 
	 * @param param param can be a simple object or object array
	 * @see java.text.MessageFormat
	 */
	public String getString(String key, Object param) {
		if (resources != null && resources.containsKey(key)) {
			String template = resources.getProperty(key);
			Object[] list = param.getClass().isArray() ?
				(Object[])param : new Object[] { param };
			return MessageFormat.format(template, list);
		}
		return null;
	}

	/**
	 * {@link ServiceResource}의 {@link ServiceResource#getString(String, List)}를
	 * 구현한다.
	 * {@link #getString(String, Object)}와 다른 점은
	 * 두번째 파라메터로 {@link java.util.List}객체를 받는다는 것이다.
	 * 
	 * @param params list of parameters(match index of java.text.MessageFormat)
	 */
	public String getString(String key, List params) {
		if (resources != null && resources.containsKey(key)) {
			String template = resources.getProperty(key);
			return MessageFormat.format(template, params.toArray());
		}
		return null;
	}

	public void load(String fileName) throws IOException {
		InputStream in = null;
		BufferedInputStream bin = null;
		
		try {
			in = new FileInputStream(fileName);
			bin = new BufferedInputStream(in);
			load(bin);
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException ex) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public void load(InputStream in) throws IOException {
		if (resources == null)
			resources = new Properties();
		else
			resources.clear();
		resources.load(in);
		
		//영문만 제대로 로드되고, 한글은 깨져서 로드돼서
		//아래와 같이 로드해야만 한다.
		
		// load하면서 KSC5601로 인코딩 된 문자를
		// ISO8859 stream으로 자바가 읽어들여서 다시 저장하면서
		// KSC5601로 decoding한다.
		Enumeration enumeration = resources.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			String value = resources.getProperty(key);
			resources.setProperty(toKorean(key), toKorean(value));
		}
	}

	private String toKorean(String str) {
		try {
			return new String(str.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException ex) {
			return str;
		}
	}
}
