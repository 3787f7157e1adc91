/*
 * Declares a compile-time debug flag, fixed at true, for every implementer.
 */
package com.melvarix.wasf.supp;

public interface Logable {
	final boolean _DEBUG_WASF_= true;
}
