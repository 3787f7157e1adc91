package com.melvarix.common.daemon.proc.message;

/**
 * Use a "Thread pool", a few worker threads waiting on a FIFO job queue.
 * When a new job comes in, place it on the queue. One of the worker threads 
 * will select it, remove it from the queue, and execute it. 
 * 
 * <ol> 
 * <li>Threads will be reused. Consequently there only need to be as many 
 *     threads created as we want working on the queue in parallel. This
 *     prevents thread creation for each new task.</li>
 * <li>The number of threads will grow according to the load up to the
 *     maximum pool size.</li>
 * </ol>  
 * A thread pool is stopped by a call to close.
 */

public class MessagePool extends ThreadGroup {
	private int maximumSize;
	private int poolSize;
	private final BlockingQueue queue = new BlockingQueue();
	private boolean hasClosed = false;

    private static int groupNumber = 0;
    private static int threadID = 0;
	
	

	/**
	 * Thread that takes the next Runnable from the pool and executes it. 
	 */
	private static class ToPool extends Thread{
		private final MessagePool pool;

		public ToPool(MessagePool pool) {
			super(pool, "THREAD_"+threadID);
			this.pool = pool;
		}

		public void run() {
			try {
				/*
				 * Uses the semaphor-behavior of BlockingQueue 
				 */
				while (!pool.hasClosed)
					((Runnable) pool.queue.dequeue()).run();
			} catch (InterruptedException e) {
			} catch (BlockingQueue.ClosedException e) {
			}
		}
	}

	/**
	 * Constructs a new MessagePool that will serve up to
	 * maximumThreadCount Runnables simultaneously.
	 * @param maximumThreadCount The maximal number of threads that would be servicing
	 * 			the queue.
	 */
	public MessagePool(int minimumThreadCount, int maximumThreadCount) {
        super("MessagePool" + "_" + (groupNumber++));
		this.maximumSize = maximumThreadCount > 0 ? maximumThreadCount : Integer.MAX_VALUE;
		this.poolSize = Math.min(minimumThreadCount, maximumSize);
		
		for (int i = poolSize; --i >= 0;) {
			new ToPool(this).start();
        }
	}
	/**
	 * Constructs a new MessagePool without an upper limit on the number of threads.
	 */
	public MessagePool() {
        super("MessagePool" + "_" + (groupNumber++));
		this.maximumSize = Integer.MAX_VALUE;
	}

	
	/*
	 * Executes an operation on a new or used thread.
	 */
	public synchronized void execute(Runnable action) throws ClosedException {
		if (hasClosed)
			throw new ClosedException(this);
		if (poolSize < maximumSize) {
			/* Check if at least one thread is on available. That is accomplished
			 * by locking out any thread that access the internal queue.
			 */
			synchronized (queue) {
				if (queue.isEmpty()) {
					poolSize++;
					new ToPool(this).start();
				}
			}
		}
		queue.enqueue(action);
	}

	/**
	 * Thrown when an operation is executed on a closed MessagePool.
	 */

	public static class ClosedException extends RuntimeException {
        private static final long serialVersionUID = 7411704109311379424L;

		private final MessagePool pool;

		ClosedException(MessagePool pool) {
			super("Tried to execute operation on a closed MessagePool");
			this.pool = pool;
		}
	}
	
	public synchronized void close()  {
		hasClosed = true;
		queue.close();
	}
} //End of MessagePool
