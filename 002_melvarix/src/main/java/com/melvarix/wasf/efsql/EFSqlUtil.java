package com.melvarix.wasf.efsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sorting of EFResultSet rows (OMAP SORT) and merging of host header tables into a record set.
 */
public class EFSqlUtil {

	/**
	 * Returns a copy of rs with its rows ordered by the column key: ascending, or descending when
	 * method is "D"; values that both read as numbers compare as numbers.
	 */
	public static EFResultSet sortEFResultSet(EFResultSet rs, final String key, String method) throws Exception {
		List rows = new ArrayList();
		for (int i = 0; i < rs.getRowCount(); i++) rows.add(rs.getRow(i));
		// Any method other than "D", null included, sorts ascending; the sign also flips where
		// nulls and numbers land.
		final int sign = "D".equalsIgnoreCase(method) ? -1 : 1;
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				try {
					return sign * compareValues(((efRow) a).columnAsString(key), ((efRow) b).columnAsString(key));
				} catch (java.sql.SQLException e) {
					// compare() cannot throw a checked exception, so the SQLException goes out
					// unchecked and ends the sort.
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		});
		EFResultSet sorted = new EFResultSet();
		sorted.addColumns(rs.getColumns());
		for (Iterator it = rows.iterator(); it.hasNext();) sorted.addRow((efRow) it.next());
		// The sum row and both result states carry over to the copy.
		sorted.setSumRow(rs.getSumRow());
		sorted.setWASFResult(rs.getWASFState(), rs.getWASFMsg());
		sorted.setUserResult(rs.getUserState(), rs.getUserMsg());
		return sorted;
	}

	static int compareValues(String a, String b) {
		// Null sorts before any value, and two nulls are equal.
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		Double da = parseNumber(a), db = parseNumber(b);
		if (da != null && db != null) return da.compareTo(db);
		// Numbers sort before text. Two numbers compare by value, so "9" < "10", though as text
		// "10" < "9".
		if (da != null || db != null) return da != null ? -1 : 1;
		return a.compareTo(b);
	}

	private static Double parseNumber(String s) {
		try {
			// Trimmed, so " 12 " counts as a number.
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Adds the header tables to the data record set (a data table keeps its place when both hold
	 * the name) and returns it.
	 */
	public static EFRecordSet mergeEFRecordSet(EFRecordSet data, EFRecordSet header) {
		// When one side is null the other is returned; when both are null, null is returned.
		if (header == null) return data;
		if (data == null) return header;
		for (Iterator it = header.getTableNames(); it.hasNext();) {
			String name = (String) it.next();
			// A header table is added only when data has no table of that name.
			if (data.getEFTable(name) == null) data.addTable(name, header.getEFTable(name));
		}
		return data;
	}
}
