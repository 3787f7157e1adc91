package com.melvarix.wasf.log;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * BlockingQueue의 동기화를 처리한다.
 */
public class BlockingQueue
{
	/**
	 * Exception thrown when accessing a closed BlockingQueue.
	 */
	public static class ClosedException extends RuntimeException
	{
		private final BlockingQueue queue;

		private ClosedException(BlockingQueue queue)
		{
			super("Tried to access closed BlockingQueue");
			this.queue = queue;
		}
	}

  private List elements = new ArrayList();
  private boolean closed = false;

  /**
   * Adds an element to the end of the BlockingQueue and wakes up threads
   * that are waiting to dequeue an element
   */
  public final synchronized void enqueue(Object newElement) throws ClosedException
  {
		if (closed)
			throw new ClosedException(this);
		elements.add(newElement);
		notify();
  }

	/**
	 * Pulls an element off the head of the BlocingQueue.  If the BlockingQueue
	 * is empty, it waits until something is enqueued.
	 *
	 * @throws ClosedException if the BlockingQueue is empty and closed.
	 */
  public final synchronized Object dequeue() throws InterruptedException, ClosedException
  {
		try
		{
    	while (true)
    	{
				if (elements.size() > 0)
    		{
					Object ob = (Object) elements.get(0);
					elements.remove(0);
    			return ob;
    		}
    		else
    		{
    			wait();	// Until an element is added or the queue is closed
											// Note:  Might return because of a spurious wake-up

					if (closed)
						throw new ClosedException(this);
				}
			}
    }
    catch (NoSuchElementException e)
    {
			// This should never happen
    	throw new Error("Internal error");
    }
  }

	/**
	 * Returns true if the BlockingQueue holds no element
	 */
  public final synchronized boolean isEmpty()
  {
    return elements.size() == 0;
  }

	/**
	 * Closes this BlockingQueue so that no more elements may be added.
	 *
	 * Existing elements may still be pulled from it by using dequeue().
	 *
	 * Pending calls to dequeue() will also get ClosedExceptions.
	 */
	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}
}
