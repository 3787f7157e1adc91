/*
 * Builds a PMAP object from a map document nested as PMAP, then TABLE, then COLUMN, using SAX
 * callbacks. startElement opens a level only when its parent is open and the level itself is not,
 * and otherwise clears parseOK. endElement files each finished column into its table, and each
 * table into the map, under its ID attribute or a generated one. A table with a TABLE_SET
 * attribute is taken from another map loaded through CMapPool. If any step cleared parseOK, the
 * map is dropped at the PMAP end tag.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.DuplicateException;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class CMapHandler extends DefaultHandler {

	static Log log = LogFactory.getLog(CMapHandler.class);
	PMAP physicalMap = null;
	boolean parseOK = false;
	boolean inPhysicalMap = false;
	boolean inTable = false;
	boolean inColumn = false;
	TABLE m_Table = null;
	COLUMN m_Column = null;
	private int idIndicator = 0;

	/**
	 * Counts per handler instance, so the first unnamed element gets "ID1" and the next gets
	 * "ID2".
	 */
	private String getID() {
		idIndicator++;
		return "ID" + Integer.toString(idIndicator);
	}

	public void startDocument() {
		log.debug("SAX Started : Document Started");
		parseOK = true;
	}

	public void endDocument() {
		log.debug("SAX Ended : Document Ended");
	}

	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

		// Uppercasing makes tag matching case-insensitive, and tags with other names are ignored.
		String elementName = localName.toUpperCase();
		if ( elementName.equals("COLUMN") ) {
		    if ( inTable && !inColumn ) {
				inColumn = true;
				m_Column = new COLUMN(attr);
			} else {
				parseOK = false;
			}
		} else if ( elementName.equals("TABLE") ) {
			if ( inPhysicalMap && !inTable ) {
				inTable = true;
				
				//----- TABLE_SET 이름 파싱
				String tableSetName = null;
				String tableSetValue = null;

				for (int i = 0; i < attr.getLength(); i++) {
					if ( attr.getLocalName(i).toUpperCase().equals("TABLE_SET") ) {
						String attrVal = attr.getValue(i);
						// For example, "orders.main" gives the map name "orders" plus the
						// configured extension, and the table name "main".
						tableSetName = attrVal.substring(0, attrVal.indexOf("."));
						tableSetName += Config.getProperty("map.pmap.file.extension");
						tableSetValue = attrVal.substring(attrVal.indexOf(".") + 1);
					}
				}
				if(tableSetName == null)
				    m_Table = new TABLE(attr);
				else
				{
				    CMapPool	tablePool	= new CMapPool();
				    PMAP	pmp		= tablePool.getPMap(tableSetName);
				    
				    // The table comes from the pooled map, and this element's attributes are then
				    // applied to it.
				    m_Table	= pmp.getTable(tableSetValue);
				    if(m_Table == null)
				    {
					log.error("지정된 TABLE_SET [" +
						  tableSetValue +"] 이 존재하지 않습니다!!!");
					// Parsing goes on with a fresh table, but the cleared flag makes the whole map
					// be discarded at the PMAP end tag.
					parseOK = false;
					m_Table = new TABLE(attr);
				    }
				    else
					m_Table.setAttributes(attr);
				}
			} else {
				parseOK = false;
			}
		} else if ( elementName.equals("PMAP") ) {
			if ( !inPhysicalMap ) {
				inPhysicalMap = true;
				physicalMap = new PMAP();
			} else {
				parseOK = false;
			}
		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		String elementName = localName.toUpperCase();
		String elementID = null;

		try {
			if ( inTable && elementName.equals("COLUMN") ) {

				elementID = m_Column.getAttrValue("ID") == null ? getID() : m_Column.getAttrValue("ID");
				m_Table.addColumn(elementID, m_Column);
				m_Column = null;
				inColumn = false;
			} else if (inPhysicalMap && elementName.equals("TABLE")) {

				elementID = m_Table.getAttrValue("ID") == null ? getID() : m_Table.getAttrValue("ID");
				physicalMap.addTable(elementID, m_Table);
				m_Table = null;
				inTable = false;
			} else if (elementName.equals("PMAP")) {
				// A PMAP end tag with no open map, or any earlier structural error, leaves
				// getPhysicalMap returning null.
				if ( !inPhysicalMap || !parseOK ) {
					physicalMap = null;
				}
				inPhysicalMap = false;
			}
		} catch (DuplicateException de) {
			log.error(de.getMessage());
			// Duplicate IDs from addColumn or addTable are rethrown as SAXException, which ends
			// the parse.
			throw (new SAXException(de.getMessage()));
		}
	}

	/**
	 * Text content is ignored, and all data comes from attributes.
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
	}

	public PMAP getPhysicalMap() {
		return physicalMap;
	}

	public static void main(String argv[]) {
		
		try {
			// Parses a fixed file with the Xerces parser and discards the resulting map.
			XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			
			CMapHandler ch = new CMapHandler();
			xr.setContentHandler(ch);
			xr.parse(new InputSource(new FileReader("TR006_1.cmp")));
			
			ch.getPhysicalMap();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
