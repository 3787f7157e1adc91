/*
 * FIFO of connectors backed by a Vector whose monitor is shared by add and remove. add appends an
 * element and wakes one waiter. remove waits up to 5 seconds at a time for an element and rejects
 * new callers once too many threads are waiting.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.net.exception.NotEnoughQueueException;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketorQueue
{
	private Log log = LogFactory.getLog(SocketorQueue.class);

	public Vector queue;
	/**
	 * Limit on threads blocked in remove; once 20 or more are waiting, further remove calls fail
	 * at once.
	 */
	public int maxConnectionCount = 20;
	public int waitConnectionCount = 0;

    public SocketorQueue()
    {
        this.queue = new Vector(30);
    }

    public SocketorQueue(int Size)
    {
        this.queue = new Vector(Size);
    }

    public void add(Object obj)
    {
        synchronized (this.queue)
        {
            this.queue.addElement(obj);
            this.queue.notify();
        }
    }

    public int getMaxThreadCount()
    {
        return this.maxConnectionCount;
    }

    public int getWaitThreadCount()
    {
    	return this.waitConnectionCount;
    }
    
    public boolean isEmpty()
    {
        return this.queue.isEmpty();
    }

    public Object remove()
        throws Exception
    {
		if(this.maxConnectionCount <= this.waitConnectionCount)
		{
			log.info("큐에 대기중인 사용자수가 너무 많음. : " + this.waitConnectionCount);
			throw new NotEnoughQueueException("큐에 대기중인 스레드가 최대 스레드수를 초과하였습니다.");
		}
		
    	synchronized (this.queue)
    	{
        	while (this.queue.isEmpty())
            {
                try
                {
					waitConnectionCount++;
					log.debug("WAIT(+) : " + waitConnectionCount);
                     this.queue.wait(5000);
					waitConnectionCount--;
					log.debug("WAIT(-) " + " : " + waitConnectionCount);
					// A wake-up that still finds the queue empty throws instead of waiting again,
					// whether the wait timed out or another remover took the element.
					if(this.queue.isEmpty()) throw new NotEnoughQueueException("큐에서 대기시간이 5초를 초과하였습니다.");
                }
                catch(InterruptedException ex)
                {
					throw new NotEnoughQueueException("큐에서 대기중 알수 없는 이유로 Interrupt가 발생하였습니다.");
                }
            }
            
            // Takes the oldest element, so connectors are reused in the order they were added.
            SocketConnector obj = (SocketConnector)this.queue.firstElement();
            log.debug("SocketConnector : " + obj);
            
            this.queue.removeElement(obj);
            
            return obj;
    	}
    }
}
