/*
 * Stand-in for FESI's FESI.jslib.JSException (FESI is not served on Maven Central):
 * the checked exception of a script evaluation, raised by the Rhino-backed evaluator of JSUtil.
 */
package FESI.jslib;

public class JSException extends Exception {
	public JSException(String message) {
		super(message);
	}

	public JSException(String message, Throwable cause) {
		super(message, cause);
	}
}
