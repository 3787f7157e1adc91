/*
 * Exception whose message is ErrorMsg plus the attribute name in braces: the name "LEN" with the
 * default text gives "Invalid Attribute Value {LEN}". toString returns the same string.
 */
package com.melvarix.wasf.dom;

public class InvalidAttrValueException extends Exception {

	String AttrName  = "";
	String ErrorMsg = "Invalid Attribute Value ";

	public InvalidAttrValueException() {
		super();
	}
	public InvalidAttrValueException(String name) {
		super();
		AttrName = name;
	}

	public InvalidAttrValueException(String name,String msg) {
		super();
		AttrName = name;
		ErrorMsg = msg;
	}

	public String getMessage() {
		return (ErrorMsg + "{" + AttrName + "}");
	}

	public String toString() {
		return this.getMessage();
	}
}
