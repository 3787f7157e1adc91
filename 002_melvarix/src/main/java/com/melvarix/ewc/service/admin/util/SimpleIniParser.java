/*
 * Parses INI text, given as a string or a stream, into an ordered list of IniSection objects that
 * hold the key/value pairs under each bracketed header. load starts a new section at each [name]
 * line and stores the previous one, and lookups then scan that list by name; each further load
 * appends to the same list.
 */
package com.melvarix.ewc.service.admin.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
  * INI 형식의 내용을 섹션 단위로 파싱
  */
public class SimpleIniParser {
	private boolean debug = false;

	protected SimpleIniParser iniFile;
	private ArrayList iniSections;

    public SimpleIniParser() {
    	this(null);
	}

    public SimpleIniParser(SimpleIniParser iniFile) {
		this.iniFile = iniFile;
		this.iniSections = new ArrayList();
	}

	public IniSection getSection(String name) {
		for (int i=0; i < this.iniSections.size(); i++) {
			// A linear scan, so when names repeat the first section loaded wins.
			if (((IniSection)this.iniSections.get(i)).getName().equals(name) )
				return (IniSection)this.iniSections.get(i);
		}
		return null;
	}

	public String[] getList() {
		int size = this.iniSections.size();
		if (size < 1) {
			// An empty parser yields null, not an empty array.
			return null;
		} else {
      String[] list = new String[size];
      for (int i=0; i < list.length; i++)
				list[i] = ((IniSection)this.iniSections.get(i)).getName();
			return list;
		}
	}

	public int size () {
		return this.iniSections.size();
	}

	public String getProperty(String section, String key) {
		// The section must exist, since getSection returns null for an unknown name.
		return getSection(section).getProperty(key);
	}

	public void load(String iniString) throws IOException {
		// getBytes and the InputStreamReader both use the platform default charset.
		ByteArrayInputStream in = new ByteArrayInputStream(iniString.getBytes());
		load(in);
	}

	public synchronized void load(InputStream inStream) throws IOException {
		BufferedReader in = null;
		IniSection iniSection = null;

		try {
			in = new BufferedReader(new InputStreamReader(inStream));
			String line;
			while ((line = in.readLine()) != null) {
				if (debug) System.out.println(line);

				if (line.trim().length() > 0) {
					line = line.trim();
					char firstChar = line.charAt(0);

					if (firstChar == '[' && line.charAt(line.length()-1) == ']') {
						if (debug) System.out.println("섹션:" + line);
						if (iniSection != null) {
							iniSections.add(iniSection);
						}
						// For example, "[db]" becomes a section named "db".
						iniSection = new IniSection(line.substring(1, line.length()-1));
					} else {
						int idx = line.indexOf('=');
						if (idx < 0) continue;
						String key = line.substring(0, idx);
						// The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
						String value = line.substring(idx+1);

						if (key != null && key.length() > 0) {
							key = key.trim();
						}

						if (value != null && value.length() > 0) {
							value = value.trim();
						}

						if (debug) System.out.println("키 :" + key + "/값:" + value);

						// Pairs that appear before the first header are dropped.
						if ( iniSection != null ) iniSection.setProperty(key, value);
					}
				}
			}
			// The last section has no following header to store it, so it is added here.
			if (iniSection != null) {
				iniSections.add(iniSection);
			}
		} catch(IOException e) {
			// A read error is printed and not rethrown, and the section still being read is not
			// stored.
			System.err.println(e.getMessage());
		} finally {
			try { in.close(); } catch(IOException e) {}
		}
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		for (int i=0; i<this.iniSections.size(); i++)
			buff.append(((IniSection)this.iniSections.get(i)).toString());
		return buff.toString();
	}
}
