/*
 * Stand-in for FESI's FESI.jslib.JSGlobalObject: the members FesiEngine calls, implemented over Rhino by JSUtil.
 */
package FESI.jslib;

public interface JSGlobalObject {
	Object makeBeanWrapper(Object bean) throws JSException;

	void setMember(String name, Object value) throws JSException;

	Object evalAsFunction(String body) throws JSException;
}
