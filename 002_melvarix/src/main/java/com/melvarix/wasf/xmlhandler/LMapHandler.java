/*
 * Builds an LMAP object tree from logical map XML through SAX callbacks. startElement checks where
 * each element may sit using the in* flags, builds the node object from its attributes and keeps
 * it in the matching m_ field. characters hands text to the open IF, VALUE, REF, COUNT_REF, URL or
 * FILTER node. endElement attaches the finished node to its open parent, then clears that field
 * and flag. Parsing state, the ID counter and parseOK are shared by all callbacks. getLMap(String)
 * drives a parse and returns the root, or null when parsing failed.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.COUNTREF;
import com.melvarix.wasf.xmlmap.DuplicateException;
import com.melvarix.wasf.xmlmap.EFURL;
import com.melvarix.wasf.xmlmap.FILTER;
import com.melvarix.wasf.xmlmap.IF;
import com.melvarix.wasf.xmlmap.IMAP;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.REF;
import com.melvarix.wasf.xmlmap.SCRIPT;
import com.melvarix.wasf.xmlmap.SORT;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.SQL;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.VALUE;

import java.io.FileReader;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * 이 클래스는 주어진 XML 파서 클래스를 이용해
 * 논리맵 XML 문서(web Logical Map files : <B> web 응용개발에 필요한 데이터 접근을 표현한 files </B>)를
 * 객체화하는 역활을 담당한다.
 *
 */

public class LMapHandler extends DefaultHandler implements Logable {

	static Log log = LogFactory.getLog(LMapHandler.class);
	/**
	 * Root of the result, created when LMAP opens and set to null when an error was recorded or
	 * the string parse threw.
	 */
	LMAP logicalMap = null;
	WasfContext context;
	/**
	 * Set true at document start and cleared by nesting errors; endElement for LMAP reads it to
	 * decide whether to keep the map.
	 */
	boolean parseOK = false;
	/**
	 * Each in* flag is true between an element's start and end; the nesting checks and the choice
	 * of parent in endElement both read them.
	 */
	boolean inLogicalMap = false;
	boolean inIMap = false;
	boolean inOMap = false;
	boolean inSource = false;
	boolean inTable = false;
	boolean inSql = false;
	boolean inColumn = false;
	boolean inScript = false;
	boolean inIf = false;
	boolean inValue = false;
	boolean inRef = false;
	boolean inCountRef = false;
	boolean inUrl = false;
	boolean inFilter = false;
	boolean inSort = false;
	/**
	 * Node currently being built for each element kind; IF, VALUE, REF, COUNT_REF, URL, FILTER and
	 * SORT do not check their own flag, so a nested element of the same kind replaces the field.
	 */
	IMAP m_IMap = null;
	OMAP m_OMap = null;
	SCRIPT m_Script = null;
	SOURCE m_Source = null;
	TABLE m_Table = null;
	SQL m_Sql = null;
	COLUMN m_Column = null;
	IF m_If = null;
	VALUE m_Value = null;
	REF m_Ref = null;
	COUNTREF m_CountRef = null;
	EFURL m_Url = null;
	FILTER m_Filter=null;
	SORT m_Sort=null;
	/**
	 * Per-instance counter for generated IDs; nothing resets it, so numbering continues across
	 * parses with the same handler.
	 */
	private int idIndicator = 0;

	/**
	* LMapHandler 생성자
	*
	*/

	public LMapHandler() {
		super();
	}

	/**
	* LMapHandler 생성자
	*
	* @param context WasfContext 클래스 참조
	*/
	public LMapHandler(WasfContext context) {
		super();
		this.context = context;
	}

	/**
	* 문서에 대응하는 고유의 ID를 부여하기 위해 각 element의 ID가 없는 경우
	* idIndicator를 이용하여 ID를 생성한다.
	*
	* @return 현재 설정된 unique한 ID를 반환한다.
	*/

	private String getID() {
		// Increment before use, so the first call returns "ID1" and the third returns "ID3".
		this.idIndicator++;
		return (new StringBuffer()).append("ID").append(Integer.toString(idIndicator)).toString();
	}

	/**
	* 문서 시작시 Log를 작성하고 parseOK flag를 true로 놓는다.
	*/

	public void startDocument() {
		log.debug("Document Started");
		this.parseOK = true;
	}

	/**
	* 문서 종료시 Log를 작성한다.
	*/
	public void endDocument() {
		log.debug("Document Ended");
	}

	/**
	* logical map xml 문서의 각 element가 어느 영역에 속하는지를 판단하기 위해
	* 각 element를 parsing 하면서 각 element가 가지고 있는 Attribute로
	* logical Map 객체를 동적으로 생성한다.
	*
	* @param uri The Namespace URI, or the empty string if the
	*        element has no Namespace URI or if Namespace
	*        processing is not being performed.
	* @param localName The local name (without prefix), or the
	*        empty string if Namespace processing is not being
	*        performed.
	* @param qName The qualified name (with prefix), or the
	*        empty string if qualified names are not available.
	* @param attr The attributes attached to the element.  If
	*        there are no attributes, it shall be an empty
	*        Attributes object.
	* @exception org.xml.sax.SAXException Any SAX exception, possibly
	*            wrapping another exception.
	*/
	public void startElement(String uri, String localName, String qName, Attributes attr)
		throws SAXException {
		// Upper-casing makes name matching case-insensitive; an empty localName (no namespace
		// processing) falls through to the undefined-element branch.
		String elementName = localName.toUpperCase();
		try {
			if (elementName.equals("FILTER")){
				if(inTable) {
					this.inFilter=true;
					m_Filter = new FILTER((Attributes) attr);
				}else {
					if(log.isErrorEnabled()) {
						log.error("LMap 문법오류: <FILTER> 는 <TABLE> 안에 있어야 합니다.");
						throw new SAXException("<FILTER> 는 <TABLE> 안에 있어야 합니다.");
					}
					parseOK=false;
				}
			} else if (elementName.equals("SORT")){
				// SORT is accepted only while a TABLE is open.
				if(!inTable) {
					log.error("LMap 문법오류: <SORT> 는 <TABLE> 안에 있어야 합니다!!");
					parseOK=false;
					throw new SAXException("<SORT> 는 <TABLE> 안에 있어야 합니다.");
				}
				this.inSort=true;
				m_Sort = new SORT((Attributes) attr);
			} else if (elementName.equals("IF")) {
				// IF, VALUE and COUNT_REF are not checked here; endElement decides where, if
				// anywhere, they are attached.
				this.inIf = true;
				m_If = new IF((Attributes) attr);
			} else if (elementName.equals("VALUE")) {
				this.inValue = true;
				m_Value = new VALUE((Attributes) attr);
			} else if (elementName.equals("REF")) {
				// REF must be inside a TABLE or a COLUMN.
				if (!this.inTable && !this.inColumn) {
					log.error("LMap 문법오류: <REF> 는 <TABLE> 또는 <COLUMN> 안에 있어야 합니다!!");
					parseOK = false;
					throw new SAXException("<REF> 는 <TABLE> 또는 <COLUMN> 안에 있어야 합니다.");

				}
				this.inRef = true;
				m_Ref = new REF((Attributes) attr);
			} else if (elementName.equals("COUNT_REF")) {
				this.inCountRef = true;
				m_CountRef = new COUNTREF((Attributes) attr);
			} else if (elementName.equals("URL")) {
				if (!this.inSource) {
					log.error("LMap 문법오류: <URL> 은 <SOURCE> 안에 있어야 합니다!!");
					parseOK = false;
					throw new SAXException("<URL> 은 <SOURCE> 안에 있어야 합니다.");
				}
				this.inUrl = true;
				m_Url = new EFURL((Attributes) attr);
			} else if (elementName.equals("COLUMN")) {
				// COLUMN must be inside SQL or TABLE and may not appear inside another COLUMN.
				if (((!this.inSql) && (!this.inTable)) || this.inColumn) {
					log.error("LMap 문법오류: <COLUMN> 이 <SQL> 또는 <TABLE> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<COLUMN> 이 <SQL> 또는 <TABLE> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inColumn = true;
				m_Column = new COLUMN((Attributes) attr);
			} else if (elementName.equals("TABLE")) {
				// TABLE must be inside SOURCE or OMAP, and TABLEs may not nest.
				if (((!this.inSource) && (!this.inOMap)) || this.inTable) {
					log.error("LMap 문법오류: <TABLE>이 <SOURCE> 또는 <OMAP> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<TABLE>이 <SOURCE> 또는 <OMAP> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inTable = true;
				String tableSetName = null, tableSetValue = null;
				// Attribute names are compared case-insensitively; if several match TABLE_SET, the
				// last one wins.
				for (int i = 0; i < attr.getLength(); i++) {
					if (attr.getLocalName(i).equalsIgnoreCase("TABLE_SET")) {
						tableSetName = attr.getLocalName(i);
						tableSetValue = attr.getValue(i);
					}
				}
				// Without TABLE_SET the TABLE is built from its own attributes only.
				if (tableSetName==null) {
					m_Table = new TABLE((Attributes) attr);
				} else {
					// With TABLE_SET a template TABLE is looked up by the attribute value; a
					// missing template raises a SAXException without clearing parseOK.
					TABLEPool tablePool = new TABLEPool();
					TABLE tmpTable = tablePool.getTable(tableSetValue);
					if (tmpTable == null) {
						log.error("지정된 TABLE_SET ["
								+ tableSetValue
								+ "] 이 존재하지 않습니다!!");
						throw new org.xml.sax.SAXException("지정된 TABLE_SET ["
								+ tableSetValue
								+ "] 이 존재하지 않습니다.");
					}
					try {
						// The result of clone() on the template is used, and this element's
						// attributes are then applied to it.
						m_Table = (TABLE) tmpTable.clone();
						m_Table.setAttributes(attr);
					} catch (NullPointerException npe) {
						log.error("TABLE_SET의 id가 존재하지 않습니다.");
						// The rethrown NullPointerException reaches the outer catch and becomes a
						// SAXException; a ClassCastException leaves this method unwrapped.
						throw npe;
					} catch (ClassCastException cce) {
						log.error("TABLE_SET table 참조가 실패했습니다.");
						throw cce;
					}
				}
			} else if (elementName.equals("SQL")) {
				// SQL must be inside SOURCE or OMAP, and SQLs may not nest.
				if (((!this.inSource) && (!this.inOMap)) || this.inSql) {
					log.error("LMap 문법오류: <SQL> 이 <SOURCE> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<SQL> 이 <SOURCE> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inSql = true;
				m_Sql = new SQL((Attributes) attr);
			} else if (elementName.equals("SOURCE")) {
				// SOURCE must be inside IMAP, not inside another SOURCE.
				if (!this.inIMap || this.inSource) {
					log.error("LMap 문법오류: <SOURCE> 가 <IMAP> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<SOURCE> 가 <IMAP> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inSource = true;
				m_Source = new SOURCE((Attributes) attr);
			} else if (elementName.equals("IMAP")) {
				// IMAP, OMAP and SCRIPT need an open LMAP and reject nesting within their own
				// kind; siblings are allowed because each flag is cleared at its end tag.
				if (!this.inLogicalMap || this.inIMap) {
					log.error("LMap 문법오류: <IMAP> 이 <LMAP> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<IMAP> 이 <LMAP> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inIMap = true;
				m_IMap = new IMAP((Attributes) attr);
			} else if (elementName.equals("OMAP")) {
				if (!this.inLogicalMap || this.inOMap) {
					log.error("LMap 문법오류: <OMAP> 이 <LMAP> 안에 있지 않거나, 중복되어 있습니다.");
					parseOK = false;
					throw new SAXException("<OMAP> 이 <LMAP> 안에 있지 않거나, 중복되어 있습니다.");
				}
				this.inOMap = true;
				m_OMap = new OMAP((Attributes) attr);
			} else if (elementName.equals("SCRIPT")) {
				if (!this.inLogicalMap || this.inScript) {
					parseOK = false;
					log.error("LMap 문법오류: <SCRIPT> 가 정해진 위치에 있지 않거나, 중복되어 있습니다.");
					throw new SAXException(
						"<SCRIPT> 가 정해진 위치에 있지 않거나, 중복되어 있습니다. <SCRIPT> Element를 확인해 주십시오.");
				}
				this.inScript = true;
				m_Script = new SCRIPT((Attributes) attr);
			} else if (elementName.equals("LMAP")) {
				// A second LMAP is rejected while the first is still open.
				if (this.inLogicalMap) {
					log.error("LMap 문법오류: <LMAP> 은 Root Element 로 Unique 해야 합니다.");
					parseOK = false;
					throw new SAXException("<LMAP> 은 Root Element 로 Unique 해야 합니다.");
				}
				this.inLogicalMap = true;
				logicalMap = new LMAP((Attributes) attr);
			} else {
				log.error("Element ["
					+ elementName + "]은 정의되어 있지 않은 element입니다.");
				parseOK = false;
				throw new org.xml.sax.SAXException("Element ["
						+ elementName + "]은 정의되어 있지 않은 element입니다.");
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			log.error(npe.getMessage());
			throw new org.xml.sax.SAXException(npe.getMessage());
		}
	}

	/**
	 * 각각의 element에 대한 endElement()의 호출시 호출되어 각 Element의 유무를
	 * 파악하여 해당 Element(Node)를 Append한다.
	 *
	 * @param uri
	 * @param localName The local name (without prefix), or the
	 *        empty string if Namespace processing is not being
	 *        performed.
	 * @param qName The qualified XML 1.0 name (with prefix), or the
	 *        empty string if qualified names are not available.
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 */
	public void endElement(String uri, String localName, String qName)
		throws org.xml.sax.SAXException {
		// Children always close before their parents, so the parent flags and fields are still set
		// when a child is attached here.
		String elementName = localName.toUpperCase();
		String elementID = null;
		try {
			if (elementName.equals("FILTER")){
				// FILTER and SORT go to the open TABLE, which startElement required.
				m_Table.addElement("FILTER",m_Filter);
				m_Filter=null;
				inFilter=false;
			}else if(elementName.equals("SORT")) {
				m_Table.addElement("SORT",m_Sort);
				m_Sort=null;
				inSort=false;
			}else if (elementName.equals("IF")) {
				// IF goes to the innermost candidate in the order TABLE, SQL, SOURCE; if none is
				// open, it is discarded.
				if (inTable) {
					m_Table.addElement("IF", m_If);
				} else if (inSql) {
					m_Sql.addElement("IF", m_If);
				} else if (inSource) {
					m_Source.addElement("IF", m_If);
				}
				m_If = null;
				this.inIf = false;
			} else if (elementName.equals("VALUE")) {
				if (inColumn) {
					// VALUE prefers COLUMN over SQL; elsewhere it is discarded.
					m_Column.addElement("VALUE", m_Value);
				} else if (inSql) {
					m_Sql.addElement("VALUE", m_Value);
				}
				m_Value = null;
				this.inValue = false;
			} else if (elementName.equals("REF")) {
				if (inColumn) {
					// REF prefers COLUMN over TABLE, so a REF inside a table's column belongs to
					// the column.
					m_Column.addElement("REF", m_Ref);
				} else if (inTable) {
					m_Table.addElement("REF", m_Ref);
				}
				m_Ref = null;
				this.inRef = false;
			} else if (elementName.equals("URL")) {
				m_Source.addElement("URL", m_Url);
				m_Url = null;
				this.inUrl = false;
			} else if (elementName.equals("COUNT_REF")) {
				m_Table.addElement("COUNTREF", this.m_CountRef);
				m_CountRef = null;
				this.inCountRef = false;
			} else if (elementName.equals("COLUMN")) {
				// getID() runs before the call, so the counter advances even when an ID attribute
				// exists; e.g. TABLE ID="T" with two unnamed columns gives columns "ID1" and
				// "ID2", uses "T" for the table and still moves the counter to 3.
				elementID = m_Column.getAttrValue("ID", getID());
				if (inTable) {
					m_Table.addColumn(elementID, m_Column);
				} else if (inSql) {
					m_Sql.addColumn(elementID,m_Column);
				}
				m_Column = null;
				this.inColumn = false;
			} else if (elementName.equals("TABLE")) {
				elementID = m_Table.getAttrValue("ID", getID());
				// Runs after all COLUMN end tags have added their columns, so the info list sees
				// the complete set.
				m_Table.makeColumnInfoList();
				if (inSource) {
					m_Source.addTable(elementID, m_Table);
				} else if (inOMap) {
					m_OMap.addTable(elementID, m_Table);
				}
				m_Table = null;
				this.inTable = false;
			} else if (elementName.equals("SQL")) {
				elementID = m_Sql.getAttrValue("ID", getID());
				// The SQL is added only when a SOURCE is open; in any other parent it is dropped
				// here.
				m_Sql.makeColumnInfoList();
				if (inSource) {
					m_Source.addSql(elementID, m_Sql);
				}
				m_Sql = null;
				this.inSql = false;

			} else if (elementName.equals("SOURCE")) {
				elementID = m_Source.getAttrValue("ID", getID());
				// A closed SOURCE is stored in the IMAP under its own or generated ID.
				m_IMap.addSource(elementID, m_Source);
				m_Source = null;
				this.inSource = false;
			} else if (elementName.equals("IMAP")) {
				// Finished IMAP, OMAP and SCRIPT nodes are handed to the root only when their end
				// tags arrive.
				logicalMap.setIMap(m_IMap);
				m_IMap = null;
				this.inIMap = false;
			} else if (elementName.equals("OMAP")) {
				logicalMap.setOMap(m_OMap);
				m_OMap = null;
				this.inOMap = false;
			} else if (elementName.equals("SCRIPT")) {
				logicalMap.setScript(m_Script);
				m_Script = null;
				this.inScript = false;
			} else if (elementName.equals("LMAP")) {
				// 파싱 중 오류가 있었으면 결과 맵을 버린다.
				if (inLogicalMap == false || this.parseOK == false) {
					logicalMap = null;
				}
				this.inLogicalMap = false;
			}

		} catch (DuplicateException de) {
			// A DuplicateException from an add call becomes a SAXException and stops the parse;
			// other runtime exceptions here propagate unchanged.
			log.error(de.getMessage());
			throw new org.xml.sax.SAXException(de.getMessage());
		}

	}

	/**
	 * Text goes to the first open node in the order IF, VALUE, REF, COUNT_REF, URL, FILTER; text
	 * outside these is ignored. A parser may split one text run across several calls, and each
	 * call passes only its own chunk.
	 */
	public void characters(char[] ch, int start, int length)
		throws org.xml.sax.SAXException {
		if (this.inIf) {
			m_If.setScript(new String(ch, start, length));
		} else if (this.inValue) {
			m_Value.setScript(new String(ch, start, length));
		} else if (this.inRef) {
			m_Ref.setScript(new String(ch, start, length));
		} else if (this.inCountRef) {
			m_CountRef.setScript(new String(ch, start, length));
		} else if (this.inUrl) {
			m_Url.setScript(new String(ch, start, length));
		} else if (this.inFilter) {
			this.m_Filter.setScript(new String(ch, start, length));
		}

	}

	/**
	 * Recoverable parse errors are logged but not rethrown, so this method alone does not stop a
	 * parse.
	 */
	public void error(SAXParseException se){
		se.printStackTrace();
		log.error("SAX exception " + se.getMessage(), se);
	}

	/**
	 * Returns the root from the last parse, or null if none finished or the map was discarded.
	 */
	public LMAP getLMap(){
		return logicalMap;
	}

	/**
	 * Parses the given map text with Xerces and returns the resulting root, with external general
	 * and parameter entities turned off.
	 */
	public LMAP getLMap(String map){
		// 디폴트 XML Parser 지정
		String parser="org.apache.xerces.parsers.SAXParser";
		try{
			// 주어진 Parser(org.apache.xerces.parsers.SAXParser)를 생성한다.
			XMLReader xr =
				XMLReaderFactory.createXMLReader(parser);
			// 외부 엔티티는 읽지 않는다.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// LMapHandler를 content handler로 생성한다.
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(map)));
		}catch(Exception e){
			e.printStackTrace();
			logicalMap = null;
		}
		return getLMap();
	}

	/**
	 * Parses one fixed file with a handler built without a context and discards the result.
	 */
	public static void main(String[] argv) {
		try {
			XMLReader xr =
				XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			LMapHandler lh = new LMapHandler();
			// LMapHandler를 content handler로 생성한다.
			xr.setContentHandler(lh);
			xr.parse(
				new InputSource(
					new FileReader(
						"/devuser/WASF/wasf/site/mapfiles/logicalmap/WASF01.lmp")));
			lh.getLMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
