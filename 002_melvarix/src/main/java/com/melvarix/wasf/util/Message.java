package com.melvarix.wasf.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Message texts by code; a key that is no code is used as the MessageFormat pattern itself.
 */
public class Message {
	private static final Map codes = new HashMap();

	static {
		codes.put("00001", "Cannot open the log file {0}");
		codes.put("00201", "Unknown host: {0}");
		codes.put("00202", "Cannot connect to {0}");
		codes.put("00205", "File transfer failed: source [{0}], target [{1}]");
		codes.put("02001", "Cannot open the {0} database: error code {1}, SQL state {2}");
	}

	public static String msg(String code, Object... args) {
		if (code == null) return "";
		String pattern = (String) codes.get(code);
		return MessageFormat.format(pattern == null ? code : pattern, args);
	}
}
