/*
 * Builds a PMAP object tree from PMap XML as a SAX content handler. Element names are upper-cased,
 * and boolean flags track the nesting PMAP > TABLE > COLUMN > VALUE; IF may sit under PMAP or
 * TABLE. startElement creates each object, endElement attaches it to its parent under its ID
 * attribute or a generated ID, and characters passes text to the open IF or VALUE. Nesting errors
 * are logged and clear parseOK, which makes the closing PMAP tag discard the result. A TABLE with
 * TABLE_SET starts as a clone of a table in another PMap file, loaded through PMapPool.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.DuplicateException;
import com.melvarix.wasf.xmlmap.ELEMENT;
import com.melvarix.wasf.xmlmap.IF;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.VALUE;

import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PMapHandler
	extends DefaultHandler
	implements Logable {

	static Log log = LogFactory
			.getLog((PMapHandler.pMapHandlerClass == null) ? (PMapHandler.pMapHandlerClass = loadClass("com.melvarix.wasf.xmlhandler.PMapHandler")) : PMapHandler.pMapHandlerClass);

	WasfContext context;

	ELEMENT currentElement = null;
	PMAP physicalMap = null;
	/**
	 * Set true at startDocument and cleared by any nesting error; it is read only when PMAP
	 * closes.
	 */
	boolean parseOK = false;

	boolean inPhysicalMap = false;
	boolean inTable = false;
	boolean inColumn = false;
	boolean inIf = false;
	boolean inValue = false;

	TABLE m_Table = null;
	COLUMN m_Column = null;
	IF m_If = null;
	VALUE m_Value = null;

	/**
	 * One counter serves both tables and columns of a single document, so generated IDs read
	 * "ID1", "ID2" and so on in the order elements close.
	 */
	private int idIndicator = 0;

	private String getID() {
		idIndicator++;
		return new StringBuffer().append("ID").append(
				Integer.toString(idIndicator)).toString();
	}

	public PMapHandler() {
	}

	public PMapHandler(WasfContext context) {
		this.context = context;
	}

	public void startDocument() {
		log.debug("SAX Started : Document Started");
		parseOK = true;
	}

	public void endDocument() {
		log.debug("SAX Ended : Document Ended");
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		// Upper-casing makes tag matching case-insensitive; names this chain does not know are
		// ignored.
		String elementName = localName.toUpperCase();

		if (elementName.equals("COLUMN")) {
			// Rejects a COLUMN outside a TABLE and one opened while another COLUMN is still open.
			if (!inTable || inColumn) {
				if (log.isInfoEnabled()) {
					log.info("COLUMN must be in TABLE");
				}
				log.error("PMap 문법오류: <COLUMN> 이 <TABLE> 안에 있지 않거나, 중복되어 있습니다 (닫는 Tag 확인)!!");
				parseOK = false;
			} else {
				inColumn = true;
				m_Column = new COLUMN(attr);
			}
		} else
			if (elementName.equals("TABLE")) {
				if (!inPhysicalMap || inTable) {
					log
							.error("PMap 문법오류: <TABLE> 이 <PMAP> 안에 있지 않거나, 중복되어 있습니다 (닫는 Tag 확인)!!");
					parseOK = false;
				} else {
					inTable = true;

					// TABLE_SET="file.tableId" copies a table from another PMap file
					String tableSetName = null;
					String tableSetValue = null;

					int i = 0;
					// "common.T01" gives the file "common.pmp" and table "T01"; the value needs a
					// dot, and if several TABLE_SET attributes appear the last one wins.
					for (i = 0; i < attr.getLength(); i++) {
						if (attr.getLocalName(i).toUpperCase()
								.equals("TABLE_SET")) {
							String attrVal = attr.getValue(i);
							tableSetName = new StringBuffer().append(
									attrVal.substring(0, attrVal.indexOf(".")))
									.append(".pmp").toString();
							tableSetValue = attrVal.substring(attrVal
									.indexOf(".") + 1);
						}
					}

					if (tableSetName == null) {
						m_Table = new TABLE(attr);
						return;
					}

					// The referenced file is loaded with this handler's context.
					PMapPool tablePool = new PMapPool(context);
					PMAP pmp = tablePool.getPMap(tableSetName);
					TABLE tmpTable = pmp.getTable(tableSetValue);
					// A missing table is only logged here; the clone below then throws
					// NullPointerException, which is logged and rethrown and ends the parse.
					if (tmpTable == null) {
						log.error((new StringBuffer()).append(
								"PMap 오류: 지정된 TABLE_SET [").append(
								tableSetValue).append("] 이 존재하지 않습니다!!").toString());
					}
					try {
						m_Table = (TABLE) tmpTable.clone();
						// The copy keeps the source table's columns, and the attributes written on
						// this TABLE element are then applied to it.
						m_Table.setAttributes(attr);
					} catch (NullPointerException npe) {
						log.error("TABLE_SET의 id가 존재하지 않습니다.");
						throw npe;
					} catch (ClassCastException cce) {
						log.error("TABLE_SET table 참조가 실패했습니다.");
						throw cce;
					}
				}
			} else
				if (elementName.equals("IF")) {
					// IF gets no nesting check, and a second IF opened before the first closes
					// replaces m_If.
					inIf = true;
					m_If = new IF(attr);
				} else
					if (elementName.equals("VALUE")) {
						if (!inColumn) {
							log
									.error("PMap 문법오류: <VALUE> 는 <COLUMN> 안에 있어야 합니다!!");
							parseOK = false;
						} else {
							inValue = true;
							m_Value = new VALUE(attr);
						}
					} else
						if (elementName.equals("PMAP")) {
							if (!inPhysicalMap) {
								inPhysicalMap = true;
								physicalMap = new PMAP(attr);
							} else {
								log
										.error("PMap 문법오류: <PMAP> 은 Root Element 로 Unique 해야 합니다.(닫는 Tag 확인)!!");
								parseOK = false;
							}

						}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String elementName = localName.toUpperCase();
		String elementID = null;

		try {
			if (inTable && elementName.equals("COLUMN")) {
				// A DuplicateException from addColumn or addTable, raised for an ID that is
				// already present, becomes a SAXException and stops parsing.
				elementID = (m_Column.getAttrValue("ID") == null) ? getID()
						: m_Column.getAttrValue("ID");
				m_Table.addColumn(elementID, m_Column);
				m_Column = null;
				inColumn = false;
			} else
				if (inPhysicalMap && elementName.equals("TABLE")) {
					elementID = (m_Table.getAttrValue("ID") == null) ? getID()
							: m_Table.getAttrValue("ID");
					physicalMap.addTable(elementID, m_Table);
					m_Table = null;
					inTable = false;
				} else
					if (elementName.equals("IF")) {
						// An IF closed outside both TABLE and PMAP is dropped.
						if (inTable) {
							m_Table.addElement("IF", m_If);
						} else
							if (inPhysicalMap) {
								physicalMap.addElement("IF", m_If);
							}
						inIf = false;
					} else
						if (elementName.equals("VALUE")) {
							if (inColumn) {
								m_Column.addElement("VALUE", m_Value);
							}
							inValue = false;
						} else
							if (elementName.equals("PMAP")) {
								// A parse with any nesting error leaves getPhysicalMap returning
								// null.
								if (!inPhysicalMap || !parseOK) {
									physicalMap = null;
								}
								inPhysicalMap = false;
							}
		} catch (DuplicateException de) {
			log.error(de.getMessage());
			throw new SAXException(de.getMessage());
		}
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		// SAX may split text into several calls, and each chunk goes to setScript separately, so
		// whether long scripts stay whole depends on setScript.
		if (inIf) {
			m_If.setScript(new String(ch, start, length));
		} else
			if (inValue) {
				m_Value.setScript(new String(ch, start, length));
			}
	}

	/**
	 * Null when no PMAP element was seen or the closing PMAP tag found parseOK false.
	 */
	public PMAP getPhysicalMap() {
		return physicalMap;
	}

	public static void main(String argv[]) {

		try {
			XMLReader xr = (XMLReader) Class.forName(
					"org.apache.xerces.parsers.SAXParser").newInstance();
			// Built without a context, so a TABLE_SET reference would reach PMapPool with a null
			// context.
			PMapHandler ch = new PMapHandler();
			xr.setContentHandler(ch);
			xr.setErrorHandler(ch);

			xr.parse(new InputSource(new FileReader(
					"/uts/ewt/maps/pmp/EXT/1190.pmp")));

			PMAP cmap = ch.getPhysicalMap();
			System.out.println((new StringBuffer()).append("PMAP = \n").append(
					cmap.toString()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static Class pMapHandlerClass;

	/**
	 * Same wrapping as in LMapPool, turning a missing class into NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
