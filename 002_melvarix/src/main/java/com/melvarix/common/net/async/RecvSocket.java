/*
 * Reads length-prefixed messages from the Socketor input stream on its own thread, one message per
 * wake() call. Each message is filed into RecvDataTable under a sequence key. run blocks in lake()
 * until wake() sets wakeRequested, then reads a ten-digit length and that many bytes. Any
 * exception ends the loop and the thread.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.net.async.data.RecvDataTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecvSocket extends Thread implements SocketConnector
{
	private Log log = LogFactory.getLog(RecvSocket.class);
	private Socketor recvSocketor = null;

	private AsyncUtil utils = new AsyncUtil();

	private boolean wakeRequested = false;

	public RecvSocket(Socketor socketor)
	{
		this.recvSocketor = socketor;
	}

	public void run()
	{
		try
		{
			while(true)
			{
				log.debug("2.1. Waiting Recv");
				// wakeRequested is a boolean, so several wake calls made before this wait release
				// only one read.
				lake();
				log.debug("11111111111");
				ByteBuffer byteBuffer = new ByteBuffer();
				int iLength = 0;

				if(recvSocketor.in.available() < 0)
				{
					continue;
				}

				// AsyncUtil reads ten chars and parses them, so "0000000042" gives 42. A read or
				// parse failure gives -1, and that message is skipped below.
				iLength = utils.getDataLength(recvSocketor.in);

				if(iLength <= 0)
				{
					log.debug("2.1-1. Read Recv Failed ");
					continue;
				}

				log.debug("2.1-1. Read Data");

				// Reads bytes one at a time until exactly iLength are appended, blocking while the
				// peer has sent fewer.
				for(int i = 0; i < iLength; i++)
				{
					byteBuffer.append(recvSocketor.in.read());
				}

				//수신을 받는다.
				RecvDataTable.getInstance().add(getSquenceKey(byteBuffer), byteBuffer.toBytes());
				log.debug("받은 데이터 길이 " + byteBuffer.length());
				log.debug("[MRS->EWC]" + byteBuffer.toString());
			}
		}
		catch(Exception e)
		{
			log.error("Recv Thread Error : " + e.getMessage(), e);
		}

		log.info("2.1. End Recv Thread ");
	}

	public synchronized void lake()
	{
		try
		{
			log.debug("Recv Thread waiting...." + this.getClass().getName());
			while(!wakeRequested)
			{
				wait();
			}
			// Reset inside the monitor, so the next lake call waits for a fresh wake.
			wakeRequested = false;

		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		catch(IllegalMonitorStateException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void wake()
	{
		log.debug("Recv Thread Waking....");
		try
		{
			wakeRequested = true;
			notify();
		}
		catch(IllegalMonitorStateException e)
		{
			e.printStackTrace();
		}
	}

	// the sequence key is taken from bytes 14 to 20 of the received data
	protected String getSquenceKey(ByteBuffer rtnBuffer)
	{
		int srcBegin = 14;
		int srcEnd = 20;
		// srcEnd - srcBegin = 6, so the key comes from six bytes, turned into a String with the
		// platform default charset.
		byte[] dst = new byte[srcEnd - srcBegin];
		int dstBegin = 0;

		rtnBuffer.getBytes(srcBegin, srcEnd, dst, dstBegin);

		String rtn = new String(dst);
		log.debug("받은 데이터 SequenceKey=" + rtn);

		return rtn;
	}

	/* (non-Javadoc)
	 * @see SocketConnector#getTransType()
	 */
	public int getTransType()
	{
		//수신
		return TYPE_RECV;
	}

	public Socketor getSocketor()
	{
		return this.recvSocketor;
	}

}
