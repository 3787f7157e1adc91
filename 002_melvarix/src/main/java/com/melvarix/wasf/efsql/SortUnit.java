/*
 * Mutable holder pairing a unit index with an int and a string value.
 */
package com.melvarix.wasf.efsql;

class SortUnit {
	public int unitIndex;
	public int intValue;
	public String strValue;
}
