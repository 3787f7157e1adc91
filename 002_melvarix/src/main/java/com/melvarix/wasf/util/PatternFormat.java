/*
 * Formats a string by a pattern, choosing the engine from the pattern's characters: DecimalFormat
 * when it contains '#', SimpleDateFormat when it contains 'd' or 'M', and a right-to-left stack
 * formatter otherwise. neutralFormat does the dispatch, parses the trimmed input into the type
 * that engine needs, and returns the untouched original string on any exception. The locale field
 * is shared by the number and date paths and is en_US until setLocale replaces it.
 */
package com.melvarix.wasf.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class PatternFormat extends FormatBase {
	Locale local;
	WasfUtil wu = WasfUtil.getInstance();

	public PatternFormat() {
		local = new Locale("en", "US");
	}

	/**
	 * The '#' test runs before the date test, so a pattern holding both is treated as a number. A
	 * '.' selects double parsing; otherwise the input must parse as a long, so "12.5" with "#,###"
	 * throws and the original string comes back.
	 */
	public String neutralFormat(String originalStr, String pattern) {
		int originalLen = originalStr.length();
		String trimedStr = originalStr.trim();
		pattern = pattern.trim();
		String result = null;

		try {
			if (pattern.indexOf("#") != -1) {
				if (pattern.indexOf(".") != -1) {
					double dVal = Double.parseDouble(trimedStr);
					result = doubleNumberFormat(dVal, pattern);
				} else {
					long lVal = Long.parseLong(trimedStr);
					result = longNumberFormat(lVal, pattern);
				}
			} else {
				if (pattern.indexOf("d") != -1 || pattern.indexOf("M") != -1) {
					// Date output returns here and skips the length check below, so it is never
					// padded.
					return dateFormat(trimedStr, pattern);
				} else {
					result = freeFormat(trimedStr, pattern);
				}
			}
		} catch (Exception fe) {
			return originalStr;
		}

		// This compares against the untrimmed length. For example, an 18-character input that
		// formats to "21,589.25" (9 characters) is handed to lpad with 18.
		if (result.length() < originalLen)
			result = wu.lpad(result, originalLen);

		return result;
	}

	public String longNumberFormat(long value, String pattern) throws Exception {
		NumberFormat nf = NumberFormat.getNumberInstance(local);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern(pattern);

		String output = df.format(value);
		return output;
	}
	public String doubleNumberFormat(double value, String pattern) throws Exception {
		NumberFormat nf = NumberFormat.getNumberInstance(local);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern(pattern);

		String output = df.format(value);
		return output;
	}

	/**
	 * Only 8- or 14-character inputs become a Date. Any other length returns the input unchanged,
	 * and non-numeric characters throw to the caller.
	 */
	public String dateFormat(String str, String pattern) throws Exception {
		Date dt = getDateInstance(str);
		if (dt == null) return str;

		SimpleDateFormat formatter = new SimpleDateFormat(pattern, local);
		String output = formatter.format(dt);
		return output;
	}

	/**
	 * Input and pattern are pushed onto stacks, so popping pairs them from their right ends. The
	 * result is built backwards and reversed at the end. An empty input or pattern makes charAt(0)
	 * throw, which neutralFormat turns into the original string.
	 */
	public String freeFormat(String str, String pattern) throws Exception {
		StringBuffer rs = new StringBuffer();
		Stack _s = new Stack();
		Stack _p = new Stack();
		Character c1 = new Character('x');
		Character c2 = new Character('x');
		char c;

		boolean signon = false;
		String sign = new String();

		pattern = pattern.toUpperCase();

		// A leading 'S' keeps the input's sign and puts it in front of the result. Without it, a
		// leading '+' or '-' is dropped by the next check.
		if (pattern.charAt(0) == 'S') {
			signon = true;
			pattern = pattern.substring(1);
			if (str.charAt(0) == '-' || str.charAt(0) == '+') {
				sign = str.charAt(0) + "";
				str = str.substring(1);
			} else
				sign = "";
		}

		if ((str.charAt(0) == '-' || str.charAt(0) == '+') && !signon)
			str = str.substring(1);
		_s = makeStack(str);
		_p = makeStack(pattern);

		while (!_s.empty()) {
			// Once the pattern runs out, a last '0' or 'X' is reused and any other character
			// becomes '0', so surplus input is still copied. For example, "12345" with "XXX" gives
			// "12345".
			if (!_p.empty())
				c1 = (Character) _p.pop();
			else if (c1.charValue() != '0' && c1.charValue() != 'X')
				c1 = new Character('0');
			c = c1.charValue();

			if (c == '0') {
				if (!_s.empty()) {
					c2 = (Character) _s.pop();
					rs.append(c2.charValue());
				}

			} else if (c == 'X') {
				if (!_s.empty()) {
					c2 = (Character) _s.pop();
					if (c2.charValue() == '0') {
						// When an 'X' meets a zero and all remaining input is zeros, this zero is
						// kept and formatting stops. For example, "0012" with "XXXX" gives "012".
						if (check0(_s)) {
							rs.append(c2.charValue());
							if (signon)
								return sign
									+ commaTrim(
										rs
											.append(sign)
											.reverse()
											.toString());
							else
								return commaTrim(rs.reverse().toString());
						} else
							rs.append(c2.charValue());

					} else {
						rs.append(c2.charValue());
					}
				}
			} else {
				// Other pattern characters, such as ',', are literals written without consuming
				// input. For example, "1234567" with "X,XXX,XXX" gives "1,234,567".
				rs.append(c);
			}
		}

		// Pattern left after the input is used up adds a zero for each '0', nothing for ',' or
		// 'X', and copies any other character. For example, "7" with "000" gives "007".
		while (!_p.empty()) {
			c1 = (Character) _p.pop();
			c = c1.charValue();

			if (c == '0') {
				rs.append("0");
			} else if (c == ',') {
				;

			} else if (c == 'X') {
				;
			} else {
				rs.append(c);
			}
		}

		if (signon)
			return commaTrim(rs.append(sign).reverse().toString());
		else
			return commaTrim(rs.reverse().toString());
	}

	private boolean check0(Stack s) {
		boolean rf = true;
		Character x = new Character('x');

		for (int i = 0; i < s.size(); i++) {
			x = (Character) s.elementAt(i);
			if (x.charValue() != '0') {
				rf = false;
				break;
			}
		}
		return rf;
	}

	private String commaTrim(String s) {
		if (s.length() == 0) {
			return s;
		} else if (s.charAt(0) == ',')
			return s.substring(1);
		else
			return s;
	}

	private Stack makeStack(String s) {
		Stack rStack = new Stack();
		int len = s.length();

		for (int i = 0; i < len; i++) {
			rStack.push(new Character(s.charAt(i)));
		}
		return rStack;
	}
	private final boolean checkParameters(String str, String pattern) {
		if (str == null
			|| str.length() == 0
			|| pattern == null
			|| pattern.length() == 0)
			return false;
		str = str.trim();
		pattern = pattern.trim();

		if (str.trim().length() == 0 || pattern.trim().length() == 0)
			return false;
		Character aValue = new Character('x');
		boolean rf = true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))
				&& str.charAt(i) != '.'
				&& str.charAt(i) != ','
				&& str.charAt(i) != '-'
				&& str.charAt(i) != '+') {
				rf = false;
				break;
			}
		}
		return rf;
	}

	/**
	 * Reads yyyyMMdd or yyyyMMddHHmmss at fixed offsets. The month is reduced by one because
	 * Calendar months start at zero, and the default lenient calendar rolls out-of-range fields
	 * over instead of failing.
	 */
	private Date getDateInstance(String ymd) {
		Date date = null;
		Calendar cal = Calendar.getInstance();
		int y = 0, M = 0, d = 0, h = 0, m = 0, s = 0;

		if (ymd.length() == 8) {
			y = Integer.parseInt(ymd.substring(0, 4));
			M = Integer.parseInt(ymd.substring(4, 6)) - 1;
			d = Integer.parseInt(ymd.substring(6, 8));
		} else if (ymd.length() == 14) {
			y = Integer.parseInt(ymd.substring(0, 4));
			M = Integer.parseInt(ymd.substring(4, 6)) - 1;
			d = Integer.parseInt(ymd.substring(6, 8));
			h = Integer.parseInt(ymd.substring(8, 10));
			m = Integer.parseInt(ymd.substring(10, 12));
			s = Integer.parseInt(ymd.substring(12, 14));
		} else {
			return date;
		}

		cal.set(y, M, d, h, m, s);
		date = cal.getTime();
		return date;
	}

	public void setLocale(String language, String country) {
		local = new Locale(language.toLowerCase(), country.toUpperCase());
	}

	public String getLocaleName() {
		return local.getDisplayName();
	}

	public static void main(String[] args) {
		FormatBase fo = new PatternFormat();
		System.out.println(fo.format("21589.249615277986", "#,###.##"));

	}
}
