package com.melvarix.site;

import com.melvarix.wasf.util.Log;

/**
 * <p>Title: SiteUtil</p>
 * <p>Description: 사용자 정의 Utility Class</p>
 */

public class SiteUtil
{
   private static SiteUtil __siteUtil__ = null;
   /**
    * Singleton Pattern- return
    */
   public static SiteUtil getInstance()
   {
     if(__siteUtil__ == null)
     {
       synchronized (SiteUtil.class)
       {
         if(__siteUtil__ == null)
         {
             __siteUtil__ = new SiteUtil();
         }
       }
     }
     return __siteUtil__;
   }

   /**
   * 생성자를 private 지시자로 지정
  */
  private SiteUtil() { }

	/**
	 * Log.loggingSet()를 호출하여 Log Level를 Setting한다.
	 * @param flag String 로그의 종류
	 * @param bFlag boolean ture or false
	 */
	public void setLoggingFlag(String flag, boolean bFlag) 
	{
		if(flag.equals("ERR")){
       		Log.loggingSet(0,bFlag);
    	}else if(flag.equals("WARN")){
       		Log.loggingSet(1,bFlag);
    	}else if(flag.equals("INFO")){
       		Log.loggingSet(2,bFlag);
    	}else if(flag.equals("VERBOSE")){    	
      	    Log.loggingSet(3,bFlag);
    	}else if(flag.equals("DEBUG")){
       		Log.loggingSet(4,bFlag);
    	}else if(flag.equals("TRACE")){
       		Log.loggingSet(5,bFlag);
    	}else if(flag.equals("USER")){
       		Log.loggingSet(6,bFlag);
    	}
		
		return;
	}

   /**
    * 문자열을 변환한다.
    * @param t_convert String 문자변환 지시자
    * @param source Object 변환대상
    * @return 변환대상
    */
   	public static Object convert(String t_convert, Object source)
   	{
   		Object b = source;
	 	return b;
	}

   /**
    * 문자열을 변환한다.
    * @param t_convert String 문자변환 지시자
    * @param type String 문자변환시 사용할 type
    * @param source Object 변환대상
    * @return 변환대상
    */
   
   public static Object convert(String t_convert, String type, Object source)
   {
       Object b = source;
	return b;
     }


   /**
    * byte array를 변환한다.
    * @param gubun String 가,변환 지시자
    * @param type String 문자변환시 사용할 type
    * @param source byte[] 변환대상
    * @return 변환대상
    */

   public static byte[] convert(String gubun, String type, byte[] source)
   {

      if(gubun.equals("a2e")){
   	   		return a2e(source);
   		}
		else if(gubun.equals("e2a")){
			if(type.equalsIgnoreCase("CHAR"))
   				return hangul_e2a(source);
   			else if(type.equalsIgnoreCase("HANGUL2"))
   				return hangul2_e2a(source);
   			else
   				return hangul_e2a(source);
   		}
   		else{
   	  		return source;
   		}
   	}

	/**
	 * byte array 중 한글을 e2a 변환한다. 
    * @param ebcdic byte[] EBCDIC로그 전문
    * @return byte[] ASCII 전문
	 */
	static public byte[] hangul_e2a(byte[] ebcdic)
	{
   		byte[] ascii = null;

   		try{
     			for (int i=0; i< ebcdic.length ;i++){
       			if((i+1<ebcdic.length) && (ebcdic[i]== 'B') && (ebcdic[i+1] == '@')){
	   				(ebcdic)[i]= (byte)0x40;
				}
     			}
     			ascii = new String(ebcdic,"Cp933").getBytes();
        	}catch (java.io.UnsupportedEncodingException unexpected) {
			ascii=null;
        	}
       	return ascii;
  	}

  	/**
   	 * byte array 중 한글을 e2a 변환한다. 
     * @param ebcdic byte[] EBCDIC로그 전문
     * @return byte[] ASCII 전문
   	 */
	static public byte[] hangul2_e2a(byte[] ebcdic)
	{
		byte[] ascii = null;

      		try{
        		for (int i=0; i< ebcdic.length ;i++){
           			if((i+1<ebcdic.length) && (ebcdic[i]== (byte)0x0e) && (ebcdic[i+1] == (byte)0x0e)){
	   				(ebcdic)[i]= (byte)0;
				}
           			if((i+1<ebcdic.length) && (ebcdic[i]== (byte)0x0f) && (ebcdic[i+1] == (byte)0x0f)){
	   				(ebcdic)[i+1]= (byte)0;
				}
        		}
			ascii = new String(ebcdic,"Cp933").getBytes();
		}catch (java.io.UnsupportedEncodingException unexpected) {
			ascii=null;
		}
		return ascii;
	}

   /**
    * EBCDIC 변환한다.
    * @param ebcdic byte[] EBCDIC로그 전문
    * @return byte[] ASCII 전문
    */
	
   static public byte[] e2a(byte[] ebcdic)
   {
           byte[] ascii = null;
	   	try{
	   		ascii = new String(ebcdic,"Cp933").getBytes();
	   	}catch (java.io.UnsupportedEncodingException unexpected) {
		   	ascii=null;
	   	}
	   	return ascii;
   }

    /**
    * ASCII 변환한다.
    * @param ascii byte[] ASCII로그 전문
    * @return byte[] EBCDIC 전문
    */
	static public byte[] a2e(byte[] ascii)
	{
		byte[] ebcdic = null;

		try{
			ebcdic = new String(ascii).getBytes("Cp933");
		}catch (java.io.UnsupportedEncodingException unexpected) {
			ebcdic=null;
		}
		return ebcdic;
	}

   /**
    * byte[]의 값을 16진수 문자열로 반환한다.
    * @param source 출력대상
    */
   public static String toHexaPrint(byte[] source)
   {
       StringBuffer sbf = new StringBuffer(source.length * 3);
	
	   for (int i = 0; i < source.length; i++)
	   {
           sbf.append(Integer.toHexString(source[i]).toUpperCase()).append(" ");
       }
       return sbf.toString();
    }
	
   /**
    * Convert from Unicode 1.2 HANGUL(Compose Code) to KSC5601 HANGUL.
    * @param uni12, Unicode 1.2 Hangul
    * @return String, KSC5601 Hangul
    */
	public static String UniToKSC(String uni12) {
		if (uni12 == null)
		return uni12;

		int len = uni12.length();
		char[] out = new char[len];
		byte[] ksc = new byte[2];
		char c;

		for (int i = 0; i < len; i++) {
		c = uni12.charAt(i);
		if (c < 0x3400 || 0x4dff < c) {
		out[i] = c;
		} else if (0x3D2E <= c) {
       System.err.println("Warning: Some of Unicode 1.2 hangul character was ignored.");
       out[i] = 0xfffd;
		} else {
       try {
	   		ksc[0] = (byte)((c-0x3400)/94+0xb0);
       		ksc[1] = (byte)((c-0x3400)%94+0xa1);
       		out[i] = new String(ksc, "KSC5601").charAt(0);
       	} catch (java.io.UnsupportedEncodingException ex) {
			return uni12;
       	}
		}
		}
		return new String(out);
	}

   /**
    * Convert from Unicode 2.0 HANGUL to Unicode 1.2 HANGUL by way of KSC5601.
    * @param uni20, Unicode 2.0 Hangul
    * @return String, Unicode 1.2 Hangul
    */
	public static String KSCToUni(String uni20) {
		if (uni20 == null)
		return uni20;

		int len = uni20.length();
		char[] out = new char[len];
		char c;
		byte[] ksc;

		for (int i = 0; i < len; i++) {
		c = uni20.charAt(i);
		if (c < (char)0xAC00 || (char)0xd7a3 < c) {
			out[i] = c;
		} else {
			try {
			ksc = String.valueOf(c).getBytes("KSC5601");
			if (ksc.length != 2) {
					out[i] = c;
			} else {
					out[i] = (char)(0x3400+((((int)ksc[0])&0xff)-0xb0)*94+(((int)ksc[1])&0xff)-0xa1);
			}
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new InternalError("Fatal Error: KSC5601 encoding is not supported.");
			}
		}
		}
	return new String(out);
	}
 	static  Class class$(String string)
	 {
		  try
		  {
		    return Class.forName(string);
		  }
		  catch (ClassNotFoundException classNotFoundException)
		  {
		    throw new NoClassDefFoundError(classNotFoundException.getMessage());
		  }
	 }
}
