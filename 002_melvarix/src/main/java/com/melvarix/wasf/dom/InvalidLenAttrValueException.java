/*
 * Attribute-value exception preset to the name LEN, so its message ends in {LEN}.
 */
package com.melvarix.wasf.dom;

public class InvalidLenAttrValueException extends InvalidAttrValueException {

	public InvalidLenAttrValueException() {
		super();
		AttrName = "LEN";
	}
}
