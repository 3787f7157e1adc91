/*
 * Serves as a template for string formatting that subclasses customise by overriding the hooks,
 * which here return their input unchanged. format always calls beforeFormat, then calls
 * neutralFormat unless the pre-exit flag is set, and calls afterFormat only when the post-perform
 * flag is set. With both flags false, the result is neutralFormat(beforeFormat(s)).
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.common.WasfContext;

public class FormatBase
{
	private boolean preExitFlag = false;
	private boolean postPerformFlag = false;
	public WasfContext context = null;
	
	public String beforeFormat(String s, String mask)
	{
		return s;
	}

	public String neutralFormat(String s, String mask)
	{
		return s;
	};

	public String afterFormat(String s, String mask)
	{
		return s;
	}
	
	public final void setPreExit(boolean b)
	{
		preExitFlag = b;
	}

	public final void setPostPerform(boolean b)
	{
		postPerformFlag = b;
	}

	public final String format(String s, String mask)
	{
		String fs = null;
	
		fs = beforeFormat(s, mask);
		if(!preExitFlag) {
			fs = neutralFormat(fs, mask);
		}
		if(postPerformFlag) {
			fs = afterFormat(fs, mask);
		}
		return fs;
	}
	
	public final String format(WasfContext ctx, String s, String mask)
	{
		// Stored in the public field so the hooks can read it during this call, and it remains set
		// afterwards.
		context = ctx;
		return format(s, mask);
	}
	
	public void setLocale(String language, String country)
	{
	}
	
	public String getLocaleName()
	{
		return null;
	}
	
}
