package com.melvarix.hanacms.util;

import java.util.Calendar;

public class xBankUtil {

	/**
	 * 현재 날자(조회)
	 * @return String
	 */
	public String getToDay() {
		return getToDay("");
	}


	/**
	 * 현재 날자(조회)
	 * @param deli  String
	 * @return String
	 */
	public String getToDay(String deli) {
		try {
			Calendar cal = Calendar.getInstance();
			int yy = cal.get(Calendar.YEAR);
			int mm = cal.get(Calendar.MONTH)+1;
			int dd = cal.get(Calendar.DAY_OF_MONTH);

			String sysdate = "";
			sysdate = sysdate+yy+deli;

			if (mm < 10) {
				sysdate = sysdate + "0"+mm+deli;
			} else {
				sysdate = sysdate + mm+deli;
			}
			if (dd < 10) {
				sysdate = sysdate + "0"+dd;
			} else {
				sysdate = sysdate + dd;
			}
			return sysdate;
		} catch(Exception e) {
			return "00000000";
		}
	}

	/**
	 * 현재 날자에서 diff일을 더한 날자(조회)
	 * @param diff  int
	 * @return String
	 */
	public String getDay(int diff) {
		return    getDay("",diff);
	}

	/**
	 * 현재 날자에서 diff일을 더한 날자(조회)
	 * @param deli  String
	 * @param diff  int
	 * @return String
	 */
	public String getDay(String deli, int diff) {
		try{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,diff);

			int yy = cal.get(Calendar.YEAR);
			int mm = cal.get(Calendar.MONTH)+1;
			int dd = cal.get(Calendar.DAY_OF_MONTH);

			String sysdate = "";
			sysdate = sysdate+yy+deli;

			if (mm < 10) {
				sysdate = sysdate + "0"+mm+deli;
			} else {
				sysdate = sysdate + mm+deli;
			}
			if (dd < 10) {
				sysdate = sysdate + "0"+dd;
			} else {
				sysdate = sysdate + dd;
			}

			return sysdate;
		} catch(Exception e) {
			return "00000000";
		}
	}    
}
