/*
 * Thread that waits for a reply tied to a sequence key. wake sets the key, and run polls the
 * shared RecvDataTable until data for that key appears or the timeout elapses. getRecvData then
 * returns the copied buffer, or null if nothing arrived.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.net.async.data.RecvDataTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MornitorRecvData extends Thread
{
	/** logger (org.apache.commons.logging.LogFactory) */
	private Log log = LogFactory.getLog(MornitorRecvData.class);

	private String squenceKey = null;

	private ByteBuffer recvBuffer = null;

	private final int timeOutCap;

	private final RecvSocket recvSocket;

	public MornitorRecvData(int timeOut, RecvSocket recvSocket)
	{
		this.timeOutCap = timeOut;
		this.recvSocket = recvSocket;
	}

	public void run()
	{
		// Example: with timeOutCap 3000, a loop that still finds no data 3000 ms after this point
		// stops and leaves recvBuffer null.
		long startTime = System.currentTimeMillis();
		long endTime = 0L;
		while(true)
		{
			// 수신을 받았다.
			Object recvData = RecvDataTable.getInstance().get(squenceKey);
			if(recvData != null)
			{
				recvBuffer = new ByteBuffer();
				recvBuffer.append(recvData);
				//종료
				break;
			}

			endTime = System.currentTimeMillis();

			// 시간초과
			if((endTime - startTime) >= timeOutCap)
			{
				break;
			}
		}
	}

	public synchronized void lake()
	{
		this.recvSocket.lake();
	}

	public synchronized void wake(String key)
	{
		this.squenceKey = key;
	}

	public ByteBuffer getRecvData()
	{
		return this.recvBuffer;
	}
}
