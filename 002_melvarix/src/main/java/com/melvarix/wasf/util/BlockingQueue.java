package com.melvarix.wasf.util;

/**
 * Circular FIFO of fixed size: head is the next slot to read and tail the next to write. Both are
 * equal when empty and when full, so qsize tells the two apart. All state is guarded by the
 * monitor on elements.
 */
public class BlockingQueue {
    Object[] elements;
    int maxSize;
    public int qsize;
    int head, tail;

    /** Creates a <code>BlockingQueue</code> with the given (fixed) capacity.
      * A capacity of 0 means 255.
      */
    public BlockingQueue(int maxSize) {
        this.maxSize = maxSize;
        // Without this, qsize == maxSize would hold from the start and enqueue could never
        // proceed.
        if (maxSize == 0) {
            this.maxSize = 255;
        }

        elements = new Object[this.maxSize];
    }

    /** Returns the number of elements in this queue.
      */
    public int size() {
        return qsize;
    }

    /// Return the maximum size of queue
    public int maxSize() {
        return maxSize;
    }

    /** Insert the given <code>Object</code> into the queue.
      * Blocks if the queue already contains 'capacity' elements.
      */
    public void enqueue(Object o) throws InterruptedException
    {
        synchronized(elements) {
            // Re-checks after each wake, because notifyAll wakes producers and consumers alike and
            // another producer may take the freed slot first.
            while (qsize == maxSize) {
                elements.wait();
            }

            elements[tail] = o;
            if (++tail == maxSize)
                tail = 0; // Wrap around
            qsize++;

            // Since we added one element to queue, at least one thread waiting
            // to dequeue must be woken up.
            elements.notifyAll();
        }
    }

    /** Insert the given <code>Object</code> into the queue, as in
      * <tt>enqueue(Object o)</tt>, but do not block indefinitely.
      * Wait up to <tt>timeout</tt> milliseconds for space to become
	  * available, after which throw an <tt>InterruptedException</tt>.
      */
    public void enqueue(Object o, int timeout) throws InterruptedException
    {
        synchronized(elements) {
            // Waits only once. If space is still missing when the wait returns, it throws instead
            // of waiting again.
            if (qsize == maxSize) {
                elements.wait(timeout);
                if (qsize == maxSize) {
                    throw new InterruptedException("Timed out");
                }
            }

            elements[tail] = o;
            if (++tail == maxSize)
                tail = 0; // Wrap around
            qsize++;

            // Since we added one element to queue, at least one thread waiting
            // to dequeue must be woken up.
            elements.notifyAll();
        }
    }

    /** Retrieve and remove an element from the front of the queue.
      * It may block until an element becomes available.
      */
    public Object dequeue() throws InterruptedException
    {
        Object o;

        synchronized(elements) {
            while (qsize==0) {
                elements.wait();
            }

            o = elements[head];
            elements[head] = null; // Let go of the reference

            if (++head == maxSize) // Wrap around
                head=0;

            // qsize still holds the count before removal. This catches only the full-to-not-full
            // step, the one state in which producers wait.
            if (qsize == maxSize) {
                // Buffer is full. So, probably there are threads waiting to insert.
                // Notify all, to reduce the chances of starvation.
                elements.notifyAll();
            }

            qsize--;
        }
        return o;
    }

    /** Retrieve and remove an element from the front of the queue, as in
			   * <tt>dequeue()</tt> but time out after <tt>timeoutMs</tt> milliseconds
			   * if an element is not available. Return <tt>null</tt> if the timeout
			   * occurs.
      */
    public Object dequeue(int timeoutMs) throws InterruptedException
    {
        Object o;

        synchronized(elements) {
            if (qsize==0) {
                // Single wait. Returns null if another consumer took the element first.
                elements.wait(timeoutMs);
            }
            if (qsize == 0) {
                return null;
            }

            o = elements[head];
            elements[head] = null; // Let go of the reference

            if (++head == maxSize) // Wrap around
                head=0;

            if (qsize == maxSize) {
                // Buffer is full. So, probably there are threads waiting to insert.
                // Notify all, to reduce the chances of starvation.
                elements.notifyAll();
            }

            qsize--;
        }
        return o;
    }

    /** Retrieve, but do not remove, an element from the front of the queue.
      * It may block until an element becomes available.
      */
    public Object peek() throws InterruptedException
    {
        Object o;

        synchronized(elements) {
            // Waits once. It may still find the queue empty and return null.
            if (qsize == 0)
                elements.wait();

            if (qsize == 0) {
                return null;
            }
            // The element stays queued, so another thread may dequeue it once the lock is
            // released.
            o = elements[head];
        }
        return o;
    }

    /** Retrieve, but do not remove, an element from the front of the queue,
      * waiting up to <tt>timeoutMs</tt> milliseconds. Return <tt>null</tt>
      * if the queue is still empty.
      */
    public Object peek(int timeoutMs) throws InterruptedException
    {
        Object o;

        synchronized(elements) {
            if (qsize == 0) {
                elements.wait(timeoutMs);
            }

            if (qsize == 0) {
                return null;
            }

            o = elements[head];
        }
        return o;
    }

}
