/*
 * Holds one relative distinguished name: a set of AVAs kept in two vectors over the same AVA
 * objects, with avas in the order they were added or decoded and canonAvas ordered by each AVA's
 * encoded bytes. Encoding writes a SET OF in decoded order after decode() and in sorted order
 * otherwise, and it sorts canonAvas lazily through sort(). The canonical RFC 2253 string is built
 * from canonAvas and cached in canStr until invalidate() marks it stale, and hashCode and equals
 * both compare that string. set() splits a text RDN on unescaped, unquoted '+' and feeds each
 * piece to add().
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;
import com.lordara.util.ArrayComparator;

import java.util.Vector;

public class RDN implements ASN1Type, java.lang.Cloneable {
    /**
     * Both vectors normally reference the same AVA instances; avas drives the plain string forms,
     * get() and order-preserving encoding.
     */
    Vector avas, canonAvas; // unsorted and sorted AVAs
    /**
     * When false, canonAvas must go through sort() before canonical output or sorted-order
     * encoding.
     */
    boolean sorted; // whether canonAvas are sorted
    boolean preserveOrder = false; // whether to preserve AVA order on encoding
    /**
     * True forces toRFC2253CanonicalString to rebuild canStr instead of returning the cached
     * value.
     */
    boolean canMod = true; // whether the canonical string should be recomputed
    String canStr = null; // canonical string form

    public RDN() {
	avas = new Vector(3);
	canonAvas = new Vector(3);
	sorted = true;
    }

    /**
     * A single AVA is already in canonical order, so both vectors receive it and sorted stays
     * true.
     */
    public RDN(String type, String value) {
	this();
	AVA ava = new AVA(type, value);

	avas.addElement(ava);
	canonAvas.addElement(ava);
	sorted = true;
    }

    public RDN(String rdnString) throws java.lang.IllegalArgumentException {
	this();
	set(rdnString);
    }

    private void invalidate() {
	canMod = true;
    }

    /**
     * Only the AVAs reached through avas are updated; the cached canonical string is marked stale
     * because the encoding rule can change the AVA encodings.
     */
    public void setEncodingRule(String encodingRule) {
	for (int i = 0; i < avas.size(); i++)
		((AVA)avas.elementAt(i)).setEncodingRule(encodingRule);
	invalidate();
    }

    public void clear() {
	avas.removeAllElements();
	canonAvas.removeAllElements();
	sorted = true;
	preserveOrder = false;
	invalidate();
    }

    public boolean isNull() {
	return avas.size() == 0;
    }

    public java.util.Enumeration elements() {
	return avas.elements();
    }

    /**
     * An out-of-range index yields null rather than an exception.
     */
    public AVA elementAt(int i) {
	if (i < 0 || i >= avas.size())
	    return null;
	else
	    return (AVA)avas.elementAt(i);
    }

    public int size() {
	return avas.size();
    }

    /**
     * Each vector's AVAs are cloned separately, so in the copy avas and canonAvas hold distinct
     * AVA objects; the cached string and its stale flag are carried over so the copy can reuse the
     * cache.
     */
    public Object clone() {
	RDN rtn = new RDN();
	AVA ava;

	for (int i = 0; i < avas.size(); i++) {
	    ava = (AVA)avas.elementAt(i);
	    rtn.avas.addElement((AVA)ava.clone());
	}
	for (int i = 0; i < canonAvas.size(); i++) {
	    ava = (AVA)canonAvas.elementAt(i);
	    rtn.canonAvas.addElement((AVA)ava.clone());
	}

	rtn.sorted = sorted;
	rtn.preserveOrder = preserveOrder;

	rtn.canMod = canMod;

	if (canStr != null)
	    rtn.canStr = new String(canStr);
	else
	    rtn.canStr = null;

	return rtn;
    }

    /**
     *
     * Decode <code>RelativeDistinguishedName</code> from the <code>ASN1Decoder</code>.
     *<blockquote><pre>
     *  RelativeDistinguishedName ::= SET OF AttributeValueAssertion
     *</pre></blockquote>
     *
     */
    public void decode(ASN1Decoder d) throws ASN1Exception {
	// Both vectors are emptied first so decoding replaces rather than appends.
	avas.removeAllElements();
	canonAvas.removeAllElements();

	int length = d.decodeSetOf();

	while (! d.endOf(length)) {
	    AVA tmp = new AVA();

	    tmp.decode(d);
	    avas.addElement(tmp);
	    canonAvas.addElement(tmp);
	}
	// preserveOrder makes encode() write avas in the decoded order, while canonAvas is marked
	// unsorted so canonical output sorts it on demand.
	sorted = false;
	preserveOrder = true;

	invalidate();
    }


    /**
      *
      * Encode <code>RelativeDistinguishedName</code> with <code>ASN1Encoder</code>
      * according to the current active encoding rule.
      *<blockquote><pre>
      *  RelativeDistinguishedName ::= SET OF AttributeValueAssertion
      *</pre></blockquote>
      *
      */
    public void encode(ASN1Encoder e) throws ASN1Exception {
	int i, length;
	// The vector is picked before sorting; sort() reorders canonAvas in place, so aSet still sees
	// the sorted order.
	Vector aSet = (preserveOrder ? avas : canonAvas);

	if (! preserveOrder && ! sorted) sort();

	length = e.encodeSetOf();

	for (i = 0; i < aSet.size(); i++) {
	    AVA ava = (AVA)aSet.elementAt(i);
	    // Each AVA is encoded on its own and written into the set as pre-encoded bytes.
	    byte[] tmp = ava.getEncoded();

	    e.encodeAny(tmp);
	}

	e.endOf(length);
    }

    /**
      * Add a AVA to the RDN. While the canonical AVAs are sorted, the new
      * AVA is inserted among them in the order of the encoding values;
      * an AVA with the same encoding as an existing one is rejected.
      */
    public void add(AVA ava) throws IllegalArgumentException {
	// With no AVAs yet or an unsorted canonAvas, the AVA is simply appended and no duplicate check
	// is made; ordering is left to a later sort().
	if (avas.size() == 0 || ! sorted) {
	    canonAvas.add(ava);
	}
	else {
	    try {
		byte[] tmp = ava.getEncoded();
		int i;

		// Scans from the largest encoding downward, e.g. for encodings [A, C] a new B compares
		// below C, then above A, and is inserted at index 1 giving [A, B, C].
		for (i = canonAvas.size()-1; i >= 0; i--) {
		    AVA cur = (AVA)canonAvas.elementAt(i);
		    byte[] curEnc = cur.getEncoded();
		    int cmp = ArrayComparator.compare(tmp, curEnc);

		    if (cmp < 0) continue; // compare the next one
		    if (cmp > 0) { // insert after the smaller one
			canonAvas.insertElementAt(ava, i+1);
			break;
		    }
		    // Equal encodings reject the AVA before either vector changes, so the RDN is left as
		    // it was.
		    throw new IllegalArgumentException(ava.toString() + " " +
						       "arleady exists in " +
						       "this RDN");
		}
		// smaller than every existing AVA
		if (i < 0)
		    canonAvas.insertElementAt(ava, 0);
	    }
	    catch (ASN1Exception e) {
		throw new IllegalArgumentException("Failed to encode : " +
						   ava.toString());
	    }
	}
	// Added AVAs always go to the end of avas, so with preserveOrder set after decode they are
	// encoded after the decoded ones.
	avas.add(ava);

	invalidate();
    }

    /**
      * Add a AVA to the RDN. This call is the same as this.add(AVA).
      * The AVA String should be in the form of "name = value".
      */
    public void add(String ava) throws IllegalArgumentException {
	add(new AVA(ava));
    }

    /**
     * Joins avas in stored order with '+', so the result depends on insertion order, unlike the
     * canonical form.
     */
    public String toRFC2253String() {
	StringBuffer tmp = new StringBuffer(64);

	for (int i = 0; i < avas.size(); i++) {
	    AVA ava = (AVA)avas.elementAt(i);

	    if (i == 0)
		tmp.append(ava.toRFC2253String());
	    else {
		tmp.append('+');
		tmp.append(ava.toRFC2253String());
	    }
	}

	return new String(tmp);
    }

    public String toRFC2253CanonicalString() {
	// The cached string is reused until invalidate() sets canMod.
	if (canMod || canStr == null) {
	    StringBuffer buf = new StringBuffer(64);

	    if (! sorted) {
		// sort() can only throw while computing encodings, before any swap, so on failure
		// canonAvas keeps its current order, sorted stays false and that order is cached.
		try {
		    sort();
		}
		catch (ASN1Exception e) {
		    // Ignore for now.
		}
	    }

	    for (int i = 0; i < canonAvas.size(); i++) {
		AVA ava = (AVA)canonAvas.elementAt(i);

		if (i == 0)
		    buf.append(ava.toRFC2253CanonicalString());
		else {
		    buf.append('+');
		    buf.append(ava.toRFC2253CanonicalString());
		}
	    }

	    canStr = new String(buf);
	    canMod = false;
	}

	return canStr;
    }

    public String toRFC1779String() {
	StringBuffer tmp = new StringBuffer(64);

	for (int i = 0; i < avas.size(); i++) {
	    AVA ava = (AVA)avas.elementAt(i);

	    if (i == 0)
		tmp.append(ava.toRFC1779String());
	    else {
		tmp.append('+');
		tmp.append(ava.toRFC1779String());
	    }
	}

	return new String(tmp);
    }

    public String toString() {
	StringBuffer tmp = new StringBuffer(64);

	for (int i = 0; i < avas.size(); i++) {
	    AVA ava = (AVA)avas.elementAt(i);

	    if (i == 0)
		tmp.append(ava.toString());
	    else {
		tmp.append('+');
		tmp.append(ava.toString());
	    }
	}

	return new String(tmp);
    }

    public String get(String name) {
	String tmp = name;
	
	// Names that are not dotted OIDs are mapped through OIDDictionary, and an unknown name returns
	// null at once.
	if (! ASN1OID.isOID(name))
	    tmp = OIDDictionary.getOIDbyName(name);
	if( tmp==null ) return null;

	String value = null;
	// Only the first AVA with a matching type is returned, in avas order.
	for (int i = 0; i < avas.size(); i++) {
	    AVA ava = (AVA)avas.elementAt(i);
	    if (tmp.equals( (String) ava.getType() ) ) {
		value = (String)ava.getValue();
		    break;
 	    }
	}

	return value;
    }


    // should put a null checker here...
    public void set(String rdnString) throws IllegalArgumentException {
	int beginIndex = 0;
	boolean inQuote = false;

	// clear() resets preserveOrder, so a parsed RDN is encoded in sorted order; sorted=false makes
	// each add() append without sorting or duplicate checks.
	clear();
	sorted = false;

	for (int i = 0; i < rdnString.length(); i++) {
	    // A backslash skips the following character, so an escaped '+' or quote does not split or
	    // toggle quoting.
	    if (rdnString.charAt(i) == '\\') {
		i++;
		continue;
	    }
	    else if (rdnString.charAt(i) == '\"') {
		inQuote = ! inQuote;
		continue;
	    }
	    else if (rdnString.charAt(i) == '+') {
		// A '+' inside quotes stays in the value, e.g. cn=a+ou="x+y" yields the AVAs cn=a and
		// ou="x+y".
		if (! inQuote) {
		    String tmpAva = rdnString.substring(beginIndex, i).trim();

		    // Adjacent or leading separators, as in cn=a++ou=b, produce an empty piece and are
		    // rejected.
		    if (tmpAva.length() == 0)
			throw new IllegalArgumentException("empty AVA in RDN " +
							   "\"" + rdnString + 
							   "\"");

		    add(new AVA(tmpAva));

		    beginIndex = i+1;
		}
	    }
	}

	// A trailing '+' leaves beginIndex at the end of the string, so no final piece is parsed and
	// no error is raised; an empty input string yields an empty RDN.
	if (beginIndex < rdnString.length()) {
	    String tmpAva = rdnString.substring(beginIndex).trim();

	    if (tmpAva.length() == 0)
		throw new IllegalArgumentException("empty AVA in RDN \"" + 
						   rdnString + "\"");

	    add(new AVA(tmpAva));
	}

	invalidate();
    }

    /**
     * Hashing the canonical string keeps hashCode consistent with equals(RDN).
     */
    public int hashCode() {
	return toRFC2253CanonicalString().hashCode();
    }

    public boolean equals(Object o) {
	if (o instanceof RDN)
	    return equals((RDN)o);

	return false;
    }

    public boolean equals(RDN mRDN) {
	if (mRDN == null) return false;
	if (mRDN == this) return true;

	// The size check is a cheap rejection before both canonical strings are built.
	if (avas.size() != mRDN.size()) return false;

	return toRFC2253CanonicalString().equals( mRDN.toRFC2253CanonicalString() );
    }

    /**
     * Zero or one AVA is trivially sorted and needs no encodings.
     */
    private void sort() throws ASN1Exception {
	if (canonAvas.size() <= 1) {
	    sorted = true;
	    return;
	}

	// Encodings are computed once up front and swapped alongside the AVAs, so tmps[i] always
	// matches canonAvas[i] during the exchange sort.
	byte[][] tmps = new byte[canonAvas.size()][];

	for (int i = 0; i < canonAvas.size(); i++) {
	    AVA ava = (AVA)canonAvas.elementAt(i);

	    tmps[i] = ava.getEncoded();
	}

	for (int i = 0; i < canonAvas.size()-1; i++) {
	    for (int j = i+1; j < canonAvas.size(); j++) {
		if (ArrayComparator.compare(tmps[i], tmps[j]) > 0) {
		    byte[] tmpt = tmps[i];
		    tmps[i] = tmps[j];
		    tmps[j] = tmpt;

		    AVA tmpa = (AVA)canonAvas.elementAt(i);
		    canonAvas.setElementAt(canonAvas.elementAt(j), i);
		    canonAvas.setElementAt(tmpa, j);
		}
	    }
	}

	sorted = true;
    }
}
