package com.melvarix.site.hana;

import java.util.Hashtable;

/**
 * Pending MBS transactions (AsyncTrans) by their 6-digit qType: the sender pushes one for the
 * qType that SockManager.send returns, the receiver pops it when the answer arrives.
 */
public class QueueManager {
	private static QueueManager instance = new QueueManager();
	private final Hashtable queue = new Hashtable();

	public static QueueManager getInstance() {
		return instance;
	}

	public void push(String key, Object trans) {
		queue.put(key, trans);
	}

	public Object pop(String key) {
		return queue.remove(key);
	}
}
