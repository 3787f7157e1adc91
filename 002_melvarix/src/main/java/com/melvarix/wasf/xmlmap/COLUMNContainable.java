/*
 * Declares what a holder of COLUMN objects offers: adding by id, lookup by id or position, a size,
 * and per-column arrays of ids, types, refs, formats, aligns, masks, defaults and lengths.
 */
package com.melvarix.wasf.xmlmap;

public interface COLUMNContainable {

	/**
	 * Implementations may reject an id that is already present.
	 */
	public void addColumn(String id, COLUMN column) throws DuplicateException;

	public COLUMN getColumn(String id);

	public COLUMN getColumn(int index);

	public int getSize();

	public String toString();

  public String getAttrValue(String name);

  public void makeColumnInfoList();

  public COLUMN[] getColumnArray();

  public String[] getColumnIDs();

  public String[] getColumnTypes();

  public String[] getColumnRefs();

  public String[] getColumnFmts();

  public String[] getColumnAfFmts();

  public String[] getColumnAligns();

  public String[] getColumnMasks();

  public String[] getDefaultVals();

  public int[] getColumnLens();
}
