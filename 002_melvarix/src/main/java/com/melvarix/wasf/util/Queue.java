package com.melvarix.wasf.util;

import java.util.LinkedList;

	/**
	 * 멀티쓰레드/다수의 프로세스들이 공유하는 큐
	 */
	public final class Queue{
		public LinkedList list = new LinkedList();
		public int qsize = 0 ;

		public Queue() {
		}

		public Queue(int size) {
		}
		public Queue(boolean logmode) {
		}
		/**
		 * @param o Object
		 */
		public final synchronized void enqueue(Object o) {
			list.addLast(o);
			qsize++;
			notifyAll();
		}
		/**
		 * 큐가 빌 경우 대기한다.
		 *
		 * @return Object
		 */
		public final synchronized Object dequeue() {
			try {
				while (isEmpty()) {
					wait();
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return null;
			}
			qsize--;
			return list.removeFirst();
		}
		/**
		 * @return boolean
		 */
		public final boolean isEmpty() {
			return (qsize == 0 ? true : false);
		}
		/**
		 * @return int
		 */
		public final int size(){
			return qsize ;
		}
	}
