/*
 * Non-reentrant mutual-exclusion lock in which lock waits while the lock is held, and unlock
 * clears the flag and wakes one waiting thread.
 */
package com.melvarix.wasf.util;

public class Lock
{
	private boolean	m_isLocked;

	public Lock()
	{
	}

	final public synchronized void lock() throws InterruptedException
	{
		while(m_isLocked)
			wait();
		m_isLocked = true;
	}

	final public synchronized void unlock()
	{
		m_isLocked = false;
		notify();
	}
}
