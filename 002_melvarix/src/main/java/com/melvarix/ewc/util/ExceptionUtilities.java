package com.melvarix.ewc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 예외와 관련된 유틸리티를 제공한다.
 */
public class ExceptionUtilities {
	/**
	 * 인스턴스를 생성한다.  
	 */
	private ExceptionUtilities() {
	}

	/**
	 * 문자열로 변환한다.
	 * @param th 발생한 예외
	 * @return 문자열로 변환된 예외
	 */
	@SuppressWarnings("resource")
	public static String toString(Throwable th) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream pout = new PrintStream(out);
		th.printStackTrace(pout);
		pout.close();
		try {
			out.close();
		} catch (IOException ex) {
			// 처리하지 않는다.
		}
		return out.toString();
	}
}
