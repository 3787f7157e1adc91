package com.melvarix.wasf.log;

/**
 * 그룹 스레드 로그 풀 클래스
 *
 */
public class LogPool extends ThreadGroup
{
	/**
	 * 큐 맵핑
	 */
  private final BlockingQueue queue = new BlockingQueue();
	/**
	 * 최대 스레드 풀 사이즈
	 */
  private int maximumSize;
	/**
	 * 현재 스레드 풀 사이즈
	 */
  private int poolSize;
	/**
	 * 풀 종료 여부
	 */
  private boolean hasClosed = false;
  private static int groupNumber  = 0;
  private static int threadID     = 0;

	/**
	 * 스레드 풀 클래스
	 */
  private static class ToPool extends Thread
  {
    private final LogPool pool;

		/**
		 * 스레드 풀 클래스
		 * @param pool 로그풀
		 */
    public ToPool(final LogPool pool)
		{
			super(pool, new StringBuffer().append("THREAD_").append(threadID).toString());
      this.pool = pool;
    }

		/**
		 * 스레드 실행 메소드
		 */
    public void run()
    {
      try
      {
				while (!this.pool.hasClosed)
				{
					((Runnable)this.pool.queue.dequeue()).run();
				}
      }
      catch (final InterruptedException e)  { }
      catch (final BlockingQueue.ClosedException e) { } // ok, stop thread
      finally
      {
        synchronized (this.pool)
        {
          // Runs on every exit path, under the pool lock, so execute sees the freed slot and can
          // start a replacement.
          --this.pool.poolSize;
        }
      }
    }
  }

	/**
	 * 로그풀 생성자
	 * @param initialThreadCount 처음 생성되는 스레드 풀 갯수
	 * @param maximumThreadCount 최대 스레드 풀 갯수
	 */
  public LogPool(final int initialThreadCount, final int maximumThreadCount)
  {
		super(new StringBuffer().append("LogPool_").append(groupNumber++).toString());
    // A zero or negative maximum means no limit.
    this.maximumSize = maximumThreadCount > 0 ? maximumThreadCount : Integer.MAX_VALUE;
    this.poolSize = Math.min(initialThreadCount, this.maximumSize);

		int i = this.poolSize;
		while  (--i >= 0)
		{
			new ToPool(this).start();
		}
  }

	/**
	 * 로그풀 생성자
	 */
  public LogPool()
  {
		super(new StringBuffer().append("LogPool_").append(groupNumber++).toString());
    // Starts no threads. The first execute call starts one.
    this.maximumSize = Integer.MAX_VALUE/*unlimited*/;
  }

	/**
	 * 할당된 Runnable 실행
	 * @param action 실행할 Runnable
	 */
  public synchronized void execute(final Runnable action) throws ClosedException
  {
		if (this.hasClosed)
			throw new ClosedException(this);

		// A new worker is started only while below the maximum and the queue holds no backlog.
		// Otherwise the task waits for an existing worker. The lock order is pool, then queue.
		if (this.poolSize < this.maximumSize)
		{
			synchronized (this.queue)
			{
				if (this.queue.isEmpty())
				{
					++this.poolSize;
					new ToPool(this).start();
				} // if
			} // sync
		} // if

		this.queue.enqueue(action);
  }

	/**
	 * ClosedException 구현
	 */
  public static class ClosedException extends RuntimeException {
    private final LogPool pool;
    ClosedException(final LogPool pool) {
      super("Tried to execute operation on a closed LogPool");
      this.pool = pool;
    } // package
  } // ClosedException

	/**
	 * 로그풀 종료
	 */
  public synchronized void close()
  {
    this.hasClosed = true;
    // Workers waiting on the queue then end through ClosedException.
    this.queue.close();
  }
} // LogPool
