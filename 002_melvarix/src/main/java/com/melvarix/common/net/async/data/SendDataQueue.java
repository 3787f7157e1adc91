/*
 * Wraps one shared BlockingQueue as the handoff point for outgoing data: producers call addData,
 * and a consumer blocks in getData until an item arrives.
 */
package com.melvarix.common.net.async.data;

import com.melvarix.wasf.util.BlockingQueue;

/**
 * 송신 대기 데이터(ByteBuffer) 큐. MornitorSendData가 꺼내서 SendSocket으로 보낸다.
 */
public class SendDataQueue
{
	private static SendDataQueue instance = new SendDataQueue();

	private final BlockingQueue queue = new BlockingQueue(0);

	private SendDataQueue() {}

	public static SendDataQueue getInstance()
	{
		return instance;
	}

	public void addData(Object data)
	{
		try
		{
			queue.enqueue(data);
		}
		catch (InterruptedException ex)
		{
			// Restores the interrupt flag so the caller can still see it; addData itself returns
			// without reporting anything.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 데이터가 들어올 때까지 기다린다. 인터럽트되면 null.
	 */
	public Object getData()
	{
		try
		{
			return queue.dequeue();
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
