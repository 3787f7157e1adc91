package com.melvarix.ewc.service;

public class ServiceRequest {
	//----------------------------------------------------------------------
	// Instance Variables
	//----------------------------------------------------------------------
	private ServiceDataList dataList;
	
	//----------------------------------------------------------------------
	// Public Instance Functions
	//----------------------------------------------------------------------
	public String getServiceType()
	{
		ServiceData data = dataList.get("header");
		
		return (data == null) ? null : data.get("serviceType");
	}
	
	public String getUserID()
	{
		ServiceData data = dataList.get("user");
		
		return (data == null) ? null : data.get("userid");
	}
	
	public ServiceDataList getServiceDataList()
	{
		return dataList;
	}
	
	public void setServiceDataList(ServiceDataList dataList)
	{
		this.dataList = dataList;
	}
	
	/**
	 * 데이타의 문자열 표현을 반환한다. 이때, 문자열 표현 방법은 다음과 같다.
	 * <BLOCKQUOTE>
	 * <CODE>Object.toString의 반환값 서비스데이타리스트</CODE>
	 * </BLOCKQUOTE>
	 * @return 데이타의 문자열 표현
	 */
	public String toString()
	{
		return super.toString()+ ' '+ dataList.toString();
	}
}
