/*
 * Checked exception that only passes its message to the superclass.
 */
package com.melvarix.wasf.util;

public class Base64FormatException extends Exception {
	public Base64FormatException(String msg) {
		super(msg);
	}
}
