package com.lordara.asn1;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * OID is useful for automatic conversion between OID names and dotted numeric values.
 * Names are resolved through the OID dictionary.
 *
 */

public final class ASN1OID implements Cloneable, Serializable {
    private String	value = null;

    private static int		exp2 = (int)Math.pow((double)128, (double)2);
    private static int		exp3 = (int)Math.pow((double)128, (double)3);
    private static int[]	mults = { 1, 128, exp2, exp3 };

    /** Constructor */
    public ASN1OID() {
    }

    /** Constructor */
    public ASN1OID(String oid) {
	set(oid);
    }

    /**
     * Generate hash code for this OID.
     * @return hash code. Usually it is a hash code of value of OID.
     */
    public int hashCode() {
	return value.hashCode();
    }

    /**
     * Create same copy of OID.
     * @return cloned OID.
     */
    public Object clone() {
	ASN1OID n = new ASN1OID();
	n.set(value);

	return n;
    }

    /**
     * Set the OID from another OID.
     * @param oid OID to copy.
     */
    public void set(ASN1OID oid) {
	this.value = new String(oid.get());
    }

    /**
     * Set the OID. refered by text Numeric values.
     * @param oidText means OID name or OID.
     */
    public void set(String oidText) {
	//-- Assign OID or Name based on OID dictionary.
	if (isOID(oidText))
	    this.value = new String(oidText);
	else {
	    this.value = OIDDictionary.getOIDbyName(oidText);

	    if (this.value == null) {
	    }
	}
    }

    /**
     * Return the string OID or NAME.
     * Return the OID name based on the internal OID value. If no OID name detected, return OID. @see toString()
     * @return String OID or Name based on OID dictionary.
     */
    public String getName() {
	String name = OIDDictionary.getNamebyOID(value);

	if (name != null)
	    return name;

	return (value);
    }

    /**
     * Return the string OID. If null, null will return.
     * @return String OID.
     */
    public String get() {
	return (value);
    }

    /**
     * Return the category value of this OID.
     * @return cateogy of this OID.
     */
    public int getCategory() {
	return (OIDDictionary.getCategorybyOID(value));
    }

    /**
     * Check whether OID is same or not.
     * @param o ASN1OID or OID string value for comparison.
     * @return true if OIDs are same. Otherwise, return false.
     */
    public boolean equals(Object o) {
	if (value == null)
	    return false;

	if (o instanceof ASN1OID)
	    o = ((ASN1OID)o).get();

	if (o instanceof String)
	    return value.equals((String)o);
	else
	    return false;
    }

    /** Decode OID value
     * @param oid OID in bytes form.
     */
    public void decode(byte[] oid) {
	Vector			nodes = new Vector();
	int			component;
	int			length;
	int 			i, j, k;

	if (oid == null || oid.length == 0)
	    throw new IllegalArgumentException("empty OID");

	//-- Get the first number.
	i = oid[0] / 40;
	nodes.addElement(new Integer(i));
	j = oid[0] % 40;
	nodes.addElement(new Integer(j));

	for (i = 1; i < oid.length; i += length) {
	    component = 0;
	    length = 1;
	    //- check if has multibyte.
	    if ((oid[i] & 0x80) != 0) {
		j = 0;

		while ((i + j + 1 < oid.length) && ((oid[i + j + 1] & 0x80) != 0))
		    j += 1;

		length = j + 2;

		if ((i + length > oid.length) || (length > mults.length))
		    throw new IllegalArgumentException("malformed OID component");
	    }
	    //-- compute component
	    for (k = 0; k < length; k ++)
		component += mults[length - k - 1] * (oid[i + k] & 0x7f);
	    nodes.addElement(new Integer(component));
	}

	//-- compute value
	value = new String(nodes.elementAt(0).toString());

	for (i = 1; i < nodes.size(); i ++) {
	    value = value.concat(".");
	    value = value.concat(nodes.elementAt(i).toString());
	}
    }

    /** encode OID value
     * @return OID value to bytes form.
     */
    public byte[] encode() {
	Vector				compponent = new Vector();
	StringTokenizer			st;
	byte[]				element;

	Vector				elements = new Vector();
	int i, j, k, l, idx;
	int				curNode;

	if (value == null)
	    return null;

	//-- get the components.
	st = new StringTokenizer(value, ".", false);

	while (st.hasMoreElements())
	    compponent.addElement(st.nextElement());

	element = new byte[1];
	element[0] = 0;
	element[0] = (byte)(Integer.parseInt((String)compponent.elementAt(0)) * 40);
	element[0] += (byte)Integer.parseInt((String)compponent.elementAt(1));

	elements.addElement(element);
	idx = 1;

	for (i = 2; i < compponent.size(); i ++) {
	    curNode = Integer.parseInt((String)compponent.elementAt(i));
	    l = 1;

	    if (curNode / mults[3] > 0)
		l = 4;
	    else if (curNode / mults[2] > 0)
		l = 3;
	    else if (curNode / mults[1] > 0)
		l = 2;

	    element = new byte[l];
	    for (j = 0; j < l; j ++) {
		k = l - j - 1;
		element[j] = (byte)(curNode / mults[k]);
		curNode -= element[j] * mults[k];
		if (j < l - 1)
		    element[j] |= (byte)0x80;
	    }

	    elements.addElement(element);
	    idx += l;
	}

	//-- copy into r.
	byte[] r = new byte[idx];
	idx = 0;

	for (i = 0; i < elements.size(); i++) {
	    element = (byte[])elements.elementAt(i);
	    System.arraycopy(element, 0, r, idx, element.length);
	    idx += element.length;
	}

	return r;
    }

    /**
     * Check whether the string has the form of a dotted numeric OID.
     * @param str string value to check.
     * @return true if str consists of digits separated by dots.
     */
    public static boolean isOID(String str) {
	int state = 0;
	char ch;

	for (int i = 0; i < str.length(); i ++) {
	    ch = str.charAt(i);
	    switch (state) {
	    case 0  :
		if (ch < '0' || ch > '9')
		    return false;
		state += 1;
		break;
	    case 1  :
		if (ch == '.') {
		    state -= 1;
		    break;
		}
		if (ch < '0' || ch > '9')
		    return false;
		break;
	    }
	}
	return true;
    }

    /**
     * Return String type OID name.
     * @return String OID name if value is registered into OID dictionary. Otherwise, OID value will return.
     */
    public String toString() {
	return (getName());
    }
}
