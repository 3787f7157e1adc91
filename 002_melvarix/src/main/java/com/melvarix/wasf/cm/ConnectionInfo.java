package com.melvarix.wasf.cm;

import java.util.Enumeration;
import java.util.Hashtable;

// 해당 클래스는 각 서버마다의 정보를 담기 위한 클래스

public class ConnectionInfo
{
    		/*
    		* 	Description:	Status of Connection POOL
    		* 	Key(ID):		Each Class's ID
    		*/

	private String m_strID;				//	/* 사용 ID	*/
	private String m_strStatus;			//	/* 현재 사용 타입	*/

	private Hashtable m_htConnections = new Hashtable();	//	Connectors keyed by connector ID

// Define Method
	public void putConnector( String strKey, Connector value)
	{
		m_htConnections.put( strKey, value );				// Connector Insert
	}

	public Connector getConnector( String strKey )
	{
		return (Connector)m_htConnections.get(strKey);	// Get Connector
	}


	public int getUsableCount()
	{
		int iCount = 0;

		Enumeration enumeration = m_htConnections.elements();
		while( enumeration.hasMoreElements())
		{
			if( ((Connector)enumeration.nextElement()).getStatus() == true )
				iCount++;
		}

		return iCount;
	}

	public Hashtable getConnnectorList()
	{
		return this.m_htConnections;
	}

	public int getConnectorCount()
	{
		return m_htConnections.size();
	}

}
