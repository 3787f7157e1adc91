package com.melvarix.ewc.util;

/**
 * {@code char}와 관련된 유틸리티를 제공한다.
 */
public class CharUtilities {
	/** NULL 문자를 정의한다. */
	public static final char NULL = '\0';
	/** CR 문자를 정의한다. */
	public static final char CR = '\r';
	/** LF 문자를 정의한다. */
	public static final char LF = '\n';

	/**
	 * 인스턴스를 생성한다.  
	 */
	private CharUtilities() {
	}

	/**
	 * 문자가 알파벳이면 {@code true}를 반환한다.  
	 * @param ch 문자
	 * @return 알파벳 여부
	 */
	public static boolean isAlphabet(char ch) {
		return isHalfWidthAlphabet(ch) || isFullWidthAlphabet(ch);
	}

	/**
	 * 문자가 알파벳 혹은 숫자이면 {@code true}를 반환한다.
	 * @param ch 문자
	 * @return 알파벳 혹은 숫자 여부
	 */
	public static boolean isAlphaNumeric(char ch) {
		return isAlphabet(ch) || Character.isDigit(ch);
	}

	/**
	 * 문자가 아스키코드의 범위 안에 있는지 여부를 반환한다.
	 * @param ch 문자
	 * @return 아스키코드의 범위 안에 있는 경우 {@code true}
	 */
	public static boolean isAscii(char ch) {
		return (ch & 0xff80) == 0;
	}

	/**
	 * 유니코드 형태의 문자열을 반환한다.
	 * @param ch 문자
	 * @return 유니코드 형태의 문자열
	 */
	public static String toUnicodeString(char ch) {
		int code = ch & 0xffff;

		if (code < 0x10) {
			return "u000" + Integer.toHexString(code);
		} else if (code < 0x100) {
			return "u00" + Integer.toHexString(code);
		} else if (code < 0x1000) {
			return "u0" + Integer.toHexString(code);
		}

		return "u" + Integer.toHexString(code);
	}

	/**
	 * 알파벳(반각 영문자)의 문자 범위 값을 갖는지 여부를 반환한다.
	 * @param ch 문자
	 * @return 알파벳 영문자 일 경우 {@code true}
	 */
	private static boolean isHalfWidthAlphabet(char ch) {
		return (((ch >= 0x0061) && (ch <= 0x007a)) || ((ch >= 0x0041) && (ch <= 0x005a)));
	}

	/**
	 * 알파벳(전각 영문자)의 문자 범위 값을 갖는지 여부를 반환한다.
	 * @param ch 문자
	 * @return 알파벳 영문자 일 경우 {@code true}
	 */
	private static boolean isFullWidthAlphabet(char ch) {
		return (((ch >= 0xff41) && (ch <= 0xff5a)) || ((ch >= 0xff21) && (ch <= 0xff3a)));
	}
}
