package com.melvarix.wasf.util;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * MessagePrinter designed for LogMonitor object for example, it manages to make
 * message out of request, session and etc.
 **/
public class LogMessageMaker
{

	//--message map taken from the LogEvent being written.
	public HashMap msgMap;
	public void getLogEvent(LogEvent e) {
		// Kept in a field because the loop in writeMessage reads it after the header is written.
		msgMap = e.getMessageMap();
	}

	//hasHeader is true as default. if need header, override this hasHeader,
	//like overriding writeHeader().
	public String writeHeader(LogEvent e) {
		String msgFormat =  Config.getProperty("log.messageformat");
		return Message.msg(msgFormat, e.getTime(), e.getLevel(), e.getHost(), e.getLogSource(), e.getLogMessage() );
		
	}
	public boolean hasHeader() {
		return true;
	}

	public String writeMessage(LogEvent e) {
		getLogEvent(e);
		StringBuffer sb = new StringBuffer();
		String wh = null;
		if (hasHeader())
			wh = writeHeader(e);
		// A null or empty header adds nothing, so the output starts with the map lines.
		if (wh != null && wh.length() > 0)
			sb.append(wh);

		if (msgMap == null)
			return sb.toString();

		Set set = msgMap.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// A null value is written as "key->null", and lines follow HashMap order.
			Class type = value == null ? null : value.getClass();
			// Each array element gets its own line. Key "ids" with {3, 5} gives "ids[0]->3" and
			// "ids[1]->5".
			if (type != null && type.isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					setMessageFormat(sb, new StringBuffer().append(key).append("[").append(i).append("]").toString(),
							Array.get(value, i));
				}
			} else {
				setMessageFormat(sb, key, value);
			}
		}
		return sb.toString();
	}

	public void setMessageFormat(StringBuffer sb, Object key, Object value) {
		sb.append(new StringBuffer().append(key).append("->").append(value).append("\n").toString());
	}

	public String writeMessage(LogEvent e, String additional) {
		StringBuffer sb = new StringBuffer();
		sb.append(writeMessage(e));
		// The additional text is appended directly after the last map line, with no separator.
		sb.append(additional);
		return sb.toString();
	}
}
