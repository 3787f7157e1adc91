package com.melvarix.wasf.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
Usage:
	HashMap 의 확장클래스, get(key) 와 함께 순차적으로 추가된 순서로 값을 읽을 수 있는 메소드를 제공함. 
	get(i) 로 구현, getKeyByIndex(i) 로 Key 정보를 읽을 수 있음. 
*/
public class SequencedHashMap extends HashMap implements Cloneable {
	private LinkedList seqList ; 
	/** 
	*  생성자 
	*/
	public SequencedHashMap(){
		seqList = new LinkedList();
	}
	/** 
	*	put 과 일치, 다만 key 가 중복될 경우 나중것을 기준으로 함. 
	*/
	public Object put(Object key, Object value){
		Object o = null;
		o = super.put(key, value);
		if (o == null) {
			seqList.addLast(key);
			return null ;
		} else {
			return o ;
		}
	}
	/**
	*	순차적으로 추가된 순서로 key 값을 통해 값을 읽음. 
	*	@param index 순서(Zero Based)
	*	@return Object 
	*/
	public Object get(int index){
		if (index < 0) {
			return null ;
		}
		Object key = seqList.get(index);
		return super.get(key);
	}
	/**
	*	key 값을 읽음. 
	*	@param index 순서(Zero Based)
	*	@return Object 
	*/
	public Object getKeyByIndex(int index){
		if (index < 0) {
			return null ;
		}
		Object key = seqList.get(index);
		return key ;
	}
	/**
	*	key 값들을 Sort 하여 읽음. 
	*	@return Object[] 
	*/
	public Object[] getSortedKeyList(){
        Object o[] = seqList.toArray();
		Arrays.sort(o);
		return o ;
	}
	public Object[] sortedKeyList(){
		return getSortedKeyList();
	}
	/**
	*	key 값들을 Sequence 대로 반환 
	*	@return Object[] 
	*/
	public Object[] getSequencedKeyList(){
        return seqList.toArray();
	}
	/**
	*	Clone Factory, 입력과 순서를 유지한다. 
	*	@return Object 
	*/
	public synchronized Object clone(){
		SequencedHashMap shclone = (SequencedHashMap)super.clone();
		shclone.seqList = (LinkedList)seqList.clone();
		return (Object)shclone;
	}
	public Object remove(Object key){
		Object o = null ;
		if (seqList.remove(key)){
			o = super.remove(key);
		}
		return o;
	}
}
