/*
 * Builds timestamp strings from the system clock and reformats yyyyMMdd date strings. today
 * produces a zero-padded yyyyMMdd string, and todayTime and todaymiTime call it, then append
 * HHmmss. formatDate parses the first eight characters of its input into a GregorianCalendar and
 * renders it with a caller-supplied SimpleDateFormat pattern. On failure the methods return a
 * fixed all-zero string instead of throwing.
 */
package com.melvarix.xchannel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 시간을 위한 유틸리티 클래스
 *
 */
public class DateUtilities {

	public DateUtilities(){
	}
	
	public static String today(){
        try {
            String delim   = "";
   		 	Calendar now = Calendar.getInstance();
    		int yy = now.get ( Calendar.YEAR );
    		// Calendar.MONTH is zero-based, so one is added; a value of 2 becomes "03".
    		int mm = now.get ( Calendar.MONTH ) + 1;
    		int dd = now.get ( Calendar.DAY_OF_MONTH );
    		String sysdate = "";
    		sysdate = sysdate + yy + delim;
    		if (mm < 10) {
    		    sysdate += "0" + mm + delim;
    		}
    	    else {
    		    sysdate += mm + delim;
    		}
    	    if (dd < 10) {
    	        sysdate += "0" + dd + "";
    	    }
    	    else {
    	        sysdate += dd + "";
    	    }
    		return sysdate;
		} 
        catch (Exception ex) {
		}
		return "0000";
	}
	
	/**
	 * Appends the 24-hour hour, minute and second, each padded to two digits, giving
	 * yyyyMMddHHmmss; for example 9:05:07 adds "090507".
	 */
	public static String todayTime(){
        try {
            String delim   = "";
   		 	Calendar now = Calendar.getInstance();
    		int hh = now.get ( Calendar.HOUR_OF_DAY );
    		int bb = now.get ( Calendar.MINUTE      );
    		int ss = now.get ( Calendar.SECOND      );
    		String sysdate = today ();
    		if (hh < 10) {
    		    sysdate += "0" + hh + delim;
    		}
    	    else {
    		    sysdate += hh + delim;
    		}
    	    if (bb < 10) {
    	        sysdate += "0" + bb + delim;
    	    }
    	    else {
    	        sysdate += bb;
    	    }
    	    if (ss < 10) {
    	        sysdate += "0" + ss + delim;
    	    }
    	    else {
    	        sysdate += ss;
    	    }
    		return sysdate;
		} 
        catch (Exception ex) {
		}
		return "0000000000";
	}

	/**
	 * Builds the same yyyyMMddHHmmss text as todayTime, then appends the epoch millisecond count
	 * with no separator, so the length follows that count's digits.
	 */
	public static String todaymiTime(){
        try {
            String delim   = "";
   		 	Calendar now = Calendar.getInstance();
    		int hh = now.get ( Calendar.HOUR_OF_DAY );
    		int bb = now.get ( Calendar.MINUTE      );
    		int ss = now.get ( Calendar.SECOND      );
    		String sysdate = today ();
    		if (hh < 10) {
    		    sysdate += "0" + hh + delim;
    		}
    	    else {
    		    sysdate += hh + delim;
    		}
    	    if (bb < 10) {
    	        sysdate += "0" + bb + delim;
    	    }
    	    else {
    	        sysdate += bb;
    	    }
    	    if (ss < 10) {
    	        sysdate += "0" + ss + delim;
    	    }
    	    else {
    	        sysdate += ss;
    	    }
    		return sysdate + System.currentTimeMillis();
		} 
        catch (Exception ex) {
		}
		return "0000000000";
	}

	/**
	 * Only the first eight characters are read, as yyyy, MM and dd. Null or empty input yields "",
	 * and input that is shorter or non-numeric yields "00000000".
	 */
	public static String formatDate (String pstPattern, String pstDate) {
		if (pstDate == null || pstDate.equals ("")) {
			return "";
		}
		try {
			int year  = 0;
			int month = 0;
			int day   = 0;
			if (pstDate == null || pstDate.length () < 8) {
				return "00000000";
			}
			try {
				year  = Integer.parseInt (pstDate.substring (0, 4));
				month = Integer.parseInt (pstDate.substring (4, 6)) - 1;
				day   = Integer.parseInt (pstDate.substring (6, 8));
			}
			catch (NumberFormatException nfe) {
				return "00000000";
			}
			// GregorianCalendar is lenient by default, so month 13 rolls into January of the
			// following year instead of failing.
			Calendar cdate = new GregorianCalendar (year, month, day);
			Date date = cdate.getTime ();
			SimpleDateFormat sdf = new SimpleDateFormat (pstPattern);
			return sdf.format (date);
		}
		catch (Exception ex) {
			// Also reached when the pattern is invalid, because the SimpleDateFormat constructor
			// throws IllegalArgumentException.
			return "00000000";
		}
	}
	
}
