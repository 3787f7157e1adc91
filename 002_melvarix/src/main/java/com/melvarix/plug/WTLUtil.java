package com.melvarix.plug;

/**
 * Site tool object bound into WJS scripts as "jsutil"; the maps in this tree call no member of it.
 */
public class WTLUtil {
	private static final WTLUtil instance = new WTLUtil();

	public static WTLUtil getInstance() {
		return instance;
	}
}
