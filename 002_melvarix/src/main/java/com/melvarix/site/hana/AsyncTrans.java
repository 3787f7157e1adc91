/*
 * Keeps an error code and an error message, each written through its own setter.
 */
package com.melvarix.site.hana;

public class AsyncTrans {

	private String errCode;
    private String message;

	public void setErrCode(String errCode) 
	{
    	this.errCode = errCode;
    }

   	public void setErrMsg(String message) 
   	{
    	this.message = message;
    }

    public void wake(byte[] data, boolean isWake)
    {

    }   
}
