/*
 * A blocking first-in first-out queue: enqueue appends and wakes waiting threads, and dequeue
 * waits until an item is present, then removes the oldest. The element count is kept in qsize,
 * which the boolean and int constructors leave at its default of zero.
 */
package com.melvarix.wasf.util;

import java.util.LinkedList;

final public class StatisticsQueue {
	//-- queue instance 
	public LinkedList list;
	public int qsize;
	
	public StatisticsQueue() {
		list = new LinkedList();
		qsize = 0;
	}
	
	public StatisticsQueue(boolean logmode) {list = new LinkedList();}
	
	public StatisticsQueue(int size){list = new LinkedList();} 
	
	final public synchronized void enqueue(Object obj)
	{
		list.addLast(obj);
		qsize++;
		notifyAll();
	}

	final public synchronized Object dequeue()
	{ 
		try {
			while( isEmpty())   
				wait();
		} catch( InterruptedException ie )  {
			ie.printStackTrace();
			return null; 
		}
		qsize--;
		return list.removeFirst();
	}

	final public boolean isEmpty()
	{
		return (qsize == 0);
	}
	
	final public int size()
	{
		return qsize;
	}
}
