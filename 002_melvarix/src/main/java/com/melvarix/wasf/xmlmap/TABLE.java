/*
 * Models the TABLE tag of an XML map. The attribute constructor requires a TYPE of GRID or FREE in
 * any letter case and otherwise throws NullPointerException. COLUMN children are added by id.
 * makeColumnInfoList then copies their attributes, including DESC, into parallel arrays indexed by
 * column position. These arrays stay null until it runs and must be rebuilt after further
 * addColumn calls.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

/**
 * Title:        Class For TABLE Tag of XMLMap
        columns      ; store table columns
        columnTypes  ; store table column Types
        columnRefs   ; store table column Referenced
        columnIDs    ; store table column IDs
 */

public class TABLE extends ELEMENT implements COLUMNContainable
{
    /**
     * Looks columns up by id and by position. Its size fixes the length of all the parallel arrays
     * below.
     */
    SequencedHashMap columns = new SequencedHashMap();

    COLUMN[] colArray = null;
    String[] columnIDs = null;
    String[] columnTypes = null;
    String[] columnRefs = null;
    String[] defaultVals = null;
    String[] columnFmts = null;
    String[] columnAfFmts = null;
    String[] columnAligns = null;
    String[] columnDescs = null;
    String[] columnMasks = null;
    int[] columnLens = null;

    public TABLE()
    {
        super();
    }

    public TABLE(Attributes attr) {
	// A NullPointerException from setAttributes is logged as a missing ID and rethrown before the
	// TYPE check runs.
	try {
		setAttributes(attr);
	} catch (NullPointerException npe) {
		log.error("TABLE의 ID가 존재하지 않습니다.");
		throw npe;
	}
	String type = (String)get("TYPE");
	// A TYPE that is absent, empty or only whitespace fails here with NullPointerException, the
	// same exception type used for a missing ID.
	if (type == null || type.trim().equals("")) {
		log.error("TABLE의 TYPE이 존재하지 않습니다.");
		throw new NullPointerException("TABLE의 TYPE이 존재하지 않습니다.");
	} else {
		// GRID | FREE
		if (type.toUpperCase().equals("GRID")) {
			String count_ref = (String)get("COUNT_REF");
			if (count_ref == null || count_ref.trim().equals("")) {
				String ref = (String)get("REF");
				if (ref == null || ref.trim().equals("")) {
				}
			}
		} else if (type.toUpperCase().equals("FREE")) {
			// no need logic to handle 
		} else {
			// Any other TYPE, such as LIST, is rejected, and the message carries both the table ID
			// and the given TYPE.
			log.error("TABLE ID ["+(String)get("ID")+"]의 TYPE ["+type+"]은 현재 지원하지 않습니다.");
			throw new NullPointerException("TABLE ID ["+(String)get("ID")+"]의 TYPE ["+type+"]은 현재 지원하지 않습니다.");
		}
	}

    }

    public void addColumn(String id, COLUMN column) throws DuplicateException
    {
        // If the id is already bound to a non-null column, the call logs and throws
        // DuplicateException without changing the map.
        if (columns.get(id) == null) {
    	    columns.put(id, column);
        } else {
	    log.error("TABLE의 COLUMN id ["+id+"]가 중복으로 선언되었습니다.");
	    throw new DuplicateException("TABLE의 COLUMN id ["+id+"]가 중복으로 선언되었습니다.");
        }
    }

    public COLUMN getColumn(String columnID)
    {
	return (COLUMN)columns.get(columnID);        
    }

    public COLUMN getColumn(int index)
    {
	return (COLUMN)columns.get(index);        
    }

    public int getSize()
    {
        return columns.size();
    }

    /**
     * Returns the keys of the inherited elements map, not the column ids held in columns.
     */
    public Object[] getKeyList()
    {
        return elements.getSequencedKeyList();
    }

    public void makeColumnInfoList() {

        int tableSize = columns.size();

	colArray      = new COLUMN[tableSize];
	columnIDs     = new String[tableSize];
	columnTypes   = new String[tableSize];
	columnRefs    = new String[tableSize];
	columnFmts   = new String[tableSize]; 
	defaultVals   = new String[tableSize];
	columnAfFmts  = new String[tableSize];
	columnAligns  = new String[tableSize];
	columnDescs   = new String[tableSize];
	columnMasks   = new String[tableSize];
        columnLens    = new int[tableSize];

        for (int k = 0; k < tableSize; k++) {

	    COLUMN tmpCol = (COLUMN)getColumn(k);

            colArray[k]      = tmpCol;
            // A column without an ID is named by its position, so k = 0 gives ID0.
            columnIDs[k]     = tmpCol.getAttrValue("ID",     "ID"+k);
            // TYPE falls back to CHAR and is upper-cased, so a value of number becomes NUMBER.
            columnTypes[k]   = tmpCol.getAttrValue("TYPE",   "CHAR").toUpperCase();
            columnRefs[k]    = tmpCol.getAttrValue("REF");
            // DEFAULT falls back to an empty string here, whereas SQL passes no fallback for it.
            defaultVals[k]   = tmpCol.getAttrValue("DEFAULT", "");
            columnFmts[k]   = tmpCol.getAttrValue("FORMAT"); 
            columnAfFmts[k]  = tmpCol.getAttrValue("AFTERFORMAT");
            columnAligns[k]  = tmpCol.getAttrValue("ALIGN");
            columnDescs[k]   = tmpCol.getAttrValue("DESC");
            // MASK defaults to a single space.
            columnMasks[k]   = tmpCol.getAttrValue("MASK", " ");
            // LEN defaults to -1. A non-numeric LEN makes Integer.parseInt throw
            // NumberFormatException partway through the loop, leaving later slots unfilled.
            columnLens[k]    = Integer.parseInt(tmpCol.getAttrValue("LEN", "-1"));
        }
    }

    /**
     * The getters return the field arrays themselves, so a caller's changes show up here. Each
     * getter returns null until makeColumnInfoList has run.
     */
    public COLUMN[] getColumnArray() {
        return colArray;
    }
    public String[] getColumnIDs() {
        return columnIDs;
    }
    public String[] getColumnTypes() {
        return columnTypes;
    }
    public String[] getColumnRefs() {
        return columnRefs;
    }
    public String[] getColumnFmts() {
        return columnFmts;
    }
    public String[] getColumnAfFmts() {
        return columnAfFmts;
    }
    public String[] getColumnAligns() {
        return columnAligns;
    }
    public String[] getColumnDescs() {
        return columnDescs;
    }
    public String[] getColumnMasks() {
        return columnMasks;
    }
    public String[] getDefaultVals() {
	return defaultVals;
    }
    public int[]    getColumnLens() {
        return columnLens;
    }

    public String toString()
    {

        StringBuffer strBuf = new StringBuffer();
	strBuf.append("<TABLE ");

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

	// Each column is preceded by a tab, with no separator between columns. One newline follows the
	// last column.
	for(int i=0; i< getSize(); i++)
	{
	    strBuf.append('\t');
	    strBuf.append(getColumn(i).toString());
	}
	strBuf.append('\n');
        strBuf.append("</TABLE>");

	return strBuf.toString();
    }

}
