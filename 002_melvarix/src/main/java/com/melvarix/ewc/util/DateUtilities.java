/*
 * Builds compact digit-only timestamp strings from the current local Calendar and reformats
 * yyyyMMdd strings. today yields year plus zero-padded month and day; todayTime and todaymiTime
 * append zero-padded hour, minute and second to that, and todaymiTime also appends the epoch
 * millisecond count. formatDate parses the first eight characters as a date and renders them with
 * a SimpleDateFormat pattern. Failures return zero-filled strings rather than throwing.
 */
package com.melvarix.ewc.util;

import java.util.Calendar;

public class DateUtilities {

	public static String today()
	{
		try {
			Calendar cal = Calendar.getInstance();
			int yy = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
			int mm = cal.get(Calendar.MONTH) + 1;
			int dd = cal.get(Calendar.DATE);
			String delim = "";

			String sysdate = "";

			sysdate += yy + delim;

			// Padding keeps the width fixed, e.g. 2024, 3, 7 gives "20240307".
			if (mm < 10)
				sysdate += "0" + mm + delim;
			else
				sysdate += mm + delim;
			if (dd < 10)
				sysdate += "0" + dd + "";
			else
				sysdate += dd + "";

			return sysdate;
		} catch (Exception e) {
			return "0000";
		}
	}
	
	public static String todayTime()
	{
		try {
			Calendar cal = Calendar.getInstance();
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int bb = cal.get(Calendar.MINUTE);
			int ss = cal.get(Calendar.SECOND);
			String delim = "";

			String sysdate = today();

			if (hh < 10)
				sysdate += "0" + hh + delim;
			else
				sysdate += hh + delim;
			
				
			if (bb < 10)
				sysdate += "0" + bb + delim;
			else
				sysdate += bb;
			
			if (ss < 10)
				sysdate += "0" + ss + delim;
			else
				sysdate += ss;

			return sysdate;
		} catch (Exception e) {
			return "0000000000";
		}
	}
	
	public static String todaymiTime()
	{
		try {
			Calendar cal = Calendar.getInstance();
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int bb = cal.get(Calendar.MINUTE);
			int ss = cal.get(Calendar.SECOND);
			String delim = "";

			String sysdate = today();

			if (hh < 10)
				sysdate += "0" + hh + delim;
			else
				sysdate += hh + delim;
			
				
			if (bb < 10)
				sysdate += "0" + bb + delim;
			else
				sysdate += bb;
			
			if (ss < 10)
				sysdate += "0" + ss + delim;
			else
				sysdate += ss;
			
			// The millisecond count is appended unpadded right after the 14 date-time digits.
			return sysdate + System.currentTimeMillis();
		} catch (Exception e) {
			return "0000000000";
		}
	}

	public static String formatDate(java.lang.String format,String data){
		// Null or empty input returns "" rather than the zero string.
		if(data != null && !data.equals("")){
			try{
				int year = 0;
				int month = 0;
				int day = 0;
				
				// Input shorter than eight characters falls through to "00000000"; characters past
				// the eighth are ignored.
				if(data != null && data.length() >= 8){
					try {
						year = Integer.parseInt(data.substring(0,4));
						// GregorianCalendar also takes zero-based months, so "03" becomes 2.
						month = Integer.parseInt(data.substring(4,6)) - 1;
						day = Integer.parseInt(data.substring(6,8));
					} catch(NumberFormatException nfe){
						return "00000000";
					}
					
					java.util.Calendar cdate = new java.util.GregorianCalendar(year,month,day);
					java.util.Date date = cdate.getTime();
					
					// An invalid pattern throws IllegalArgumentException, caught below, giving
					// "00000000".
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
					return sdf.format(date);
				}
			} catch(Exception ex){}

			return "00000000";
		}else{
			return "";
		}
	}

	public static void main(String args[]) {
		DateUtilities date = new DateUtilities();
		System.out.println( todayTime() );
		
	}
}
