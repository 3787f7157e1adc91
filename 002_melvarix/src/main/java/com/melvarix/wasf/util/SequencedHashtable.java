package com.melvarix.wasf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
	* FileName: SequencedHashtable.java Description: Hashtable 의 확장클래스, get(key) 와
	* 함께 순차적으로 추가된 순서로 값을 읽을 수 있는 메소드를 제공함. get(i) 로 구현, getKeyByIndex(i) 로 Key 정보를
	* 읽을 수 있음.
	*/
public class SequencedHashtable extends Hashtable implements Cloneable {
	/**
	 * Keys in insertion order; seq always equals its size.
	 */
	private ArrayList seqList;
	private int seq = 0 ;

	/**
	* Constructor.
	*/
	public SequencedHashtable() {
		seqList = new ArrayList();
	}
	/**
	* put 과 일치, 다만 key 가 중복될 경우 나중것을 기준으로 함.
	*
	* @param key Object
	* @param value Object
	*
	* @return Object
	*/
	public Object put(Object key, Object value) {
		Object o = null;
		// Hashtable rejects null keys and values. Replacing an existing key keeps its original
		// position.
		o = super.put(key, value);
		if (o == null) {
			seqList.add(seq++, key);
			return null;
		} else {
			return o;
		}
	}
	/**
	* remove 와 일치, 순서 목록에서도 key 를 제거함.
	*
	* @param key Object
	*
	* @return Object
	*/
	public synchronized Object remove(Object key) {
		Object o = super.remove(key);
		if (o != null) {
			// Later keys shift down one index.
			seqList.remove(key);
			seq--;
		}
		return o;
	}
	/**
	* 순차적으로 추가된 순서로 key 값을 통해 값을 읽음.
	*
	* @param index int 순서(Zero Based)
	*
	* @return Object
	*/
	public Object get(int index) {
		if (index < 0) {
			return null;
		}
		// An index past the end throws IndexOutOfBoundsException. An int argument picks this
		// overload, so pass an Integer key as Object to look it up by key.
		Object key = seqList.get(index);
		return super.get(key);
	}
	/**
	* key 값을 읽음.
	*
	* @param index int 순서(Zero Based)
	*
	* @return Object
	*/
	public Object getKeyByIndex(int index) {
		if (index < 0) {
			return null;
		}
		Object key = seqList.get(index);
		return key;
	}
	/**
	* key 값들을 Sort 하여 읽음.
	*
	* @return Object[]
	*/
	public Object[] getSortedKeyList() {
		Object o[] = seqList.toArray();
		// Keys must be mutually Comparable, or the sort throws ClassCastException.
		Arrays.sort(o);
		return o;
	}
	/**
	* key 값들을 Sort 하여 읽음.
	*
	* @return Object[]
	*/
	public Object[] sortedKeyList() {
		return getSortedKeyList();
	}
	/**
	* key 값들을 Sequence 대로 반환
	*
	* @return Object[]
	*/
	public Object[] getSequencedKeyList() {
		return seqList.toArray();
	}
	/**
	* Clone Factory, 입력과 순서를 유지한다.
	*
	* @return Object
	*/
	public synchronized Object clone() {
		SequencedHashtable shclone = (SequencedHashtable) super.clone();
		// The order list is copied so the clone and the source can diverge; keys and values stay
		// shared.
		shclone.seqList = (ArrayList) seqList.clone();
		shclone.seq = this.seq;
		return (Object) shclone;
	}
	/**
	* Hashtable toString, ArryList key 입력순서 유지
	*
	* @return String
	*/
	public String toString() {
		StringBuffer strbf = new StringBuffer();
		for (int i = 0; i < this.size(); i++) {
			strbf
				.append(
					"["
						+ (String) getKeyByIndex(i)
						+ ":["
						+ get(i).toString()
						+ "]]"
						+ "\n");
		}
		return strbf.toString();
	}
}
