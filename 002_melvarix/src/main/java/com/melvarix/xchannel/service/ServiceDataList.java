/*
 * Holds an ordered, serializable list of ServiceData entries that can be reached by position or by
 * the first entry whose getName() equals a given name. Equality and hashing delegate to the
 * backing list, so two lists match only when their entries match in order.
 */
package com.melvarix.xchannel.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDataList
	implements Serializable
{
	private ArrayList list = new ArrayList();

	public ServiceData get(int index)
	{
		return (ServiceData)list.get(index);
	}

	/**
	 * Scans linearly and returns the first match, so when names repeat, the later entries are
	 * never found by name. Returns null when nothing matches and throws IllegalArgumentException
	 * for a null or blank name.
	 */
	public ServiceData get(String name)
	{
		checkName(name);

		int size = list.size();

		for (int i = 0; i < size; i++)
		{
			ServiceData data = (ServiceData)list.get(i);

			if (data.getName().equals(name)) return data;
		}

		return null;
	}


	public void set(int index, ServiceData data)
	{
		list.set(index, data);
	}

	public void add(ServiceData data)
	{
		list.add(data);
	}


	public void remove(int index)
	{
		list.remove(index);
	}

	public void remove(ServiceData data)
	{
		list.remove(data);
	}


	public void clear()
	{
		list.clear();
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}


	public int size()
	{
		return list.size();
	}


	public String toString()
	{
		return list.toString();
	}

	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof ServiceDataList)) return false;

		ServiceDataList serviceDataList = (ServiceDataList)obj;

		return list.equals(serviceDataList.list);
	}

	public int hashCode()
	{
		return list.hashCode();
	}


	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
	}


	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}


	/**
	 * Rejects null, empty and whitespace-only names such as "  ".
	 */
	private void checkName(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("부적합한 이름입니다. name='" + name + "'");
		}
	}

}
