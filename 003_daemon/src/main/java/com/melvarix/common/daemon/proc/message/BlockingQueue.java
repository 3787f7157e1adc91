/*
 * Unbounded FIFO queue guarded by the object's monitor. Producers append and notify one waiter,
 * and consumers block until an element arrives. close wakes every waiter, so those that find the
 * queue empty throw ClosedException.
 */
package com.melvarix.common.daemon.proc.message;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class BlockingQueue {
    private LinkedList elements = new LinkedList();
    private boolean closed = false;

    public final synchronized void enqueue(Object newElement) throws ClosedException {
        if (closed)
            throw new ClosedException(this);
        elements.add(newElement);
        notify();
    }

    public final synchronized Object dequeue() throws InterruptedException, ClosedException {
        try {
            // Loops rather than testing once, because a woken thread may find the queue still
            // empty; a close is only noticed after a wait.
            while (elements.size() <= 0) {
                wait();
                if (closed)
                    throw new ClosedException(this);
            }
            Object ob = elements.getFirst();
            elements.remove(0);
            return ob;
        } catch (NoSuchElementException e) {
            throw new Error("Internal error");
        }
    }

    public final synchronized boolean isEmpty() {
        return elements.size() == 0;
    }

    /**
     * Closes this <code>BlockingQueue</code> and wakes up all waiting threads.
     */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public int size() {
        return elements.size();
    }

    /**
     * Unchecked, with a private constructor, so only the queue itself raises it.
     */
    public static class ClosedException extends RuntimeException {
        private static final long serialVersionUID = 5698306351555430148L;

        private final BlockingQueue queue;
        private ClosedException(BlockingQueue queue) {
            super("Tried to access closed BlockingQueue");
            this.queue = queue;
        }
    }
}
