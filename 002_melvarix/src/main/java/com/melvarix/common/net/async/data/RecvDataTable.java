/*
 * Keeps received data in one shared Hashtable keyed by sequence key. get removes the entry, so
 * each item can be read only once, and a second get for the same key returns null.
 */
package com.melvarix.common.net.async.data;

import java.util.Hashtable;

/**
 * 수신 데이터를 일련번호 키로 보관한다. 읽으면 지운다.
 */
public class RecvDataTable
{
	private static RecvDataTable instance = new RecvDataTable();

	private final Hashtable table = new Hashtable();

	private RecvDataTable() {}

	public static RecvDataTable getInstance()
	{
		return instance;
	}

	public void add(String sequenceKey, Object data)
	{
		table.put(sequenceKey, data);
	}

	public Object get(String sequenceKey)
	{
		return sequenceKey == null ? null : table.remove(sequenceKey);
	}
}
