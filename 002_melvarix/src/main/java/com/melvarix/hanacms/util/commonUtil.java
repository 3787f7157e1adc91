package com.melvarix.hanacms.util;

import java.util.StringTokenizer;

public class commonUtil  {
		/**
		 *  두 수 중에 작은 값
		 */
	    public  int Min(int number1, int number2) {
	    	  int RetVal = 0;
	    	  if( number1 < number2 ) {
	    		 RetVal = number1;
	    	  }else {
	    		 RetVal = number2;
	          }
	    	  return( RetVal);
	    }


	    /**
	     * 두 수 중에 큰값
	     * @param number1
	     * @param number2
	     * @return
	     */
	    public  int Max(int number1, int number2) {
	    	  int RetVal = 0;
	    	  if( number1 > number2 ) {
	    		 RetVal = number1;
	    	  }else {
	    		 RetVal = number2;
	          }
	    	  return( RetVal);
	    }


	    /**
	     * 8859_1캐릭터셋을 KSC5601캐릭터셋으로 변환한다.
	     * @param str  String
	     * @return string
	     */
	    public String ko(String str){
	    	if( str == null ) return null;
			try{
				// Re-reads the raw bytes of a string that was decoded as ISO-8859-1 as KSC5601
				// instead. Any failure returns null, the same as a null input.
				return new String((str).getBytes("8859_1"),"KSC5601");
			}
			catch(Exception e){ 
				return null;
			}  
	    }

	    /**
	     * KSC5601캐릭터셋을 8859_1캐릭터셋으로 변환한다.
	     * @param str   String
	     * @return  string
	     */
	    public static String en(String str){
	    	if( str == null ) return null;
			try{
				// This is the reverse of ko, so Korean text becomes one ISO-8859-1 char per byte.
				// Any failure returns null.
				return new String(str.getBytes("KSC5601"),"8859_1");
			}
			catch(Exception e){ 
				return null;
			}  
	    }

	    /**
	     * Cp1252캐릭터셋을 EUC_KR캐릭터셋으로 변환한다.
	     * @param str   String
	     * @return  string
	     */
	    public static String eu(String str){
	    	if( str == null ) return null;
			try{
				return new String(str.getBytes("Cp1252"),"EUC_KR");
			}
			catch(Exception e){ 
				return null;
			}  
	    }

		/**
		 *  넘어 온 값이 널이면 공백스트링으로.
		 */
	    public String StrNulChk(String s) {
			if(s == null)   return "";
			else return s;
		}
		/**
		 *  넘어 온 값이 널이거나 빈 문자열이면 0으로
		 */
		public String IntNulChk(String s) {
			if(s == null || s.equals(""))   return "0";
			else return s;
		}
		/**
		 *  넘어 온 값이 널이거나 빈 문자열이면 디폴트 값으로
		 */
		public String StrNulVal(String s, String v) {
			if(s == null || s.equals(""))   return v;
			else return s;
		}
	    
	    
		/**
		 * 스트링내 특정문자 '를 찾아 ''로 교체한다.
		 * 예)john's book => john''s book
		 * @param sStr  String
		 * @return string
		 */

		public String chStr(String sStr) {
			// The third argument returns each quote as its own token, so every quote is doubled,
			// for example "a'b" gives "a''b". An empty string has no tokens and is returned as is.
			StringTokenizer st = new StringTokenizer(sStr,"'",true);
			StringBuffer out = new StringBuffer();

			String temp = null;
			int j = 0, count=0;


			count = st.countTokens() - 1;

			if( st.countTokens() > 0 ){
				while( st.hasMoreTokens() ) {
					temp = st.nextToken();
					if( !temp.equals("'") ){                     
						out.append(temp);       
					}else{                            
						out.append("''");
					}                                      
					j++; 
				}
				return out.toString();  
			}else{
				return sStr;
			}
		}


		/**
		 * 스트링내 sCh에 포함된 문자를 찾아 제거한다.
		 * @param sStr  String
		 * @param sCh   String
		 * @return string
		 */

		public String chStrNul(String sStr,String sCh) {
			StringTokenizer st = new StringTokenizer(sStr,sCh);
			StringBuffer out = new StringBuffer();

			String temp = null;

			// Removal only happens when there are at least two tokens. For example,
			// chStrNul("-abc","-") has the single token "abc" and returns "-abc" unchanged.
			if( st.countTokens() > 1 ){
				while( st.hasMoreTokens() ) {
					temp = st.nextToken();
					out.append(temp);       
				}
				return out.toString();  
			}else{
				return sStr;
			}
		}

		/**
		 * 길이에 따라 하이픈을 넣어준다.
		 * 10자리는 000-00-00000, 13자리(주민번호)는 000000-0000000, 16자리는 0000-0000-0000-0000 형식.
		 * @param str  String
		 * @return string
		 */
		public  String jminFormat(String str)
		  {
			String bfs ="";
			StringBuffer sb = new StringBuffer();

			try{
				// Lengths other than 10, 13 or 16 are returned unchanged. A null input is caught
				// below and comes back as null.
				if( str.length() == 10 ) {
					System.out.println("[" + str.length() + "]");
					bfs = sb.append(str.substring(0,3)).append("-").append(str.substring(3,5)).append("-").append(str.substring(5,10)).toString();
				}else if( str.length() == 13 ) {
					System.out.println("[" + str.length() + "]");
					bfs = sb.append(str.substring(0,6)).append("-").append(str.substring(6)).toString();
				}else if(str.length()==16){
					bfs = sb.append(str.substring(0,4)).append("-").append(str.substring(4,8)).append("-").append(str.substring(8,12)).append("-").append(str.substring(12)).toString();
				}else{
					bfs = str;
				}
				return bfs;
			}catch(Exception e){
				System.out.println("jumin format 적용시 Exception 발생: Exception s='" + str + "'" + e);
				return str;
			}       
		  }
		/**
		 * 문자열 중에 특정 문자열이 있으면 바꿀 문자열로 바꿔준다. 2개 이상있어도 모두 바꾼다.
		 * @param str      String(원본 문자열)
		 * @param pattern  String(찾을 문자열)
		 * @param replace  String(바꿀 문자열)
		 * @return string(변경된 문자열)
		 */
		public String strReplace(String str, String pattern, String replace) {
			int s = 0;
			int e = 0;
			StringBuffer result = new StringBuffer();

			// The pattern must not be empty, because indexOf("") matches at s every time and s
			// never moves. Matches do not overlap, so ("aaa","aa","b") gives "ba".
			while ((e = str.indexOf(pattern, s)) >= 0) {
				result.append(str.substring(s, e));
				result.append(replace);
				s = e+pattern.length();
			}
			result.append(str.substring(s));
			return result.toString();
		}         

		/**
		 * 자릿수 길이에 의해서 문자열을 자릿수 길이보다 모자랄 경우 앞을 0으로 채운다.
		 * @param dayStr  String
		 * @param len     int
		 * @return str      
		 */

		public String makeNumSprintf(String dayStr,int len) { 
			String retStr = "";
			int i;

			for (i=0;i<len;i++) {
				retStr = retStr + "0";
			}                                                 
			retStr = retStr + dayStr;                              
			// This keeps the last len chars, so longer input is cut from the left: ("7",3) gives
			// "007" and ("12345",3) gives "345".
			retStr = retStr.substring((retStr.length() - len));
			return     retStr;
		} 
		/**
		 * 날자를 2자린수로 0으로 채우기.
		 * @param dayStr  String
		 * @return str      
		 */

		public String makeDayString(String dayStr) { 
			String retStr = "";
			retStr = "00" + dayStr;                              
			// For example "5" gives "05" and "123" gives "23".
			retStr = retStr.substring((retStr.length() - 2));
			return     retStr;
		} 

		/**
		 * 자릿수 길이(바이트)에 의해서 문자열을 자릿수 길이보다 모자랄 경우 임의의 문자로 채운다.
		 * @param iStr  String
		 * @param len   Integer
		 * @param bChr  String
		 * @return str  String 반환
		 */

		public String makeSprintf(String iStr, int len, String bChr) { 
			String retStr = "";
			int i;
			int sLen = 0;
			int nLen = 0;

			// The byte count uses the platform default charset, so a Korean char may count as more
			// than one. Input that is already long enough is never cut.
			sLen = iStr.getBytes().length;
			nLen = len - sLen;
			retStr = iStr; 

			for (i=0;i<nLen;i++) {
				retStr = retStr + bChr;
			}                                                 
			return     retStr;
		} 


		/**
		 * 자릿수 길이(바이트)에 의해서 문자열을 자릿수 길이보다 모자랄 경우 공백문자로 채운다.
		 * @param iStr  String
		 * @param len   Integer
		 * @return str  String 반환
		 */

		public String makeSprintf(String iStr, int len) { 
			return makeSprintf(iStr, len, " ");
		} 
}
