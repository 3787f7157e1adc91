/*
 * Singleton helper that splits a delimited string into an array of tokens.
 */
package com.melvarix.common.daemon.util;

import java.util.StringTokenizer;

public class DaemonUtil {
	private static DaemonUtil __instance__ = new DaemonUtil();

	public static DaemonUtil getUtil() {
		return __instance__;
	}

	private DaemonUtil() {}

	// Splits value into tokens on deli; returns null for a null or empty value.
	public String[] parseWithDeli(String deli, String value) {
		if (value != null && value.length() != 0) {
			String[] result = null;
			// If deli is absent or first occurs at index 0, the whole value comes back as one
			// element, so ",a" stays ",a".
			if (value.indexOf(deli) <= 0) {
				return new String[] { value };
			}
			// Each character of deli is a separator and empty tokens are dropped, so "a,,b" split
			// on "," gives {"a","b"}.
			StringTokenizer stk = new StringTokenizer(value, deli);
			int cnt = 0;
			int sz = stk.countTokens();
			result = new String[sz];
			while (stk.hasMoreTokens()) {
				result[cnt] = stk.nextToken();
				cnt++;
			}
			return result;
		}
		else {
			return null;
		}
	}
}
