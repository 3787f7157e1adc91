/*
 * Lazily created singleton that holds two SocketorQueue pools, one for send connectors and one for
 * receive connectors. getSocketor hands out a pooled connector of the requested type, opening a
 * new Socketor and starting its thread when that pool is empty. releaseSocket puts a connector
 * back into the pool that matches its type.
 */
package com.melvarix.common.net.async;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketorPool
{
	private Log log = LogFactory.getLog(SocketorPool.class);
	private static SocketorPool instance = null;

	private static SocketorQueue sendSockPool = null;
	private static SocketorQueue recvSockPool = null;

	/**
	 * SocketorPool를 반환한다.
	 */
	public synchronized static SocketorPool getInstance()
	{
		if(instance == null)
		{
			instance = new SocketorPool();
			sendSockPool = new SocketorQueue();
			recvSockPool = new SocketorQueue();
		}

		return instance;
	}

	/**
	 * SocketConnector를 Pool로 반환한다.
	 */
	public void releaseSocket(SocketConnector connect)
	{
		// A connector whose type is neither TYPE_RECV nor TYPE_SEND is not pooled.
		if(connect.getTransType() == SocketConnector.TYPE_RECV)
		{
			recvSockPool.add(connect);
		}
		else if(connect.getTransType() == SocketConnector.TYPE_SEND)
		{
			sendSockPool.add(connect);
		}
	}

	/**
	 * SocketConnector(SendSocket/RecvSocket)를 얻는다.
	 */
	public SocketConnector getSocketor(String address, int port, int transType)
	{
		SocketConnector connect;
		Object obj = null;

		try
		{
			if(transType == SocketConnector.TYPE_SEND)
			{
				if(sendSockPool.isEmpty())
				{
					Socketor temp = new Socketor(address, port);
					connect = new SendSocket(temp);
					((Thread)connect).start();
					sendSockPool.add(connect);
				}

				obj = sendSockPool.remove();
			}
			else if(transType == SocketConnector.TYPE_RECV)
			{
				if(recvSockPool.isEmpty())
				{
					Socketor temp = new Socketor(address, port);
					connect = new RecvSocket(temp);
					((Thread)connect).start();
					recvSockPool.add(connect);
				}

				obj = recvSockPool.remove();
			}

			return (SocketConnector)obj;
		}
		catch(Exception e)
		{
			log.error("소켓 생성시 오류 발생 ", e);
		}

		// Returned when opening the socket or taking from the queue throws; an unknown transType
		// instead returns null from the cast above.
		return null;
	}

}
