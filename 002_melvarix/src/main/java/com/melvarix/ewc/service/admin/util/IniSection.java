/*
 * Holds one section name and its key/value pairs in insertion order. toString writes them back in
 * INI form, for example [db], then host=x on its own line.
 */
package com.melvarix.ewc.service.admin.util;

import java.util.LinkedHashMap;

/**
 * INI 파일의 섹션 하나 (이름과, 읽은 순서대로의 키/값)
 */
public class IniSection {
	private String name;
	private LinkedHashMap properties = new LinkedHashMap();

	public IniSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String key) {
		return (String)properties.get(key);
	}

	public void setProperty(String key, String value) {
		// Setting an existing key replaces its value but keeps the key's original position in the
		// order.
		properties.put(key, value);
	}

	public String[] getKeyList() {
		return (String[])properties.keySet().toArray(new String[properties.size()]);
	}

	public int size() {
		return properties.size();
	}

	public String toString() {
		StringBuffer buff = new StringBuffer("[").append(name).append("]\n");
		String[] keys = getKeyList();
		for (int i = 0; i < keys.length; i++)
			buff.append(keys[i]).append('=').append(getProperty(keys[i])).append('\n');
		return buff.toString();
	}
}
