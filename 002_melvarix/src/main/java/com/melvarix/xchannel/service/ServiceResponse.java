/*
 * Carries the ServiceDataList sent back for a request; unlike ServiceRequest, its toString
 * tolerates an unset list and then prints only the default object text.
 */
package com.melvarix.xchannel.service;

public class ServiceResponse
{
	private ServiceDataList dataList;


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
		String str = super.toString();

		if (dataList != null)
		{
			str = new StringBuffer()
				.append(str)
				.append(' ')
				.append(dataList.toString())
				.toString();
		}

		return str;
	}

}
