/*
 * SAX handler that builds a TABLESET from TABLESET, TABLE and COLUMN markup. startElement creates
 * an object for each known element and sets its in-flag, checking nesting for several elements.
 * characters passes text to the script of the open IF, VALUE, REF, COUNT_REF or FILTER. endElement
 * attaches the finished object to its parent and clears the flag. Nesting errors clear parseOK,
 * which discards the result when TABLESET closes; a duplicate ID aborts the parse with a
 * SAXException. The flags and the ID counter are never reset between documents, so the pools
 * create a new handler for each parse.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.COUNTREF;
import com.melvarix.wasf.xmlmap.DuplicateException;
import com.melvarix.wasf.xmlmap.FILTER;
import com.melvarix.wasf.xmlmap.IF;
import com.melvarix.wasf.xmlmap.REF;
import com.melvarix.wasf.xmlmap.SORT;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.TABLESET;
import com.melvarix.wasf.xmlmap.VALUE;

import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class TableSetHandler extends DefaultHandler {
    static Class tableSetHandlerClass;
    static Log log = LogFactory.getLog(tableSetHandlerClass == null ? (tableSetHandlerClass = classForName("com.melvarix.wasf.xmlhandler.TableSetHandler")) : tableSetHandlerClass );
	/**
	 * Result of the parse; stays null until a TABLESET element opens, and is set back to null when
	 * it closes after an error.
	 */
	TABLESET tableSet = null;
	// Element 유무와 순서등을 검토하기 위한 Flag
	boolean parseOK = false;
	boolean inTableSet = false;
	boolean inTable = false;
	boolean inColumn = false;
	boolean inIf = false;
	boolean inValue = false;
	boolean inRef = false;
	boolean inCountRef = false;
	boolean inFilter = false;
	boolean inSort = false;

	// 임의 처리를 위한 임시 변수
	TABLE m_Table = null;
	COLUMN m_Column = null;
	IF m_If = null;
	VALUE m_Value = null;
	REF m_Ref = null;
	COUNTREF m_CountRef = null;
	FILTER m_Filter = null;
	SORT m_Sort = null;

	/**
	 * Counter for generated IDs, shared by columns and tables. getAttrValue receives getID() as an
	 * argument, which is evaluated on every close, so the counter advances even when an ID
	 * attribute exists. For example, two columns close as ID1 and ID2, then their table takes ID3.
	 */
	private int idIndicator = 0;
	private String getID() {
		idIndicator++;
		return "ID"+Integer.toString(idIndicator);
	}

public TableSetHandler() {	}

public void startDocument() {
	log.debug("SAX Started : Document Started");
	// Set true once per document; any later nesting error clears it for good.
	parseOK = true;
}

public void endDocument() {
	log.debug("SAX Ended : Document Ended");
}

public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException{
	// Element names are matched in upper case, so tag case does not matter. Unknown elements are
	// ignored.
	String elementName = localName.toUpperCase();
	if(elementName.equals("FILTER")) {
		if (inTable) {
			inFilter = true;
			m_Filter = new FILTER(attr);
		}else {
			log.error("TableSet 문법오류: <FILTER> 는 <TABLE> 안에 있어야 합니다!!");
			parseOK = false;
		}
	}else if (elementName.equals("SORT")) {
		if (inTable) {
			inSort = true;
			m_Sort = new SORT(attr);
		}else {
			log.error("TableSet 문법오류: <SORT> 는 <TABLE> 안에 있어야 합니다!!");
			parseOK = false;
		}
	}else if(elementName.equals("IF")) {
		// IF, VALUE and COUNT_REF are not checked for nesting here. At close, IF is kept only
		// inside a TABLE and VALUE only inside a COLUMN.
		inIf = true;
		m_If = new IF(attr);
	} else if(elementName.equals("VALUE")) {
		inValue = true;
		m_Value = new VALUE(attr);
	} else if (elementName.equals("REF")) {
		if (inColumn) {
			inRef = true;
			m_Ref = new REF(attr);
		}else {
			log.error("TableSet 문법오류: <REF> 는 <COLUMN> 안에 있어야 합니다!!");
			parseOK = false;
		}
	} else if (elementName.equals("COUNT_REF")) {
		inCountRef = true;
		m_CountRef = new COUNTREF(attr);
	} else if (elementName.equals("COLUMN")) {
		// A COLUMN is accepted only inside an open TABLE and not inside another COLUMN. The same
		// rule applies to TABLE within TABLESET.
		if((inTable) && (!inColumn)) {
			inColumn = true;
			m_Column = new COLUMN(attr);
		}else {
			log.error("TableSet 문법오류: <COLUMN> 이 <TABLE> 안에 있지 않거나, 중복되어 있습니다 (닫는 Tag 확인)!!");
			parseOK = false;
		}
	} else if(elementName.equals("TABLE")) {
		if((inTableSet) && (!inTable)) {
			inTable = true;
			m_Table = new TABLE(attr);
		}else {
			log.error("TableSet 문법오류: <TABLE> 이 <TABLESET> 안에 있지 않거나, 중복되어 있습니다 (닫는 Tag 확인)!!");
			parseOK = false;
		}
	} else if(elementName.equals("TABLESET")) {
		// A second TABLESET is rejected, so the first one stays the only root.
		if(!inTableSet) {
			inTableSet = true;
			tableSet = new TABLESET();
		}else {
			log.error("TableSet 문법오류: <TABLESET> 은 Root Element 로 Unique 해야 합니다.(닫는 Tag 확인)!!");
			parseOK = false;
		}
	}
}

public void endElement(String uri, String localName, String qName) throws SAXException {
	String elementName = localName.toUpperCase();
	String elementID = null;
	try {
		if(elementName.equals("FILTER")) {
			m_Table.addElement("FILTER", m_Filter);
			m_Filter = null;
			inFilter = false;
		} else if(elementName.equals("SORT")) {
			m_Table.addElement("SORT", m_Sort);
			m_Sort = null;
			inSort = false;
		} else if(elementName.equals("IF")) {
			if(inTable) m_Table.addElement("IF",m_If);
			m_If = null;
			inIf = false;
		} else if(elementName.equals("VALUE")) {
			if(inColumn) m_Column.addElement("VALUE",m_Value);
			m_Value = null;
			inValue = false;
		} else if(elementName.equals("REF")) {
			m_Column.addElement("REF",m_Ref);
			m_Ref = null;
			inRef = false;
		} else if(elementName.equals("COUNT_REF")) {
			m_Table.addElement("COUNTREF",m_CountRef);
			m_CountRef = null;
			inCountRef = false;
		} else if(elementName.equals("COLUMN")) {
			// Uses the column's ID attribute, or a generated ID when it has none. addColumn may
			// throw DuplicateException, handled below.
			elementID = m_Column.getAttrValue("ID",getID());
			if(inTable) m_Table.addColumn(elementID,m_Column);
			m_Column = null;
			inColumn = false;
		} else if(elementName.equals("TABLE")) {
			elementID = m_Table.getAttrValue("ID",getID() );
			if(inTableSet) tableSet.addTable(elementID,m_Table);
			m_Table = null;
			inTable = false;
		} else if(elementName.equals("TABLESET")) {
			// A TABLESET closed outside an open set or after any error yields no result.
			if((!inTableSet) || (!parseOK)) tableSet = null;
			inTableSet = false;
		}
	}
	catch(DuplicateException de) {
		log.error(de.getMessage());
		// Rethrown as SAXException so the parser stops; the calling pool catches and logs it.
		throw new SAXException(de.getMessage());
	}
}

public void characters(char[] ch, int start, int length) throws SAXException{
	// The order of the checks decides who gets the text when several flags are set. For example,
	// text inside a VALUE nested in an IF goes to the IF.
	if(inIf) {
		m_If.setScript(new String(ch,start,length));
	} else if(inValue) {
		m_Value.setScript(new String(ch,start,length));
	} else if(inRef) {
		m_Ref.setScript(new String(ch,start,length));
	} else if (inCountRef) {
		m_CountRef.setScript(new String(ch,start,length));
	} else if(inFilter) {
		m_Filter.setScript(new String(ch,start,length));
	}
}

/**
 * Null if the document had no TABLESET or had a nesting error.
 */
public TABLESET getTableSet() {
	return tableSet;
}

/**
 * Stand-alone check that parses one tableset file and prints it.
 */
public static void main(String[] argv) {
	try {
		XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		TableSetHandler ch = new TableSetHandler();
		xr.setContentHandler(ch);
		xr.parse(new InputSource(new FileReader("/solu2/WASF/wasf/maps/tableset/headers.tbl")));
		TABLESET ts = ch.getTableSet();
		System.out.println(ts.toString());
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Turns ClassNotFoundException into NoClassDefFoundError so the static logger initializer can call
 * it.
 */
static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
