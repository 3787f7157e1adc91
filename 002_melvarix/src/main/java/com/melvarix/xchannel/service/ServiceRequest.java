/*
 * Wraps a ServiceDataList and reads the serviceType and userNo fields from its header and user
 * entries, returning null when an entry is absent.
 */
package com.melvarix.xchannel.service;

public class ServiceRequest
{
	private ServiceDataList dataList;


	/**
	 * setServiceDataList must run first, since this method and getUserID dereference the list
	 * directly.
	 */
	public String getServiceType()
	{
		ServiceData data = dataList.get(ServiceData.TYPE_STR_HEADER);

		return (data == null) ? null : data.get("serviceType");
	}

	public String getUserID()
	{
		ServiceData data = dataList.get(ServiceData.TYPE_STR_USER);

		return (data == null) ? null : data.get("userNo");
	}


	public ServiceDataList getServiceDataList()
	{
		return dataList;
	}

	public void setServiceDataList(ServiceDataList dataList)
	{
		this.dataList = dataList;
	}


	public String toString()
	{
		return new StringBuffer()
			.append(super.toString())
			.append(' ')
			.append(dataList.toString())
			.toString();
	}

}
