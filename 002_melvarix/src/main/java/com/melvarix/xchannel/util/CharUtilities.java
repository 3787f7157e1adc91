package com.melvarix.xchannel.util;

/**
 * 문자를 위한 유틸리티 클래스
 *
 */
public class CharUtilities {
	
	public static final char NULL = 0x00;
	
	public static final char CR   = 0x0D;
	
	public static final char LF   = 0x0A;
	
	/**
	 * Private 생성자.
	 */
	private CharUtilities() {
	}
	
	/**
	 * 현재 문자가 알파벳 여부를 검증한다.
	 * 
	 * @param ch	검증할 문자
	 * @return	알파벳인 경우 true, 아닐 경우 false.
	 */
	public static boolean isAlphabet(char ch) {
		return isHalfWidthAlphabet(ch) || isFullWidthAlphabet(ch);
	}
	
	/**
	 * 현재 문자가 알파벳과 숫자인지 여부를 검증한다.
	 * 
	 * @param ch	검증할 문자
	 * @return	알파벳이거나 숫자인 경우 true, 아닐 경우 false.
	 */
	public static boolean isAlphaNumeric(char ch) {
		return isAlphabet(ch) || Character.isDigit(ch);
	}
	
	/**
	 * 현재 문자가 반각여부를 검증한다.
	 * 
	 * @param ch	검증할 문자
	 * @return	반각인 경우 true, 아닐 경우 false.
	 */
	public static boolean isAscii(char ch) {
		return ((ch & 0xFF80) == 0);
	}
	
	/**
	 * 주어진 문자를 16진수 u타입 문자로 정의한 코드 문자열로 변환한다.
	 * 
	 * @param ch	변환하고자 하는 문자
	 * @return		u타입 문자열
	 */
	public static String toUnicodeString(char ch) {
		int i = ch & 0xFFFF;
		if (i < 0x0010) {
			return "u000" + Integer.toHexString(i);
		} else if (i < 0x0100) {
			return "u00" + Integer.toHexString(i);
		} else if (i < 0x1000) {
			return "u0" + Integer.toHexString(i);
		}
		return "u" + Integer.toHexString(i);
	}
	
	/**
	 * 현재 문자가 반각 알파벳 여부를 검증한다. (주로 유니코드에서 사용)
	 * 
	 * @param ch	검증할 문자
	 * @return	반각 알파벳인 경우 true, 아닐 경우 false.
	 */
	private static boolean isHalfWidthAlphabet(char ch) {
		return (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')));
	}

	/**
	 * 현재 문자가 전각 알파벳 여부를 검증한다. (주로 유니코드에서 사용)
	 * 
	 * @param ch	검증할 문자
	 * @return	전각 알파벳인 경우 true, 아닐 경우 false.
	 */
	private static boolean isFullWidthAlphabet(char ch) {
		return (((ch >= '\uFF41') && (ch <= '\uFF5A')) || ((ch >= '\uFF21') && (ch <= '\uFF3A')));
	}

}
