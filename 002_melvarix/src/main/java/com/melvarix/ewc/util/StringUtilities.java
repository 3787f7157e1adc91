/*
 * Static helpers that keep no state of their own. They swap line breaks for the '\b' and 0x0010
 * separator characters and back, test strings for emptiness and character classes, re-decode
 * between ISO-8859-1 and KSC5601, split on a delimiter, zero-pad, right-trim and replace one
 * match.
 */
package com.melvarix.ewc.util;

import com.melvarix.common.io.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringUtilities {

	static Log log = LogFactory.getLog(StringUtilities.class);
	public final static String LINE_SEP = System.getProperty("line.separator");
	
	public final static String[] NULL_ARRAY = new String[] {};

	/**
	 * NL_SEP and CR_SEP hold the characters that processSeparatorToC writes in place of '\n' and
	 * '\r'.
	 */
	public final static char NL_SEP = '\b'; 
	public final static char CR_SEP = (char)0x0010; 
	
	private StringUtilities() {
		
	}

	/**
	 * LF(\n)를 PG대응용 LF(\b)로 변환함
	 */
	public static String processSeparatorToC(String src) {

		String dst = "";
		if (src != null) {
			// A null input yields "" rather than null; "a\r\nb" becomes "a", 0x0010, '\b', "b".
			dst = src.replace('\n','\b').replace('\r',(char)0x0010);
		}

		return dst;
	}

	/**
	 * LF(\n)를 PG대응용 LF(\b)로 변환함
	 */
	public static ByteBuffer processSeparatorToC(ByteBuffer src) {

		ByteBuffer dst = null;
		if (src != null) {
			// Unlike the String overload, a null buffer comes back as null.
			dst = src.replace('\n','\b').replace('\r',(char)0x0010);
		}

		return dst;
	}

	/**
	 * LF(\b)를 Java용 LF(\n)로 변환함
	 */
	public static String processSeparatorFromC(String src) {

		String dst = "";
		if (src != null) {
			// (char)0x0008 is '\b', so this undoes processSeparatorToC; a '\b' or 0x0010 already
			// in the original text also comes back as '\n' or '\r'.
			dst = src.replace((char)0x0008,'\n').replace((char)0x0010,'\r');
		}
		
		return dst;
	}

	public static boolean isEmpty(String str) {
		return isEmpty(str, false);
	}

	public static boolean isEmpty(String str, boolean isTrim) {

		if (str == null) {
			return true;
		}
		// With isTrim true a whitespace-only string such as "  " counts as empty.
		return (isTrim) ? (str.trim().length() == 0) : (str.length() == 0);
	}

	public static boolean isAllNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i=0;i<str.length();i++) {
			if (!java.lang.Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaNumeric(String str) {

		int length = (str == null) ? 0 : str.length();
		if (length == 0) {
			return false;
		}

		for (int i=0;i<length;i++) {
			if (!CharUtilities.isAlphaNumeric(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isAllAscii(String str) {

		if (str == null || str.length() == 0) {
			return (false);
		}
		for (int i=0;i<str.length();i++) {
			if (!CharUtilities.isAscii(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String toKorean(String str) {
		try {
			// Encodes each char as one ISO-8859-1 byte and re-decodes those bytes as KSC5601; if
			// either charset is unsupported the input is returned unchanged.
			return new String(str.getBytes("8859_1"),"KSC5601");
		} 
		catch (UnsupportedEncodingException ex) {
			return str; 
		}
	}
	
	public static String toEnglish(String str) {
		try {
			return new String(str.getBytes("KSC5601"),"8859_1");
		} 
		catch (UnsupportedEncodingException ex) {
			return str; 
		}
	}

	public static String[] split(String str, char delimiter) {

		// null gives null, "" gives the shared NULL_ARRAY, and a string without the delimiter
		// gives a one-element array.
		if (str == null) {
			return null;
		} 
		else if (str.length() == 0) {
			return NULL_ARRAY;
		}
		int index = str.indexOf(delimiter);
		if (index == -1) {
			return new String[] {str};
		}
		
		int start = 0;
		int end = str.length();
		
		StringList list = new StringList();
		do {
			// Adjacent delimiters give empty pieces: "a,,b" yields "a", "", "b".
			list.add(str.substring(start,index));
			start = index + 1;
			index = str.indexOf(delimiter,start);
		} while (index != -1);
		
		// The tail after the last delimiter is always added, so "a," yields "a" and "".
		list.add(str.substring(start));
		return list.toArray();
	}

	public static String[] split(String str, String delimiter) {

		if (str == null) {
			return null;
		} 
		else if (str.length() == 0) {
			return NULL_ARRAY;
		}
		int index = str.indexOf(delimiter);
		if (index == -1) {
			return new String[] {str};
		}
		
		int start = 0;
		int end = str.length();
		
		StringList list = new StringList();
		
		do {
			list.add(str.substring(start,index));
			// Skips the whole delimiter: for "a::b" with "::", index 1 adds "a", start becomes 3,
			// and "b" is added after the loop.
			start = index + delimiter.length();
			index = str.indexOf(delimiter,start);
		} while (index != -1);
		
		list.add(str.substring(start));
		return list.toArray();
	}


	/**
	 * null을 넘기면 ""(empty)을 return 함.
	 */
	public static String getString(String str) {
		return (null == str) ? "" : str;
	}


	public static boolean isDigit(String value) {

		for ( int i = 0 ; i < value.length() ; i++ )
		{
			// '-' and '.' pass at any position and count, so "1.2.-3" returns true, as does an
			// empty string.
			if(value.charAt(i) != '-' && value.charAt(i) != '.')
			{
				if ( !java.lang.Character.isDigit(value.charAt(i)))
					return false;
			}
		}

		return true;
	}

	/* Vector에 담긴 데이타를 String Array로 처리한다. */
	public static String[] OneVectorToStringArray(Vector vec)
	{
		String obj[];
		obj = new String[vec.size()];
		/* FOR 루션을 돌면서 String형으로 Cast 한다. */
		for(int x = 0; x < vec.size(); x++){
			obj[x] = (String)vec.elementAt(x);
		}

		return obj;
	}

	public static String rtrim(String text){
		int i = text.length() - 1;
		while (i >= 0 ) {
			char c = text.charAt(i);
			// isSpaceChar matches Unicode space separators but not control characters such as
			// '\t', so trailing tabs stay.
			if (!java.lang.Character.isSpaceChar(c)) break;
			i--;
		}
		// For "ab  " the index stops at 1 and "ab" is returned; an all-space string gives "".
		return (i == text.length() - 1) ? text : text.substring(0, i + 1);
	}

	/**
	 * 입력받은 자리수만큼 Front에 Zerofill
	 */
	public static String fillFrontZero(int len, String in)	
	{
		StringBuffer sb = new StringBuffer();
    
		in = in.trim(); 
		// Padding is counted after trimming: len 5 and " 42" give "00042"; a longer input is not
		// truncated.
		for (int i = 0; i < len - in.length(); i++)
		{	
 		sb.append("0");
		}
 
		sb.append(in);
		return sb.toString();
	}

	/**
	 * 입력받은 자리수만큼 Back에 Zerofill
	 */
	public static String fillBackZero(int len, String in)	
	{
		StringBuffer sb = new StringBuffer();
		
		in = in.trim(); 
		for (int i = 0; i < len - in.length(); i++)		
			sb.append("0");
	
		sb.toString();		
		return new StringBuffer().append(in).append(sb).toString();
	}

	/**
	 * prestr에서 처음 나오는 find 하나만 change로 바꾼다.
	 */
	public static String replace(String prestr, String find, String change) {

		String str = new String();
		str = prestr;
		int endfile_pos= find.length(); // find의 길이

		// str안애 find에 해당하는 값을 찾아서
		// 그 첫자리가 어딘지 리턴한다
		int num=str.indexOf(find);
		// 찾지 못할 경우 음수값이 넘어오기 때문에 음수가 아닐경우만
		// 즉 그 눔이 존재할 경우만 프로세스를 진행한다.
		if(num > -1){
			// str을 스트링버퍼로 처리한다.
			StringBuffer string_buff = new StringBuffer(str);
			// 찾은 자리를 change로 바꾸고 문자열로 되돌린다.
			str=string_buff.replace(num, num+endfile_pos, change).toString();
		}

		return str;

	}
}
