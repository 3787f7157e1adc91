/*
 * Models the TABLESET tag of an XML map. It holds TABLE children in a SequencedHashMap, reachable
 * by id or by position, and writes itself out as its attributes followed by each table.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

/**
 * Title:        Class For TABLESET Tag of XMLMap
 * Description:  Container of TABLE elements
 */

public class TABLESET extends ELEMENT
{
    SequencedHashMap inputTable = new SequencedHashMap();

    public TABLESET()
    {
        super();
    }
    public TABLESET(Attributes attr) {
	setAttributes(attr);
    }

    public void addTable(String id, TABLE table)
    {
        // No duplicate check is made and nothing is thrown, unlike SOURCE.addTable.
        inputTable.put(id, table);
    }

    public TABLE getTable(String tableID)
    {
	return (TABLE)inputTable.get(tableID);        
    }

    public TABLE getTable(int index)
    {
	return (TABLE)inputTable.get(index);        
    }

    public int getSize()
    {
        return inputTable.size();
    }

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();
	strBuf.append("<TABLESET ");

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
	// Unlike SOURCE, nested elements are not printed. Only the attributes and the tables appear,
	// each table followed by a newline.
	for(int i=0; i< getSize(); i++)
	{
	    strBuf.append(getTable(i).toString());
	    strBuf.append('\n');
	}
        strBuf.append("</TABLESET>");

	return strBuf.toString();
    }
}
