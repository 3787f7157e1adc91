/*
 * Static and instance helpers used across the framework: file reading and writing, fixed-width
 * padding of strings and byte arrays, big-endian byte/int conversion, parsing of column
 * identifiers such as "sum(x)" or "col[3]" and of simple comparison expressions, number and date
 * formatting, and random file names. Instance methods are reached through the lazily built
 * singleton from getInstance, while most parsing and formatting helpers are static. State shared
 * by all callers is the singleton itself, the line counter used by getLineNo and one Random used
 * by getRandomString.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.common.UserRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

public class WasfUtil implements Serializable {
	/**
	 * Commons Logging logger; UniToKSC, KSCToUni and getLineNo write to it.
	 */
	static org.apache.commons.logging.Log log = LogFactory.getLog(WasfUtil.class);
	/**
	 * Singleton returned by getInstance; stays null until the first call.
	 */
	private static WasfUtil __util__ = null;

	/**
	 * Shared counter behind getLineNo; being static, every caller advances the same sequence.
	 */
	private static int lineNo = 0;
	/**
	 * One shared generator so repeated getRandomString calls draw from a single sequence rather
	 * than reseeding each time.
	 */
	private static Random _wasfRandom_ = new Random();

	private WasfUtil() {
	} // private하게 선언

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each building an instance.
	 */
	public static WasfUtil getInstance() {
		if (__util__ == null) {
			synchronized(WasfUtil.class) {
				if (__util__ == null) {	
                    __util__ = new WasfUtil (); 
                }
			}			
		}
		// return self
		return __util__;
	}

	public static String getClassName(Object obj) {
		return "[" + obj.getClass().getName() + "] ";
	}

	/**
	 * Delegates parsing to ConfigReader with the file path and the key/value separator;
	 * synchronized on the singleton, so concurrent loads run one at a time.
	 */
	public synchronized Properties getProperties(String fp, String ds) {
		ConfigReader cReader = new ConfigReader(fp, ds);
		return cReader.getProperties();
	}

	public synchronized Properties getProperties(String fp) {
		return getProperties(fp, "=");
	}

	public String getTime() {
		return Calendar.getInstance().getTime().toString();
	}

	/**
	 * Builds a six-character HHmmss string with each field zero-padded, e.g. 9:05:03 gives
	 * "090503"; any exception yields "000000".
	 */
	public static String getCurrentTime() {
		try {
			Calendar cal = Calendar.getInstance();
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int mm = cal.get(Calendar.MINUTE);
			int ss = cal.get(Calendar.SECOND);

			String systime = "";
			if (hh < 10)
				systime += "0" + hh;
			else
				systime += hh;

			if (mm < 10)
				systime += "0" + mm;
			else
				systime += mm;

			if (ss < 10)
				systime += "0" + ss;
			else
				systime += ss;
			return systime;

		} catch (Exception e) {
			return "000000";
		}
	}

	public void saveToFile(String fn, String str) throws IOException {
		saveToFile(fn, str, false);
	}

	/**
	 * ap selects append (true) or overwrite (false); the stream is opened outside the lock, and
	 * only the write and flush are serialized on this instance.
	 */
	public void saveToFile(String fn, String str, boolean ap) throws IOException {
		PrintStream ps = null;
		ps = new PrintStream(new FileOutputStream(fn, ap));
		synchronized (this) {
			ps.println(str);
			ps.flush();
		}
		ps.close();

	}

	/**
	 * Loads fn as a Properties file and returns the value whose key equals str, or "" if the key
	 * is absent; an IOException is swallowed, leaving the properties empty, so an unreadable file
	 * also yields "".
	 */
	public String readFromFile(String fn, String str) {
		String returnData = "";
		Properties prop = new Properties();

		try {
			FileInputStream in = new FileInputStream(fn);
			prop.load(in);
			in.close();

		} catch (IOException ex) {
		}
		Enumeration enumeration = prop.propertyNames();
		String name = null;
		String value = null;
		while (enumeration.hasMoreElements()) {
			name = (String) enumeration.nextElement();
			value = (String) prop.get(name);
			if (name != null && name.equals(str)) {
				returnData = value;
				break;
			}
		}
		return returnData;
	}

	/**
	 * Opens s in append mode; returns null when the file cannot be opened, which writeToFile
	 * treats as a silent no-op.
	 */
	public PrintStream setTarget(String s) {
		PrintStream logprs = null;

		try {
			logprs = new PrintStream(new FileOutputStream(s, true));
		} catch (FileNotFoundException fnfe) {
			System.out.println("Monitor file open error!!!");
		} catch (Throwable e) {

		}
		return logprs;
	}

	public void writeToFile(PrintStream log, String s) {
		if (log == null)	// setTarget이 파일을 열지 못했다
			return;
		synchronized (this) {
			log.println(s);
			log.flush();
		}
	}

	public void writeToFile(String path, String s) {
		writeToFile(setTarget(path), s);
	}

	public int Copy(String source, String dest) throws IOException {
		return Copy(source, dest, false);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 and returns the number of bytes copied; append
	 * chooses whether dest is extended or overwritten.
	 */
	public int Copy(String source, String dest, boolean append) throws IOException {
		FileInputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest, append);
		int size = 0;

		byte buffer[] = new byte[1024];
		int read;

		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
			size += read;
		}
		out.close();
		in.close();

		return size;
	}

	/**
	 * Returns null for a null or empty input; rows are first sized from the token count of s[0],
	 * but each row is then replaced by the StringToArray result, so later rows may hold a
	 * different number of columns.
	 */
	public String[][] convert2DArray(String[] s, String d) {
		if (s == null || s.length == 0)
			return null;

		int cCnt = new StringTokenizer(s[0], d).countTokens();
		String[][] t = new String[s.length][cCnt];

		for (int i = 0; i < s.length; i++) {
			t[i] = StringToArray(s[i], d);
		}
		return t;
	}

	/**
	 * StringTokenizer skips empty fields between adjacent delimiters; each token is trimmed, and
	 * one that trims to nothing becomes a single space, so no element is ever empty.
	 */
	public String[] StringToArray(String s, String d) {
		StringTokenizer stk = new StringTokenizer(s, d);
		String[] sA = new String[stk.countTokens()];

		int i = 0;
		String dmy = "";
		while (stk.hasMoreTokens()) {
			dmy = stk.nextToken().trim();

			if (dmy.length() == 0)
				dmy = " ";

			sA[i] = dmy;
			i++;
		}
		return sA;

	}

	/**
	 * Joins elements with d between them and none after the last, e.g. {"a","b","c"} with ","
	 * gives "a,b,c"; src needs at least one element because the last one is read directly.
	 */
	public String ArrayToString(String[] src, String d) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length - 1; i++)
			sb.append(src[i] + d);

		sb.append(src[src.length - 1]);
		return sb.toString();
	}

	/**
	 * Reads the bytes as an unsigned big-endian number: a negative byte is masked to 7 bits and
	 * 128 added back, e.g. 0xFF gives 127 + 128 = 255, so {0x01, 0xFF} gives 256 + 255 = 511;
	 * beyond four bytes the high bytes shift out of the int.
	 */
	public int ByteToInt(byte[] byt) {
		int val = 0;
		byte temp = 0;
		for (int i = 0; i < byt.length; i++) {
			val <<= 8;
			temp = byt[i];
			if (temp < 0) {
				temp &= 127;
				val += temp;
				val += 128;
			} else {
				val += temp;
			}

		}
		return val;
	}

	/**
	 * Same unsigned big-endian decoding over byt[Start .. Start+len-1].
	 */
	public int ByteToInt(byte[] byt, int Start, int len) {
		int ReValInt = 0;
		byte tempByte = 0;

		for (int i = Start; i < len + Start; i++) {
			ReValInt <<= 8;
			tempByte = byt[i];

			if (tempByte < 0) {
				tempByte &= 127;
				ReValInt += tempByte;
				ReValInt += 128;
			} else {
				ReValInt += tempByte;
			}

		}

		return ReValInt;
	}

	public static byte[] intToByte(int src) {
		return intToByte(src, 4);
	}

	/**
	 * Writes src big-endian into len bytes by repeated %256 and /256, filling from the last byte
	 * backwards, e.g. 300 with len 4 gives {0, 0, 1, 44}.
	 */
	public static byte[] intToByte(int src, int len) {
		byte reVal[] = new byte[len];
		try {
			int tempInt = src;
			for (int j = 0; j < len; j++) {
				reVal[len - 1 - j] = (byte) (tempInt % 256);
				tempInt /= 256;

			}
		} catch (Exception e1) {
			System.err.println("iToB Exception ...");
		}

		return reVal;
	}

	public String[] vector2StringArray(Vector v) {
		String[] r = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			r[i] = (String) v.elementAt(i);
		}

		return r;
	}

	/**
	 * Splits each Vector element on delim into its own row, so rows can differ in length; elements
	 * are cast to String.
	 */
	public String[][] vector2DStringArray(Vector v, String delim) {
		String[][] sArr = new String[v.size()][];
		StringTokenizer st = null;

		for (int i = 0; i < v.size(); i++) {
			st = new StringTokenizer((String) v.elementAt(i), delim);
			sArr[i] = new String[st.countTokens()];

			int j = 0;
			while (st.hasMoreTokens()) {
				sArr[i][j] = st.nextToken();
				j++;
			}
		}

		return sArr;
	}

	public static Vector stringArray2Vector(String[] strArr) {
		Vector v = new Vector();
		for (int i = 0; i < strArr.length; i++)
			v.addElement(strArr[i]);

		return v;
	}

	public static Vector stringArray22DVector(String[][] strArr) {
		Vector v = new Vector();
		for (int i = 0; i < strArr.length; i++)
			v.addElement(stringArray2Vector(strArr[i]));

		return v;
	}

	/**
	 * Concatenates the byte[] elements in order, rebuilding the accumulated array through
	 * addByteArray for each element.
	 */
	public byte[] vector2ByteArray(Vector v) {
		byte[] bArr = new byte[0];
		for (int i = 0; i < v.size(); i++) {
			bArr = addByteArray(bArr, (byte[]) v.elementAt(i));
		}

		return bArr;
	}

	public byte[] addByteArray(byte[] srcArr, byte[] addArr) {
		int srclen = srcArr.length;
		int addlen = addArr.length;
		byte[] NewArray = new byte[srclen + addlen];

		int i = 0;
		for (int j = 0; j < srclen; j++)
			NewArray[i++] = srcArr[j];

		for (int j = 0; j < addlen; j++)
			NewArray[i++] = addArr[j];

		return NewArray;
	}

	public String intToString(int dat) {
		return intToString(dat, 4);
	}

	/**
	 * Produces the same big-endian bytes as intToByte, then concatenates their signed decimal
	 * values, e.g. 300 with len 4 gives "0" + "0" + "1" + "44" = "00144".
	 */
	public static String intToString(int dat, int len) {
		byte reVal[] = new byte[len];
		try {
			int tempInt = dat;
			for (int j = 0; j < len; j++) {
				reVal[len - 1 - j] = (byte) (tempInt % 256);
				tempInt /= 256;

			}
		} catch (Exception e1) {
			System.err.println("iToB Exception ...");
			return "";
		}

		String reS = "";
		for (int i = 0; i < reVal.length; i++) {
			reS += reVal[i];
		}
		return reS;
	}

	/**
	 * Timestamp.toString drops trailing zeros from the fraction, so its length varies;
	 * right-padding to 23 characters gives a fixed width.
	 */
	public String getNow() {
		return rpad((new Timestamp(System.currentTimeMillis())).toString(), 23);
	}

	public String getTimeNow() {
		// "hh" is the 12-hour clock field (01-12), so morning and evening times share the same
		// digits.
		SimpleDateFormat fmt = new SimpleDateFormat("hhmmssSSS");
		return fmt.format(new Date());
	}

	/**
	 * Length is measured in bytes of the platform default charset, so a multi-byte character
	 * counts more than once toward len; input already at or over len is returned unchanged.
	 */
	public String rpad(String s, int len, char padc) {
		int rlen = s.getBytes().length;
		StringBuffer sb = new StringBuffer();
		if (rlen >= len)
			return s;

		sb.append(s);
		for (int i = rlen; i < len; i++)
			sb.append(padc);

		return sb.toString();

	}

	public String rpad(String s, int len) {
		return rpad(s, len, ' ');
	}

	/**
	 * Copies s and fills the rest up to len with padb; an array already at least len long is
	 * returned as is.
	 */
	public byte[] rpad(byte[] s, int len, byte padb) {
		if (s.length >= len)
			return s;

		byte[] b = new byte[len];
		for (int i = 0; i < s.length; i++)
			b[i] = s[i];

		for (int i = s.length; i < len; i++)
			b[i] = padb;

		return b;

	}

	public String lpad(String s, int len, char padc) {
		int rlen = s.getBytes().length;
		StringBuffer sb = new StringBuffer();
		if (rlen >= len)
			return s;
		for (int i = rlen; i < len; i++)
			sb.append(padc);

		sb.append(s);
		return sb.toString();

	}

	public String lpad(String s, int len) {
		return lpad(s, len, ' ');
	}

	/**
	 * Right-aligns s in a new len-byte array, e.g. {7} with len 3 and pad 0 gives {0, 0, 7}.
	 */
	public static byte[] lpad(byte[] s, int len, byte padb) {
		if (s.length >= len)
			return s;

		byte[] b = new byte[len];
		for (int i = 0; i < len - s.length; i++)
			b[i] = padb;

		for (int i = len - s.length; i < len; i++) {
			b[i] = s[i - (len - s.length)];
		}
		return b;

	}

	/**
	 * Splits the missing byte count between both sides; for an odd total the integer division
	 * gives the left side the smaller share, e.g. "ab" with len 5: tspace 3, lspace 1, rspace 2,
	 * giving " ab  ".
	 */
	public String cpad(String s, int len, char padc) {
		int cLen = s.getBytes().length;
		StringBuffer sb = new StringBuffer();
		if (cLen >= len)
			return s;

		int tspace = len - cLen;
		int rspace = 0;
		int lspace = 0;

		if (tspace % 2 == 0) {
			lspace = tspace / 2;
			rspace = tspace / 2;
		} else {
			lspace = Math.round(tspace / 2);
			rspace = len - lspace - cLen;
		}

		for (int i = 0; i < lspace; i++) {
			sb.append(padc);
		}

		sb.append(s);

		for (int i = 0; i < rspace; i++) {
			sb.append(padc);
		}

		return sb.toString();
	}

	/**
	 * Range AC00-D7A3 is the Unicode block of precomposed Hangul syllables.
	 */
	private boolean isHan(char c) {
		if (c >= 0xAC00 && c <= 0xD7A3)
			return true;
		else
			return false;

	}

	/**
	 * True as soon as any character lies in the Hangul Syllables block; an empty string gives
	 * false.
	 */
	public static boolean isHangulString(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeBlock.HANGUL_SYLLABLES == Character.UnicodeBlock.of(s.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * <p>
	 * 객체에 대한 절대 경로 여부를 판단한다.
	 * 
	 * @param path
	 *            - 객체 경로
	 * @return 절대경로이면 true
	 */
	public static boolean isAbsolutePath(String path) {
		// Only checks whether the path begins with the platform file separator.
		return path.startsWith(System.getProperty("file.separator"));
	}

	/**
	 * index is 1-based: "a,b,c" with "," and index 2 gives "b"; returns null when there are fewer
	 * than index tokens or when index is 0 or less.
	 */
	public static String getFieldName(String ref, String del, int index) {
		StringTokenizer fieldList = new StringTokenizer(ref, del);
		String fieldName = null;

		for (int i = 0; i < index; i++) {
			if (!fieldList.hasMoreTokens()) {
				return null;
			} else {
				fieldName = fieldList.nextToken();
			}
		}

		return fieldName;
	}

	/**
	 * True when a '(' appears at or before the first ')', e.g. "sum(x)".
	 */
	public static boolean isFunctionedColumn(String columnID) {
		int index = columnID.indexOf('(');
		int index2 = columnID.indexOf(')');
		if (index >= 0 && index2 >= 0 && index <= index2)
			return true;
		return false;
	}

	public static String getFunctionedColumnFunction(String columnID) {
		int startIndex = columnID.indexOf('(');
		if (startIndex < 0)
			return columnID;
		return columnID.substring(0, startIndex);
	}

	/**
	 * Uses the last ')' so nested calls keep their inner text, e.g. "f(g(x))" gives "g(x)".
	 */
	public static String getFunctionedColumnName(String columnID) {
		int startIndex = columnID.indexOf('(');
		int endIndex = columnID.lastIndexOf(')');
		return columnID.substring(startIndex + 1, endIndex).trim();
	}

	public static boolean isIndexedColumn(String columnID) {
		int index = columnID.indexOf('[');
		int index2 = columnID.indexOf(']');
		if (index >= 0 && index2 >= 0 && index <= index2)
			return true;
		return false;
	}

	public static String getIndexedColumnName(String columnID) {
		int startIndex = columnID.indexOf('[');
		if (startIndex < 0)
			return columnID;
		return columnID.substring(0, startIndex);
	}

	public static String getIndexedColumnIndexStr(String columnID) {
		int startIndex = columnID.indexOf('[');
		int endIndex = columnID.lastIndexOf(']');
		return columnID.substring(startIndex + 1, endIndex).trim();
	}

	/**
	 * Returns {name, index text}, e.g. "col[ 3 ]" gives {"col", "3"}; the second element stays
	 * null when there is no ']'.
	 */
	public static String[] getIndexedColumn(String columnID) {
		int startIndex = columnID.indexOf('[');
		String[] rts = new String[2];
		if (startIndex < 0)
			rts[0] = columnID;
		else
			rts[0] = columnID.substring(0, startIndex);

		int endIndex = columnID.lastIndexOf(']');
		if (endIndex >= 0)
			rts[1] = columnID.substring(startIndex + 1, endIndex).trim();

		return rts;
	}

	public static int getIndexedColumnIndex(String columnID) {
		int startIndex = columnID.indexOf('[');
		int endIndex = columnID.lastIndexOf(']');
		return Integer.parseInt(columnID.substring(startIndex + 1, endIndex));
	}

	/**
	 * "$" in the brackets stands for defaultIndex, e.g. "col[$]" returns defaultIndex while
	 * "col[2]" returns 2; this overload stops at the first ']'.
	 */
	public static int getIndexedColumnIndex(String columnID, int defaultIndex) {
		int startIndex = columnID.indexOf('[');
		int endIndex = columnID.indexOf(']');

		String indexStr = columnID.substring(startIndex + 1, endIndex);

		if (indexStr.equals("$"))
			return defaultIndex;

		return Integer.parseInt(indexStr);
	}

	/**
	 * Delimiters are returned as tokens and consecutive operator characters accumulate into oper,
	 * so "a>=10" yields lvalue "a", oper ">=", rvalue "10"; a later operand token on the same side
	 * replaces the earlier one.
	 */
	public static Expression parseExpression(String stat) {
		Expression expr = new Expression();
		StringTokenizer stk = new StringTokenizer(stat, "<>=!", true);
		String token;
		String oper = "";
		// 0: 연산자 이전(좌변), 1: 연산자 이후(우변)
		int state = 0;
		while (stk.hasMoreTokens()) {
			token = stk.nextToken();
			char c = token.charAt(0);
			switch (c) {
			case '>':
			case '<':
			case '=':
			case '!':
				state = 1;
				oper += c;
				break;

			default:
				if (state == 0) {
					expr.setLvalue(token);
				} else if (state == 1) {
					expr.setRvalue(token);
				}
			}
		}
		expr.setOper(oper);
		return expr;
	}

	/**
	 * 
	 * <p>
	 * byte[] 을 이어준다. 둘중 하나라도 null이면 null이 아닌 쪽을 리턴한다
	 * 
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static byte[] arrayAppend(byte[] b1, byte[] b2) {
		if (b1 == null)
			return b2;

		if (b2 == null)
			return b1;

		int size1 = b1.length;
		int size2 = b2.length;
		byte[] newByte = new byte[size1 + size2];

		System.arraycopy(b1, 0, newByte, 0, b1.length);
		System.arraycopy(b2, 0, newByte, b1.length, b2.length);

		return newByte;
	}

	/**
	 * A len shorter than in truncates to the first len bytes; otherwise "right" left-fills with
	 * mask and any other align value right-fills, e.g. {1,2} with len 4 and "right" gives {m, m,
	 * 1, 2}, m being mask cast to byte.
	 */
	public static byte[] fillByteArray(int len, byte[] in, String align, char mask)
			throws com.melvarix.wasf.dom.InvalidLenAttrValueException {
		if (len < 0 || len < in.length) {
			if (len < in.length) {
				byte[] cb = new byte[len];
				for (int i = 0; i < len; i++)
					cb[i] = in[i];
				return cb;
			}
			return in;
		}

		byte[] result = new byte[len];
		if (align.equals("right")) {
			int len1 = len - in.length;
			for (int j = 0; j < len1; j++)
				result[j] = (byte) mask;

			for (int i = 0; i < in.length; i++)
				result[len1 + i] = in[i];
		} else {
			for (int i = 0; i < in.length; i++)
				result[i] = in[i];

			for (int j = in.length; j < len; j++)
				result[j] = (byte) mask;
		}

		return result;

	}

	/**
	 * 
	 * <p>
	 * 문자열을 encoding type에 따라서 변환한다. <dl>
	 * 
	 * <dt>지원하는 encoding type
	 * <dd> 1 (유니코드 문자열을 KSC5601 인코딩 방식으로..) <dd>
	 * 2 (KSC5601 인코딩 방식으로 생성된 문자열을 유니코드 방식으로..) <dd>
	 * 그 외 (원래 그대로..) </dl>
	 * 
	 * @param str
	 *            - 변환할 문자열
	 * @param encode
	 *            - 변환할 type
	 * @return 변환된 문자열
	 */
	public static String doEncode(String str, int encode) {
		switch (encode) {
		case 1:
			return UniToKSC(str);

		case 2:
			return KSCToUni(str);
		default:
			return str;
		}

	}

	/**
	 * 
	 * <p>
	 * 유니코드 스트링을 KSC5601 인코딩 스트링으로 변환한다.
	 * 
	 * @param str
	 * @return 변환된 문자열
	 */
	public static String UniToKSC(String str) {
		if (str == null)
			return null;

		String str2 = null;
		try {
			// getBytes("8859_1") keeps the low byte of each char, which are then decoded as
			// KSC5601; on an unsupported encoding the error is logged and null returned.
			str2 = new String(str.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException e) {
			log.error(" UniToKSC : unsupported Encoding Exception 발생 in [" + str + "]", e);
		}

		return str2;

	}

	/**
	 * 
	 * <p>
	 * KSC5601 인코딩 스트링을 유니코드 스트링으로 변환한다.
	 * 
	 * @param str
	 * @return
	 */
	public static String KSCToUni(String str) {
		if (str == null)
			return null;

		String str2 = null;
		try {
			// Inverse of UniToKSC: encodes as KSC5601 and reads each byte back as one ISO-8859-1
			// char.
			str2 = new String(str.getBytes("KSC5601"), "8859_1");
		} catch (UnsupportedEncodingException e) {
			log.error(" KSCToUni : unsupported Encoding Exception 발생 in [" + str + "]", e);
		}

		return str2;
	}

	/**
	 * 
	 * <p>
	 * 시스템 시간을 이용하여 입력된 패턴에 맞는 날짜 문자열을 구한다
	 * 
	 * @param dateFormat
	 *            - 구하고자 하는 시간의 format
	 * @return dateFormat 형식에 맞는 날짜 문자열
	 */
	public String getDate(String dateFormat) {
		return new SimpleDateFormat(dateFormat).format(new Date());
	}

	/**
	 * 
	 * <p>
	 * 시스템 시간을 이용하여 입력된 패턴에 맞는 날짜 문자열을 구한다
	 * 
	 * @param dateFormat
	 *            - 구하고자 하는 시간의 format
	 * @return dateFormat 형식에 맞는 날짜 문자열
	 */
	public String getDate(String dateFormat, Locale loc) {
		return new SimpleDateFormat(dateFormat, loc).format(new Date());
	}

	/**
	 * 
	 * <p>
	 * 
	 * @return "yyyyMMdd" 형식의 날짜
	 */
	public String getDate() {
		return (new SimpleDateFormat("yyyyMMdd")).format(new Date());
	}

	/**
	 * Decodes len bytes from offset with the default charset; out-of-range arguments give null
	 * instead of an exception.
	 */
	public String substr(byte[] str, int offset, int len) {
		String output = null;
		try {
			output = new String(str, offset, len);
		} catch (Exception e) {
			output = null;

		} catch (Throwable e) {

		}
		return output;
	}

	/**
	 * Splits on ':' and keeps the first two tokens, e.g. "host:8080" gives {"host", "8080"}; fewer
	 * than two tokens throws NoSuchElementException.
	 */
	public String[] geturl(String url) {
		String[] newurl = new String[2];
		StringTokenizer st = new StringTokenizer(url, ":");
		newurl[0] = st.nextToken();
		newurl[1] = st.nextToken();

		return newurl;
	}

	/**
	 * Builds a fixed 49-byte frame: a 4-byte big-endian length of 45 ({0,0,0,45}) followed by
	 * temp; temp may hold at most 45 bytes, and unused positions stay zero.
	 */
	public static byte[] setBytes(byte[] temp) {

		byte[] byteArray = new byte[49];
		byte[] size = intToByte(45, 4);
		for (int i = 0; i < 4; i++) {
			byteArray[i] = size[i];
		}

		for (int i = 0; i < temp.length; i++)
			byteArray[i + 4] = temp[i];

		return byteArray;
	}

	/**
	 * Appends temp from index position onward to rdata, e.g. 3 bytes plus a 5-byte temp from
	 * position 2 gives 6 bytes.
	 */
	public byte[] addBytes(byte[] rdata, byte[] temp, int position) {

		byte[] data = new byte[rdata.length + temp.length - position];
		int i = 0;
		int j = 0;
		for (i = 0; i < rdata.length; i++) {
			data[i] = rdata[i];
		}

		for (j = position; j < temp.length; j++) {
			data[i] = temp[j];
			i++;
		}
		return data;
	}

	public byte[] extractBytes(byte[] srcdata, int position, int len) {
		byte[] data = new byte[len];
		int i = 0;
		for (i = 0; i < len; i++) {
			data[i] = srcdata[position + i];
		}
		return data;

	}

	/**
	 * NumberFormat for the default locale parses the leading number and ignores trailing text;
	 * intValue truncates, so "12.7" gives 12, and a parse failure gives 0.
	 */
	public static int getNumber(String s) {
		int ri = 0;
		Number myNumber = null;
		try {
			NumberFormat nf = NumberFormat.getInstance();
			myNumber = nf.parse(s);
		} catch (Exception e) {
			ri = 0;
		}
		if (myNumber != null)
			ri = myNumber.intValue();
		return ri;
	}

	public static double getDouble(String s) {
		double ri = 0.0;
		Number myNumber = null;
		try {
			NumberFormat nf = NumberFormat.getInstance();
			myNumber = nf.parse(s);
		} catch (Exception e) {
			ri = 0.0;
		}
		if (myNumber != null)
			ri = myNumber.doubleValue();
		return ri;
	}

	public static float getFloat(String s) {
		float ri = 0.0f;
		Number myNumber = null;
		try {
			NumberFormat nf = NumberFormat.getInstance();
			myNumber = nf.parse(s);
		} catch (Exception e) {
			ri = 0.0f;
		}
		if (myNumber != null)
			ri = myNumber.floatValue();
		return ri;
	}

	public boolean isTrace() {
		return logable(5);
	}

	/**
	 * Each character of log.level must be a digit; an odd digit switches on the level at that
	 * position, so "000001" enables level 5 (isTrace), and a level past the string's end reads as
	 * off.
	 */
	private static boolean logable(int level) {
		String s = Config.getProperty("log.level", "000000");

		int[] bset = getIntArray(s);

		BitSet bits = new BitSet(bset.length);
		for (int i = 0; i < bset.length; i++) {
			if ((bset[i] % 2) == 1) {
				bits.set(i);
			}
		}

		return bits.get(level);
	}

	private static int[] getIntArray(String s) {
		int len = s.length();
		int ri[] = new int[len];
		for (int i = 0; i < len; i++) {
			ri[i] = Integer.parseInt(String.valueOf(s.charAt(i)));
		}
		return ri;
	}

	/**
	 * Masks each byte to 0-255 and pads single hex digits, e.g. {-1, 10} gives "ff0a".
	 */
	public static String bytesToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int n = (new Byte(b[i])).intValue();
			if ((n & 0xff) < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(n & 0xff));
		}
		return sb.toString();
	}

	public static char makeDelimiterChar(String str) {
		char ch = 0x00;
		if (str == null) {
			return ch;
		}
		String specialMark = str.length() < 2 ? str : str.substring(0, 2);
		if (specialMark.equals("0x") || specialMark.equals("\\u")) {
			String charValue = str.substring(2);
			int j = Integer.valueOf(charValue, 16);
			ch = (char) j;
		} else {
			ch = str.charAt(0);
		}

		return ch;
	}

	/**
	 * The cast keeps only the low 8 bits of the delimiter character.
	 */
	public static byte[] makeDelimiterByte(String str) {
		byte[] byteDel = new byte[1];
		byteDel[0] = (byte) makeDelimiterChar(str);
		return byteDel;
	}

	public static Integer unFormatInt(String number) {
		if (number == null)
			return null;

		char[] digits = number.toCharArray();
		char[] unfmt = new char[digits.length];

		int j = 0;

		for (int i = 0; i < digits.length; i++) {
			if (digits[i] <= '9' && digits[i] >= '0' || digits[i] == '-' || digits[i] == '+') {
				unfmt[j++] = digits[i];
			}
		}

		return Integer.valueOf((new String(unfmt)).trim());
	}

	/**
	 * Same filtering as unFormatInt, with '.' also kept for the fraction.
	 */
	public static Float unFormatFloat(String number) {
		if (number == null)
			return null;

		char[] digits = number.toCharArray();
		char[] unfmt = new char[digits.length];

		int j = 0;
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] <= '9' && digits[i] >= '0' || digits[i] == '-' || digits[i] == '+' || digits[i] == '.') {
				unfmt[j++] = digits[i];
			}
		}

		return Float.valueOf((new String(unfmt)).trim());
	}

	public static Double unFormatDouble(String number) {
		if (number == null)
			return null;

		char[] digits = number.toCharArray();
		char[] unfmt = new char[digits.length];

		int j = 0;
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] <= '9' && digits[i] >= '0' || digits[i] == '-' || digits[i] == '+' || digits[i] == '.') {
				unfmt[j++] = digits[i];
			}
		}

		return Double.valueOf((new String(unfmt)).trim());
	}

	/**
	 * Reads two hex digits per byte, e.g. "ff0a" gives {-1, 10}; byteValue wraps values above 127
	 * to negatives.
	 */
	public static byte[] HexStringToBytes(String hex) {
		byte b[] = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i = i + 2) {
			String s = hex.substring(i, i + 2);
			int xint = Integer.parseInt(s, 16);
			Integer hx = new Integer(xint);
			b[i / 2] = hx.byteValue();
		}
		return b;
	}

	/**
	 * <p>
	 * 
	 * Random클래스를 이용하여 난수 문자열을 구한다.
	 * 
	 * @return Random()을 이용한 random 문자열
	 */
	public static String getRandomString() {
		// Result is one random lowercase letter followed by the digits after the point of
		// Math.random's decimal text, e.g. key 3 and 0.4321 give "d4321".
		char[] alpha = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
				's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

		double rn = Math.random();

		int ri = Math.abs(_wasfRandom_.nextInt());

		int key = ri % 26;
		String s = String.valueOf(rn);
		int pos = s.indexOf(".");
		if (pos > 0)
			s = s.substring(pos + 1);

		s = String.valueOf(alpha[key]) + s;

		return s;
	}

	/**
	 * <p>
	 * 
	 * <code>getRandomString</code>함수를 호출하여 난수 문자열을 구한다.
	 * 
	 * @return randeom 문자열
	 * @see getRandomString
	 */
	public static String getRandomFileName() {
		return getRandomString();
	}

	/**
	 * 
	 * <p>
	 * <code>getRandomFileName</code>함수를 호출하여 난수에 날짜를 첨부하여 만든 난수 문자열
	 * 
	 * @param useYMD
	 *            - 날짜를 사용할 것인지 지정
	 * @return random 문자열 (useYMD가 true일 경우, "yyyyMMdd-난수" 형식)
	 */
	public static String getRandomFileName(boolean useYMD) {
		if (!useYMD)
			return getRandomFileName();

		return (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + "-" + getRandomFileName();
	}

	/**
	 * With useYMD the result is "yyyyMMdd-<random>-orgName", otherwise "<random>-orgName".
	 */
	public static String getRandomFileName(boolean useYMD, String orgName) {
		String rs = null;

		if (!useYMD) {
			rs = getRandomFileName();
		} else {
			rs = (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + "-" + getRandomFileName();
		}

		return rs + "-" + orgName;
	}

	public static String getRandomFileName(String orgName) {
		return getRandomFileName() + "-" + orgName;
	}

	/**
	 * <p>
	 * 
	 * long로 표현된 시간을 Date 형식의 문자열로 바꾼다.
	 * 
	 * @param l
	 *            - 시간을 표현하는 long 값
	 * @return 변환된 날짜 문자열
	 */
	public static String lastModifiedString(long l) {
		Calendar cal = Calendar.getInstance();
		Date d = new Date();
		d.setTime(l);
		cal.setTime(d);

		return d.toString();
	}

	/**
	 * 
	 * <p>
	 * 문자열이 실제 숫자인지를 리턴
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumberString(String str) {
		int intValue = 0;
		try {
			intValue = Integer.parseInt(str);
			return true;
		} catch (Exception nfe) {
			return false;
		}
	}

	/**
	 * 
	 * <p>
	 * Config 값들을 다시 읽는다.
	 * 
	 */
	public static void sysReLoad() {
		// Exceptions from Config.init are swallowed, so a failed reload leaves no trace for the
		// caller.
		try {
			Config.init();
		} catch (Exception e) {

		}
	}

	/**
	 * Prints s followed by the milliseconds elapsed since the request's "__wasftime__" value and
	 * then its "__wasfkey__"; that entry must hold epoch millis as a String or parseLong throws.
	 */
	public static void debug(String s, UserRequest request) {
		PrintStream out = System.out;
		out
				.println(new StringBuffer(s).append(
						"[[" + (System.currentTimeMillis() - Long.parseLong((String) request.get("__wasftime__")))
								+ "]]").append(" @" + request.get("__wasfkey__")));
	}
	
	public static String getMoneyFormat(int nVal) {

		// Grouping by thousands with no fraction digits; DecimalFormat rounds half-even, so 1234.5
		// gives "1,234" and 1235.5 gives "1,236".
		String displayForm = new DecimalFormat("#,###,###,###").format(nVal);
		
		return displayForm;
	}
	public static String getMoneyFormat(long nVal) {

		String displayForm = new DecimalFormat("#,###,###,###").format(nVal);
		
		return displayForm;
	}
	public static String getMoneyFormat(double nVal) {

		String displayForm = new DecimalFormat("#,###,###,###").format(nVal);
		
		return displayForm;
	}

	public static String getMoneyFormat(String strVal) {
		
		// Null, blank and the literal "null" give "0"; any other text must parse as a double or
		// NumberFormatException is thrown.
		if(strVal != null && !strVal.trim().equals("") && !strVal.trim().equalsIgnoreCase("null")){
			double nVal = Double.parseDouble(strVal); 
			String displayForm = new DecimalFormat("#,###,###,###").format(nVal);
			return displayForm;
		}
		else{
			return "0";
		}
	}

	public static String getDollarFormat(double dVal) {
		// Always two fraction digits and at least one integer digit, e.g. 0.5 gives "0.50" and
		// 1234.5 gives "1,234.50".
		String displayForm = new DecimalFormat("#,###,###,##0.00").format(dVal);
		return displayForm;
	}
	public static String getDollarFormat2(String strVal) {
		String displayForm = new DecimalFormat("#,###,###,##0.000").format(Double.parseDouble(strVal));
		return displayForm;
	}
	
	public static String getFormatTime() {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		return fmt.format(new Date());
	}
	
	public static String getFormatDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(new Date());
	}
	
	/**
	 * Cycles 1 through 25: once the counter exceeds 24 it resets to 0 and is then incremented, so
	 * the call after 25 returns "1".
	 */
	public String getLineNo(){
		log.debug("lineNo=[" + lineNo + "]");
		if(lineNo > 24) {
			log.debug("lineNo가 24보다 큼");
			lineNo = 0;
		}	
		lineNo++;
		return String.valueOf(lineNo);
	}
	
	/**
	 * Null, blank and "null" (after trimming) become ""; any other value is returned trimmed.
	 */
	public static String NVL(String str){
		if(str == null){
			return "";
		}
		else if(str.trim().equals("")){
			return "";
		}
		else if(str.trim().equals("null")){
			return "";
		}else{
			return str.trim();
		}
	}
	
	/**
	 * Unlike the one-argument form, a usable value is returned untrimmed.
	 */
	public static String NVL(String str, String NVLString){
		if(str == null){
			return NVLString;
		}
		else if(str.trim().equals("")){
			return NVLString;
		}
		else if(str.trim().equals("null")){
			return NVLString;
		}else{
			return str;
		}
	}
	/**
	 * The fallback covers null, blank and "null"; any other text is passed to Integer.parseInt as
	 * given, not trimmed.
	 */
	public static int NVL(String str, int NVLInt){
		if(str == null){
			return NVLInt;
		}
		else if(str.trim().equals("")){
			return NVLInt;
		}
		else if(str.trim().equals("null")){
			return NVLInt;
		}else{
			return Integer.parseInt(str);
		}
	}
	
	public static float NVL(String str, float NVLFloat){
		if(str == null){
			return NVLFloat;
		}
		else if(str.trim().equals("")){
			return NVLFloat;
		}
		else if(str.trim().equals("null")){
			return NVLFloat;
		}else{
			return Float.parseFloat(str);
		}
	}
	
	public static double NVL(String str, double NVLDouble){
		if(str == null){
			return NVLDouble;
		}
		else if(str.trim().equals("")){
			return NVLDouble;
		}
		else if(str.trim().equals("null")){
			return NVLDouble;
		}else{
			return Double.parseDouble(str);
		}
	}
	
	public static boolean isEmpty(String str)  {
		return isEmpty(str, false);
	}

	/**
	 * <p>
	 * return whether String length is zero or null
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isEmpty(String str, boolean isTrim) {
		if (str == null) return true;
		
		return (isTrim ? str.trim().length() == 0 : str.length() == 0);
	}
	
	/**
	 * A byte[] is decoded with the default charset; any other object, null included, is returned
	 * unchanged.
	 */
	public Object objectToString(Object obj){
		if(obj instanceof byte[]){
			return new String((byte[])obj);
		}else{
			return obj;
		} 		
	}

	public static void main(String[] args) {
		WasfUtil wu = WasfUtil.getInstance();
		Calendar cal = Calendar.getInstance();
		System.out.println(wu.getNow());
		System.out.println(wu.getTime());
		System.out.println(System.currentTimeMillis());
		System.out.println(cal.getTime().toString());

	}
}
