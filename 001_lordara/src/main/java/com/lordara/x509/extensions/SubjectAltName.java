package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This is implementation of an Extension of X.509 V3.
 */

public class SubjectAltName extends Extension implements MultiValueExtension {

    /**
     * Extension OID for Subject Alternative Name.
     */
    public final static String OID = "2.5.29.17";

    private GeneralNames names;

    /** Creates an instance for this extension. */
    public SubjectAltName() {
    	setExtensionID(OID);
	    setCritical(false);
	    names = new GeneralNames();
    }

    /**
     * Creates an instance for this extension with a <code>names</code>
     * of <code>GeneralNames</code> object.
     *
     * @see com.lordara.asn1.useful.GeneralNames
     * @param names A <code>GeneralNames</code> object
     */
    public SubjectAltName(GeneralNames names) {
    	setExtensionID(OID);
	    setCritical(false);
    	this.names = names;
    }

    /**
     * Creates an instance with the extension value.
     *
     * @param extVal the extention value of SubjectAltName
     */
    public SubjectAltName(byte[] extVal)
	throws ASN1Exception {
	this();

	this.extVal = (byte[]) extVal.clone();
	decodeExtValue0();
    }

    /**
     * Whether this <code>gn</code> is contained in <code>names</code> or not.
     *
     * @param gn a gedneral-name to look up
     * @return true, if contained or else, false
     */
    public boolean contains(GeneralName gn) {
	return names.contains(gn);
    }

    /**
     * Whether this <code>gni</code> is contained in <code>names</code> or not.
     *
     * @param gni a gedneral-name-interface to look up
     * @return true, if contained or else, false
     */
    public boolean contains(GeneralNameInterface gni) {
	return names.contains(gni);
    }

    /**
     * Adds the <code>gni</code> to <code>names</code>.
     *
     * @param gni a general-name-interface to add
     * @see com.lordara.asn1.useful.GeneralName
     */
    public void add(GeneralNameInterface gni) {
    	this.modified = true;
	    names.add(new GeneralName(gni));
    }

    /**
     * Adds the <code>gn</code> to <code>names</code>.
     *
     * @param gn a general-name to add
     */
    public void add(GeneralName gn) {
    	this.modified = true;
	    names.add(gn);
    }

    /**
     * Set the type of the name <code>String</code> to <code>type</code>,
     * followed by adding to <code>names</code>.
     *
     * @param type a type of general-name
     * @param s <code>String</code> formed data
     * @see com.lordara.asn1.useful.GeneralName
     */
    public void add(int type, String s) {
	this.modified = true;
	GeneralName gn = new GeneralName();
	gn.set(type, s);
	names.add(gn);
    }

    /**
     * Add <code>s</code> as a string form of a type of name
     * to <code>names</code>.
     *
     * @param s <code>String</code> formed data
     */
    public void add(String s) {
	this.modified = true;
	GeneralName gn = new GeneralName();
	gn.setFromString(s);
	names.add(gn);
    }

    /** Clear <code>names</code>. */
    public void clear() {
	names.clear();
    }

    /**
     * Returns the numer of <code>GeneralName</code>.
     * @return the size of <code>names</code>
     */
    public int size() {
	return names.size();
    }

    /**
     * Returns all general-names for each of <code>Enumeration</code>.
     * @return all elements in <code>Enumeration</code> of <code>names</code>.
     */
    public Enumeration elements() {
	return names.elements();
    }

	/**
	 * Returns the <code>GeneralName</code> specified by <code>idx</code>
	 *
	 * @see com.lordara.asn1.useful.GeneralName
	 *
	 * @param idx  index of an expected format or element
	 * @return the <code>GeneralName</code> specified by <code>idx</code>
	 */
    public GeneralName elementAt(int idx) {
	return names.elementAt(idx);
    }

    protected void encodeExtValue()
	throws ASN1Exception {
	DEREncoder encoder = new DEREncoder();

	names.encode(encoder);
	extVal = encoder.toByteArray();
    }

    protected void decodeExtValue()
	throws ASN1Exception {
	DERDecoder decoder = new DERDecoder(extVal);

	names.decode(decoder);
    }

    protected boolean shouldOmitted() {
	return (names.size() == 0);
    }

    /**
     * reads properties and add then a this object.
     */
    public boolean loadExtension(boolean isCritical,
				 String configRoot,
				 X509Certificate ca,
				 String confTag,
				 Properties prop
				 ) {
	int i = 1;
	setCritical(isCritical);
	String s;

	while ((s = prop.getProperty(confTag +i)) != null) {
	    GeneralName gn = new GeneralName();
	    gn.setFromString(s);
	    names.add(gn);
	    i++;
	}
	if (i > 1) {
	    return true;
	} else {
	    return false;
	}
    }

    /** Returns the readable expression of this extension value. */
    public void toString(StringBuffer sb, int indentLevel) {
	indent(sb, indentLevel);

	sb.append("X509v3 Subject Alternative Name:");
	if (critical) {
	    sb.append(" critical");
	}
	sb.append('\n');

	if (shouldOmitted()) {
	    indent(sb, indentLevel+1);
	    sb.append("<empty>\n");
	} else {
	    names.toString(sb, indentLevel+1, true);
	}
    }

}
