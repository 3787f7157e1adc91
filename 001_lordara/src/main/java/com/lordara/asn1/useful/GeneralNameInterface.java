package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Type;

/**
 * One of the name forms a GeneralName holds.
 * @see GeneralName
 */
public interface GeneralNameInterface extends ASN1Type
{
	public static final int NAME_DIFF_TYPE = -1;
	public static final int NAME_MATCH = 0;
	public static final int NAME_NARROWS = 1;
	public static final int NAME_WIDENS = 2;
	public static final int NAME_SAME_TYPE = 3;

	/** @return the GeneralName type, 0 (otherName) to 8 (registeredID). */
	public int getType();

	/**
	 * Compares this name with the given one: NAME_DIFF_TYPE, NAME_MATCH,
	 * NAME_NARROWS (the given name lies within this one), NAME_WIDENS (this name
	 * lies within the given one) or NAME_SAME_TYPE.
	 */
	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException;

	public int subtreeDepth() throws UnsupportedOperationException;

	public String toString(boolean canonical, boolean prefix);
}
