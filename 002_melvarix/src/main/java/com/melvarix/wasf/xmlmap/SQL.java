/*
 * Models the SQL tag of an XML map. COLUMN children are added by id, then makeColumnInfoList
 * copies their attributes into parallel arrays, one slot per column position, which the array
 * getters return. The arrays stay null until makeColumnInfoList runs, and later addColumn calls do
 * not update them, so it must be called after the last column is added. toString writes the tag
 * with its attributes, nested elements and columns.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

/**
 * Title:        Class For SQL Tag of XMLMap
        columns      ; store table columns
        columnTypes  ; store table column Types
        columnRefs   ; store table column Referenced
        columnIDs    ; store table column IDs
 */

public class SQL extends ELEMENT implements COLUMNContainable
{
    /**
     * Looks columns up by id and by position. Its size sets the length of every parallel array
     * below.
     */
    SequencedHashMap columns = new SequencedHashMap();

    /**
     * Parallel arrays: index k in each one describes the same column, the one at position k of
     * columns.
     */
    COLUMN[] colArray = null;
    String[] columnIDs = null;
    String[] columnTypes = null;
    String[] columnRefs = null;
    String[] defaultVals = null;
    String[] columnFmts = null;
    String[] columnAfFmts = null;
    String[] columnAligns = null;
    String[] columnMasks = null;
    int[]    columnLens = null;

    public SQL()
    {
        super();
    }

    public SQL(Attributes attr) {
	try {
		setAttributes(attr);
        } catch (NullPointerException npe) {
		log.error("SQL의 id가 존재하지 않습니다.");
		throw npe;
        }
    }

    public void addColumn(String id, COLUMN column) throws DuplicateException
    {
        // If the id is already bound to a non-null column, the call logs, throws
        // DuplicateException and does not change the map.
        if (columns.get(id) == null) {
    	    columns.put(id, column);
        } else {
	    log.error("SQL의 COLUMN id ["+id+"]가  중복으로 선언되었습니다.");
	    throw new DuplicateException("SQL의 COLUMN id ["+id+"]가  중복으로 선언되었습니다.");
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
	columnMasks   = new String[tableSize];
        columnLens    = new int[tableSize];

        for (int k = 0; k < tableSize; k++) {

	    COLUMN tmpCol = (COLUMN)getColumn(k);

            colArray[k]      = tmpCol;
            // A column without an ID gets a name from its position, so the third column (k = 2)
            // becomes ID2.
            columnIDs[k]     = tmpCol.getAttrValue("ID",     "ID"+k);
            // TYPE falls back to CHAR and is upper-cased, so a value of varchar is stored as
            // VARCHAR.
            columnTypes[k]   = tmpCol.getAttrValue("TYPE",   "CHAR").toUpperCase();
            columnRefs[k]    = tmpCol.getAttrValue("REF");
            // Unlike TABLE, DEFAULT has no fallback here, so the slot holds whatever getAttrValue
            // returns for a missing attribute.
            defaultVals[k]   = tmpCol.getAttrValue("DEFAULT");
            columnFmts[k]   = tmpCol.getAttrValue("FORMAT"); 
            columnAfFmts[k]  = tmpCol.getAttrValue("AFTERFORMAT");
            columnAligns[k]  = tmpCol.getAttrValue("ALIGN");
            columnMasks[k]   = tmpCol.getAttrValue("MASK", " ");
            // LEN defaults to -1. A LEN that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, leaving the newly assigned arrays only partly filled.
            columnLens[k]    = Integer.parseInt(tmpCol.getAttrValue("LEN", "-1"));
        }
    }

    /**
     * The getters return the field arrays themselves, so a caller's writes into them change this
     * SQL's cached values. Each getter returns null before the first makeColumnInfoList call.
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
	strBuf.append("<SQL ");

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

	// Each column is prefixed by a tab, with no separator between columns. One newline follows the
	// last column.
	for(int i=0; i< getSize(); i++)
	{
	    strBuf.append('\t');
	    strBuf.append(getColumn(i).toString());
	}
	strBuf.append('\n');
        strBuf.append("</SQL>");

	return strBuf.toString();
    }
}
