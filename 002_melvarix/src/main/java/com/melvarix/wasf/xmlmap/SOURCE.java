/*
 * Models the SOURCE tag of an XML map. Its TABLE and SQL children are kept in one SequencedHashMap
 * keyed by id, and can be fetched by id or by position. The add methods reject a repeated id
 * across both kinds of child. toString writes the attributes, then any nested elements, then each
 * child.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

/**
 * Title:        Class For SOURCE Tag of XMLMap
 * Description:  Container of TABLE and SQL elements
 */

public class SOURCE extends ELEMENT
{
    /**
     * Holds TABLE and SQL children together under their ids. Because both kinds share this map, a
     * TABLE and an SQL in the same SOURCE cannot use the same id.
     */
    SequencedHashMap inputTable = new SequencedHashMap();

    public SOURCE()
    {
        super();
    }

    public SOURCE(Attributes attr) {
	// A NullPointerException from setAttributes is logged as a missing id and rethrown, so
	// construction fails instead of returning a SOURCE without attributes.
	try {
		setAttributes(attr);
        } catch (NullPointerException npe) {
		log.error("SOURCE의 id가 존재하지 않습니다.");
		throw npe;
        }
    }

    public void addTable(String id, TABLE table) throws DuplicateException
    {
        // The duplicate test is a lookup: if the id is already bound to a non-null TABLE or SQL,
        // the call logs, throws DuplicateException and leaves the map unchanged.
        if (inputTable.get(id) == null) {
    	    inputTable.put(id, table);
        } else {
	    log.error("SOURCE의 TABLE id ["+id+"]가 중복으로 선언되었습니다.");
	    throw new DuplicateException("SOURCE의 TABLE id ["+id+"]가 중복으로 선언되었습니다.");

        }
    }

    public void addSql(String id, SQL sql) throws DuplicateException
    {
        if (inputTable.get(id) == null) {
    	    inputTable.put(id, sql);
        } else {
	    log.error("SOURCE의 SQL id ["+id+"]가 중복으로 선언되었습니다.");
	    throw new DuplicateException("SOURCE의 SQL id ["+id+"]가 중복으로 선언되었습니다.");
        }
    }

    public ELEMENT getChild(String ID) {
	return (ELEMENT)inputTable.get(ID);        
    }

    public ELEMENT getChild(int index) {
	return (ELEMENT)inputTable.get(index);        
    }

    /**
     * Works for every child, since TABLE and SQL both implement COLUMNContainable. The typed
     * getTable and getSql getters throw ClassCastException when the entry is of the other kind.
     */
    public COLUMNContainable getCOLUMNContainable(String ccID) {
	return (COLUMNContainable)inputTable.get(ccID);        
    }

    public COLUMNContainable getCOLUMNContainable(int index) {
	return (COLUMNContainable)inputTable.get(index);        
    }

    public SQL getSql(String sqlID)
    {
	return (SQL)inputTable.get(sqlID);        
    }

    public TABLE getTable(String tableID)
    {
	return (TABLE)inputTable.get(tableID);        
    }

    public TABLE getTable(int index)
    {
	return (TABLE)inputTable.get(index);        
    }

    public SQL getSql(int index)
    {
	return (SQL)inputTable.get(index);        
    }

    public int getSize()
    {
        return inputTable.size();
    }

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();
	strBuf.append("<SOURCE ");

	Object e[] = getSequencedKeyList();
	for (int i=0 ; i< e.length; i++)
	{
	    String key = (String)e[i];
	    strBuf.append(key);
	    strBuf.append("=");
	    strBuf.append("\"");
	    strBuf.append(getAttrValue(key));
	    strBuf.append("\" ");
	}
	strBuf.append(">");

	strBuf.append('\n');

	if (getElementSize() > 0)
	{
	    Object el[] = elements.getSequencedKeyList();

	    for (int i=0 ; i< el.length; i++)
            {
		String key = (String)el[i];
		strBuf.append("\t");
		strBuf.append(getElement(key).toString());
		strBuf.append("\n");
	    }
	}

	for(int i=0; i< getSize(); i++)
	{
	    strBuf.append( ((COLUMNContainable)getCOLUMNContainable(i)).toString());
	    strBuf.append('\n');
	}
        strBuf.append("</SOURCE>");

	return strBuf.toString();
    }
}
