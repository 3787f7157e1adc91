/*
 * A HashMap capped at the constructor's size in distinct keys, keeping insertion order in a
 * LinkedList with the newest key first.
 */
package com.melvarix.wasf.util;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class LimitedHashMap extends HashMap {

    private LinkedList list;
    private int csize;
    private int cacheSize;
    private boolean isFull;
    
    static Log log = LogFactory.getLog(com.melvarix.wasf.util.LimitedHashMap.class);
    
    
    public LimitedHashMap(int size) {
        super((size-1));
        cacheSize = size-1;
        list = new LinkedList();
        isFull = false;
        csize = 0;
    }

    // once full, evicts the oldest inserted key before adding a new one
    public Object put(Object key, Object value) {
        // A new value for an existing key neither evicts nor moves that key in the eviction order.
        if(super.containsKey(key)) {
            return super.put(key, value);
        }
        if(isFull) {
            super.remove(list.getLast());
            list.removeLast();
        }
        Object retVal = super.put(key, value);
 		list.addFirst(key);
		// With size 5, cacheSize is 4 and the fifth new key sets isFull, so the sixth removes the
		// first key inserted and 5 entries remain.
		if (csize > (cacheSize-1)) {
		    isFull = true;
		} else {
			csize ++;
		}
		
		return retVal;
    }
    
    public int getLimitSize() {
    	return (cacheSize + 1);
    }
    
    public void list() {
        for(int i=0; i<list.size(); i++) {
            log.debug("index [" + i + "] key [" + list.get(i) + "] value [" + super.get(list.get(i)) + "]");
        }
    }
}
