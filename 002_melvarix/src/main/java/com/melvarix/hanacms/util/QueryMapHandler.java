/*
 * Collects the text of each QUERY element in an XML document into a Hashtable keyed by that
 * element's ID attribute, as a SAX parser delivers events. startElement opens a text buffer
 * through processQuery, characters fills it, and endElement stores it and clears the key. getQuery
 * and getQuerys read the results after parsing.
 */
package com.melvarix.hanacms.util;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class QueryMapHandler extends DefaultHandler {
	private Hashtable m_Query = new Hashtable();
	private String m_key;
	private StringBuffer m_value;

	public QueryMapHandler() {}
	
	public void startDocument() {}
	public void endDocument() {}
	
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		// Element names are matched case-insensitively by upper-casing them.
		String elementName = localName.toUpperCase();
		if (elementName.equals("QUERY")) {
			processQuery(attr);
		} 
	}
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String elementName = localName.toUpperCase();
		if (elementName.equals("QUERY")) {
			m_Query.put(m_key, m_value.toString());
			m_key = null;
			m_value = null;
		}
	}
	public void characters(char ch[], int start, int length) throws SAXException {
		// Text outside a QUERY with an ID is ignored. Whitespace-only chunks are dropped, so
		// indentation between lines is lost while chunks holding text keep their own spacing.
		if (m_key != null) {
			String value = new String(ch, start, length);
			if (value != null && value.trim().length() > 0) m_value.append(value);
		}
	}
	
	/**
	 * Recoverable parse errors are ignored, so parsing continues past them.
	 */
	public void error(SAXParseException se) {
	}
	
	private void processQuery(Attributes attr) {
		for (int i=0; i<attr.getLength(); i++) {
			String name = attr.getQName(i);
			// The ID attribute name is also matched case-insensitively.
			if (name != null && name.toUpperCase().equals("ID")) {
				String value = attr.getValue(i);
				if (value != null) {
					m_key = value;
					m_value = new StringBuffer();
				} else {
					m_key = null;
				}
			}		
		}
	}
	
	public Object getQuery(String queryKey) {
		return m_Query.get(queryKey);
	}
	/**
	 * Returns the handler's own table rather than a copy, so any changes the caller makes show in
	 * later getQuery calls.
	 */
	public Hashtable getQuerys() {
		return m_Query;
	}
}
