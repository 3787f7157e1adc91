/*
 * Loads a properties file and returns its entries as plain strings or as MessageFormat output.
 * Properties.load reads bytes as ISO-8859-1, so load then re-decodes every key and value as
 * KSC5601. Each lookup returns null while nothing is loaded or the key is absent.
 */
package com.melvarix.ewc.service;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ServiceUser {
	private Properties resources;

	public String getString(String key) {
		return resources == null ? null : resources.getProperty(key);
	}

	/**
	 * The single param fills placeholder {0}; the list overload below fills {0}, {1} and so on in
	 * list order.
	 */
	public String getString(String key, Object param) {
		if (resources != null && resources.containsKey(key)) {
			String sPattern = resources.getProperty(key);
			return MessageFormat.format(sPattern, param);
		}
		return null;
	}

	public String getString(String key, List params) {
		if (resources != null && resources.containsKey(key)) {
			String sPattern = resources.getProperty(key);
			return MessageFormat.format(sPattern, params.toArray());
		}
		return null;
	}

	public void load(String fileName) throws IOException {
		InputStream in = null;
		BufferedInputStream bin = null;
		try {
			in = new FileInputStream(fileName);
			bin = new BufferedInputStream(in);
			load(bin);
		} finally {
			if (bin != null) try { bin.close(); } catch (IOException ex) {}
			if (in != null) try { in.close(); } catch (IOException ex) {}
		}
	}

	public void load(InputStream in) throws IOException {
		// A reload clears the table first, so only keys from the new stream remain.
		if (resources == null) resources = new Properties();
		else resources.clear();

		resources.load(in);
		Enumeration enumeration = resources.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			String value = resources.getProperty(key);
			// An all-ASCII key decodes to itself, so its entry is overwritten in place; a key that
			// changes on decoding is added beside the raw one.
			resources.setProperty(toKorean(key), toKorean(value));
		}
	}

	// ISO-8859-1로 읽힌 문자열을 KSC5601로 다시 해석한다
	private String toKorean(String str) {
		try {
			return new String(str.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException ex) {
			return str;
		}
	}

	/**
	 * Copies the keys into a new list, so the iterator is empty when nothing is loaded, whereas
	 * getEnuKeys returns null.
	 */
	public Iterator getKeys() {
		ArrayList keys = new ArrayList();
		if (resources != null) {
			Enumeration enumeration = resources.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String)enumeration.nextElement();
				String desc = resources.getProperty(key);
				keys.add(key);
			}
			keys.iterator();
		}
		return keys.iterator();


	}

	public Enumeration getEnuKeys() {
		return resources == null ? null : resources.keys();
	}
}
