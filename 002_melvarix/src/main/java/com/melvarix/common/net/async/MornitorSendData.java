/*
 * Endless loop that pulls items from the shared SendDataQueue, skips null results and passes each
 * other item, cast to ByteBuffer, to the SendSocket's wake.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.net.async.data.SendDataQueue;

public class MornitorSendData extends Thread
{
	SendSocket sendSocket;

	public MornitorSendData(SendSocket sendSocket)
	{
		this.sendSocket = sendSocket;
	}

	public void run()
	{
		while(true)
		{
			Object sendData = SendDataQueue.getInstance().getData();
			if(sendData == null)
			{
				continue;
			}

			sendSocket.wake((ByteBuffer)sendData);
		}
	}

}
