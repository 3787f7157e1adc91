package com.lordara.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Debug messages, written when the debug level of this class is on.
 */
public class Debug
{
	private static Log log = LogFactory.getLog(Debug.class);

	public static void err(String tag, String msg)
	{
		if (log.isDebugEnabled())
			log.debug("[" + tag + "] " + msg);
	}
}
