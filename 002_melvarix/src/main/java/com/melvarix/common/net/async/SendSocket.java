/*
 * Writes queued messages to the Socketor output stream on its own thread, in the order wake()
 * queued them. wake appends under this object's monitor and notifies. lake waits until the queue
 * is non-empty and moves its head into sendBuffer, which run then sends. Any exception ends the
 * thread.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.io.ByteBuffer;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendSocket extends Thread implements SocketConnector
{
	private Socketor sendSocketor = null;
	private ByteBuffer sendBuffer;
	private LinkedList pendingBuffers = new LinkedList();
	private AsyncUtil utils = new AsyncUtil();

	/** logger (org.apache.commons.logging.LogFactory) */
	private Log log = LogFactory.getLog(SendSocket.class);

	public SendSocket(Socketor socketor)
	{
		this.sendSocketor = socketor;
	}

	public void run()
	{
		try
		{
			log.debug("1.1. Start send ");
			while(true)
			{
				lake();
				ByteBuffer sendAll = new ByteBuffer();
				// The prefix is the body length as ten zero-padded digits, so a 42-byte body goes
				// out as "0000000042" followed by the body.
				sendAll.append(utils.getStatementLength(sendBuffer))
				       .append(sendBuffer);

				this.sendSocketor.out.write(sendAll.toBytes());
				// Flushes after each message, so it reaches the stream without waiting for later
				// writes.
				this.sendSocketor.out.flush();
				log.info("[EWC->MRS]" + sendAll.toString());
			}
		}
		catch(Exception e)
		{
			log.error("Send Thread run Error :" + e.getMessage(), e);
		}
		log.debug("1.2. End send Thread ");
	}

	public synchronized void lake()
	{
		try
		{
			while(pendingBuffers.isEmpty())
			{
				log.debug("Send Thread waiting....");
				wait();
			}
			this.sendBuffer = (ByteBuffer) pendingBuffers.removeFirst();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void wake(ByteBuffer sendBuffer)
	{
		log.debug("Send Thread Waking....");
		pendingBuffers.addLast(sendBuffer);

		notify();
	}

	/* (non-Javadoc)
	 * @see SocketConnector#getTransType()
	 */
	public int getTransType()
	{
		//송신 
		return TYPE_SEND;
	}

	public Socketor getSocketor()
	{
		return this.sendSocketor;
	}

}
