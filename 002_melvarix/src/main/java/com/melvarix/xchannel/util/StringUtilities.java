package com.melvarix.xchannel.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 문자열을 위한 유틸리티 클래스
 *
 */
public class StringUtilities {

	/** 줄구분자. 시스템 속성 "line.separator"를 참조한다. */
	public static final String LINE_SEP;
	/** 문자열의 배열이 검색 결과 아무것도 없을 때 이 배열 객체를 반환한다. */
	public static final String[] NULL_ARRAY = new String[0];
	
	static {
		LINE_SEP = System.getProperty("line.separator");
	}
	
	public static final char NL_SEP = (char)8;
	public static final char CR_SEP = (char)16;
		
	/**
	 * Private 생성자.
	 */
	private StringUtilities() {
	}
		
	public static String processSeparatorToC(String src){
		String dst = "";
    	if (src != null) {
    		dst = src.replace('\n', NL_SEP);
    		dst = dst.replace('\r', CR_SEP);
    	}
    	return dst;	
	}
	
	public static String processSeparatorFromC(String src){
		String dst = "";
    	if (src != null) {
    		dst = src.replace(NL_SEP, '\n');
    		dst = dst.replace (CR_SEP, '\r');
    	}
    	return dst;	
	}

	/**
	 * 현재 문자열이 비어있는지 검증한다.
	 * 
	 * @param str	검증할 문자열
	 * @return		문자열이 비어있는 경우는 <code>true</code>.
	 */
	public static boolean isEmpty(String str) {
		return isEmpty(str, false);
	}
	
	/**
	 * 현재 문자열이 비어있는지 검증한다.
	 * 
	 * @param str	검증할 문자열
	 * @param isTrim	앞뒤 공백을 제거하고 검증하는 경우는 <code>true</code>
	 * @return		문자열이 비어있는 경우는 <code>true</code>.
	 */
	public static boolean isEmpty(String str, boolean isTrim) {
		if (str == null) {
			return true;
		}
		return (isTrim ? str.trim().length() == 0 : str.length() == 0);
	}
	
	/**
	 * 검증하고자 하는 문자열이 모두 숫자인지 검증한다.
	 * 
	 * @param str					검증하고자 하는 문자열
	 * @return						모두 숫자인 경우는 <code>true</code>
	 */
	public static boolean isAllNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}	
	
	/**
	 * 현재 문자열이 알파벳과 숫자로만 이루어졌는지 검증한다.
	 * 
	 * @param str	검증할 문자열
	 * @return		알파벳과 숫자로만 이루어진 경우는 <code>true</code>.
	 */
	public static boolean isAlphaNumeric(String str) {
		int length = str == null ? 0 : str.length();
		if (length == 0) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!CharUtilities.isAlphaNumeric(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
		
	/**
	 * 참조 문자열이 모두 영문 반각문자로 이루어졌는지 검증한다.
	 * <p />
	 * <code>StringUtilities.isAllAscii(null) == false</code>
	 * <code>StringUtilities.isAllAscii("") == false</code>
	 * <code>StringUtilities.isAllAscii("abc") == true</code>
	 * <code>StringUtilities.isAllAscii("한글") == false</code>	
	 * 
	 * @param str					검증하고자 하는 문자열
	 * @return						모두 영문 반각 문자열인 경우는 <code>true</code>
	 */
	public static boolean isAllAscii(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!CharUtilities.isAscii(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}	
		
	/**
	 * 참조 문자열을 KSC5601 코드셋을 사용하는 한글 문자열로 변환한다.
	 * 
	 * @param str					참조 문자열
	 * @return						KSC5601로 변환된 문자열
	 */
	public static String toKorean(String str) {
		try {
			return new String(str.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException ex) {
			return str;
		}
	}	
		
	/**
	 * 참조 문자열을 <code>8859_1</code> 코드셋을 사용하는 영문 문자열로 변환한다.
	 * 
	 * @param str					참조 문자열
	 * @return						8859_1로 변환된 문자열
	 */
	public static String toEnglish(String str) { 
		try {
			return new String(str.getBytes("KSC5601"), "8859_1");
		} catch (UnsupportedEncodingException ex) {
			return str;
		}
	}

	/**
	 * 참조 문자열을 <code>delimiter</code>로 분할 구성한 문자열 배열을 반환한다.
	 * 
	 * @param			str 분할될 문자열
	 * @param			delimiter 구분할 영역의 구분자
	 * @return			분할된 문자열 배열
	 */
	public static String[] split(String str, char delimiter) {
		if (str == null) {
			return null;
		}
		if (str.length() == 0) {
			return NULL_ARRAY;
		}
		int index = str.indexOf(delimiter);
		if (index == -1) {
			return new String[] { str };
		}
		int start = 0;
		int end	= str.length();
		StringList list = new StringList();
		do {
			list.add(str.substring(start, index));
			start = (index + 1);
			index = str.indexOf(delimiter, start);
		} while (index != -1);
		list.add(str.substring(start));
		return list.toArray();
	}
	
	/**
	 * 참조 문자열을 <code>delimiter</code>로 분할 구성한 문자열 배열을 반환한다.
	 * 
	 * @param			str 분할될 문자열
	 * @param			delimiter 구분할 영역의 구분자열
	 * @return			분할된 문자열 배열
	 */
	public static String[] split(String str, String delimiter) {
		if (str == null) {
			return null;
		}
		if (str.length() == 0) {
			return NULL_ARRAY;
		}
		int index = str.indexOf(delimiter);
		if (index == -1) {
			return new String[] { str };
		}
		int start = 0;
		int end	= str.length();
		StringList list = new StringList();
		do {
			list.add(str.substring(start, index));
			start = (index + delimiter.length());
			index = str.indexOf(delimiter, start);
		} while (index != -1);
		list.add(str.substring(start));
		return list.toArray();
	}	
	
    /**
     * String 초기화
     * 
     * @param str	대입될 값을 가진 변수(String)
     * @return str, null인 경우는 빈 문자열
     */    
    public static String getString(String str){
    	return (str == null ? "" : str);        
    } 
    
    /**
     * String 형 변수가 숫자와 . - 로만 이루어졌는지 검증
     * 
     * @param value	.,-가 포함된 값을 가진 변수(String)
     * @return 값이 숫자형으로만 되어있을경우true, 그렇지 않을경우 false 반환
     */    
    public static boolean isDigit(String value){
        for (int i=0;i< value.length();i++){
            if (value.charAt(i)!='-' && value.charAt(i)!='.' &&  !Character.isDigit(value.charAt(i)))
                return false;
        }
        return true;
    }
    
    /**
     * Vector로 부터 String[]로 변환
     * 
     * @param vec	String을 담은 Vector
     * @return String[]
     */    
    public static String[] OneVectorToStringArray(Vector vec){
        String[] obj = new String[vec.size()];
        
        for (int i = 0; i < vec.size(); i++) {
            obj[i] = (String) vec.elementAt(i);
        }
        return obj;
    }    
            
}
