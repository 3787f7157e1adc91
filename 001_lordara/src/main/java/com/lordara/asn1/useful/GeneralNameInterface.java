package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Type;

/**
 * One of the name forms a GeneralName holds.
 * @see GeneralName
 */
public interface GeneralNameInterface extends ASN1Type
{
	/** @return the GeneralName type, 0 (otherName) to 8 (registeredID). */
	public int getType();

	/**
	 * Compares this name with the given one: -1 different type, 0 match,
	 * 1 the given name lies within this one (narrows), 2 this name lies within
	 * the given one (widens), 3 same type otherwise.
	 */
	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException;

	public int subtreeDepth() throws UnsupportedOperationException;

	public String toString(boolean canonical, boolean prefix);
}
