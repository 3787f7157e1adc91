/*
 * Turns text or bytes into cipher text and back through CryptoSDKv20, treating a negative return
 * code as failure. The static encodeData and decodeData use the shared ENC_KEY, which setKey
 * replaces for every later static call. The instance overloads take the key per call. Cipher bytes
 * pass to and from String form through ISO-8859-1, which maps each byte to one char, so their
 * values survive the round trip.
 */
package com.melvarix.common.encrypt;

import java.io.ByteArrayOutputStream;

public class EwcCrypto
{

	/**
	 * Encodes a sample string with the shared key and decodes a fixed literal, printing both. The
	 * literal's characters are taken directly as the cipher bytes.
	 */
	public static void main(String[] args) throws Exception{

		String enString = "ewc";
		String enData = null;
		enData = EwcCrypto.encodeData(enString);
		System.out.println("enString["+enData+"]");
		
		
		String deString = "2d2d424547494e204349504845522d2d31313131000000033030303030303030d3894615da6926c1695b5129dc779bfbe7e99a34d5eba8f55ed8cb00839ca34f0d34a48b84baac641d073ce8defd94bf30302d2d454e44204349504845522d2d";
		String deData = null;
		deData = EwcCrypto.decodeData(deString);
		System.out.println("deString["+deData+"]");
		
	}	
	
	
	//EWC_CONSTANTS
	private static int rtnCode = -99;
	private final static int ENC_TYPE = 1;
	private static String ENC_KEY = "CHANGE_ME";
	private static byte[] tmp;
	
	
	public static void setKey(String sessionKey)
	{
		ENC_KEY = sessionKey;
	}

	
	
	public static String encodeData(String strplain)throws Exception{
	
		String strResult = null;
		
		byte[] plain = strplain.getBytes();
		// The output capacity is twice the input length plus 100; for the three bytes of "ewc"
		// that is (3+100)*2 = 206. The whole array is written out below, not only the part the
		// call filled.
		byte[] cipher = new byte[(plain.length+100)*2];
		
		int rtnCode = CryptoSDKv20.MemEncryptV20(plain, 0, plain.length, cipher, 0, ENC_KEY, ENC_TYPE);

		if(rtnCode <0)
			throw new Exception("ENCODE Erorr : "+rtnCode);
				
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	baos.write(cipher);
    	
    	strResult = baos.toString("8859_1");
    	// Trimming drops chars up to U+0020 at both ends, including the zero bytes left unused at
    	// the tail of the cipher array. A blank result becomes the empty string.
    	if(strResult!=null && !strResult.trim().equals("")){
    		strResult = strResult.trim();
    	}else{
    		strResult = "";
    	}

    	return strResult;
	}
    
	public static String decodeData(String strCiper)throws Exception{
		
		String rtn = null;
		byte[] cipher = null;
		
		cipher = strCiper.trim().getBytes("8859_1");
		
		// The plain output is sized to the cipher input, and a non-negative return code is taken
		// as the number of plain bytes written.
		byte[] plain = new byte[cipher.length];

		int rtnCode = CryptoSDKv20.MemDecryptV20(cipher, 0, cipher.length, plain, 0, ENC_KEY);
		if(rtnCode<0)
			throw new Exception("DECODE Erorr : "+rtnCode);
				
		rtn = new String(plain, 0, rtnCode);
		
		// If decryption yields only blanks, the caller gets back the untrimmed cipher string it
		// passed in.
		if(rtn!=null && !rtn.trim().equals(""))
			rtn = rtn.trim();
		else
			rtn = strCiper;
		
		return rtn;
	}
	
	public String decodeData(String strCiper, String enckey)throws Exception{
		
		String rtn = null;
		byte[] cipher = null;
		
		cipher = strCiper.trim().getBytes("8859_1");
		
		byte[] plain = new byte[cipher.length];

		int rtnCode = CryptoSDKv20.MemDecryptV20(cipher, 0, cipher.length, plain, 0, enckey);
		if(rtnCode<0)
			throw new Exception("DECODE Erorr : "+rtnCode);
				
		rtn = new String(plain, 0, rtnCode);
		if(rtn!=null && !rtn.trim().equals(""))
			rtn = rtn.trim();
		else
			rtn = strCiper;
		
		return rtn;
	}	
	
	public byte[] decodeData(byte[] cipher , String enckey)throws Exception{
		
		String rtn = null;

		byte[] plain = new byte[cipher.length];

		int rtnCode = CryptoSDKv20.MemDecryptV20(cipher, 0, cipher.length, plain, 0, enckey);
		if(rtnCode<0)
			throw new Exception("DECODE Erorr : "+rtnCode);
		
		// Copies exactly rtnCode bytes, so the result carries no unused tail from plain.
		byte[] rtnByte = new byte[rtnCode];
		System.arraycopy(plain, 0, rtnByte, 0, rtnCode);
		
		return rtnByte;
	}
	
	
	
	
	public String encodeData(String strplain , String encKey)throws Exception{
	
		String strResult = null;
		
		byte[] plain = strplain.getBytes();
		byte[] cipher = new byte[(plain.length+100)*2];
		
		int rtnCode = CryptoSDKv20.MemEncryptV20(plain, 0, plain.length, cipher, 0, encKey, ENC_TYPE);

		if(rtnCode <0)
			throw new Exception("ENCODE Erorr : "+rtnCode);
				
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	baos.write(cipher);
    	
    	strResult = baos.toString("8859_1");
    	if(strResult!=null && !strResult.trim().equals("")){
    		strResult = strResult.trim();
    	}else{
    		strResult = "";
    	}

    	return strResult;
	}
	
	
	public byte[] encodeData(byte[] plain , String encKey)throws Exception{
		
		String strResult = null;

		byte[] cipher = new byte[(plain.length+100)*2];
		
		int rtnCode = CryptoSDKv20.MemEncryptV20(plain, 0, plain.length, cipher, 0, encKey, ENC_TYPE);

		if(rtnCode <0)
			throw new Exception("ENCODE Erorr : "+rtnCode);
				
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	baos.write(cipher);
    	
    	strResult = baos.toString("8859_1");
    	// Here a blank result returns the caller's plain bytes unchanged instead of an empty
    	// array.
    	if(strResult!=null && !strResult.trim().equals("")){
    		strResult = strResult.trim();
    	}else{
    		return plain;
    	}

    	return strResult.getBytes("8859_1");
	}
	
}
