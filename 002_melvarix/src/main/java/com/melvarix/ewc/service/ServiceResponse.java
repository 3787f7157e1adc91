/*
 * Holds the data of one service response: a service data list and an optional WasfContext, each
 * stored and returned through its own getter and setter, while toString joins the text of every
 * list entry.
 */
package com.melvarix.ewc.service;

import com.melvarix.wasf.common.WasfContext;

public class ServiceResponse {

	public ServiceResponse(){}
	//----------------------------------------------------------------------
	// Instance Variables
	//----------------------------------------------------------------------
	private ServiceDataList dataList;

	/**
	 * Stays null until setWasfContext is called, so getWasfContext may return null.
	 */
	private WasfContext context = null;
	
	
	//----------------------------------------------------------------------
	// Public Instance Functions
	//----------------------------------------------------------------------
	public ServiceDataList getServiceDataList()
	{
		return dataList;
	}
	
	public void setServiceDataList(ServiceDataList dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * 정해진 형식에 따라 데이타의 문자열 표현을 반환한다.
	 * @return 데이타의 문자열 표현
	 */
	public String toString()
	{
		String str = null;
		System.out.println("1111111111111");
		// The null check inside the loop condition means a null or empty list skips the loop, so
		// the method returns null.
		for(int i = 0; dataList != null && i < dataList.size(); i++)
		{
			System.out.println("2222222222");
			ServiceData sd = dataList.get(i);	
			str = str + sd.toString();
		}
		
		return str;
	}
	
	public WasfContext getWasfContext() 
	{
		return this.context;
	}

	public void setWasfContext(WasfContext wc) 
	{
		this.context = wc;
	}
}
