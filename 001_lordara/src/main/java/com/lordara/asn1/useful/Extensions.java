package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Extensions contains series of X.509 Extension.
 */
public class Extensions extends ASN1Object
{
    private Vector extensions = new Vector(8);
    private ExtensionBuilder builder;

    /**
     * Creates Extensions with no <CODE>ExtensionBuilder</CODE>.
     */
    public Extensions()
    {
        // do nothing
    }

    /**
     * Creates Extensions with specified <CODE>ExtensionBuilder</CODE>.
     * Newly decoded <CODE>Extension</CODE> will be
     * built by given builder.
     */
    public Extensions(ExtensionBuilder builder) {
        this.builder = builder;
    }

    public Set getCriticalOIDs() {
        HashSet h = new HashSet();
        for (Enumeration e = extensions.elements(); e.hasMoreElements(); ) {
            Extension ext = (Extension) e.nextElement();
            if (ext.isCritical()) {
                h.add(ext.getExtOID());
            }
        }
        return h;
    }

    public Set getNonCriticalOIDs() {
        HashSet h = new HashSet();
        for (Enumeration e = extensions.elements(); e.hasMoreElements(); ) {
            Extension ext = (Extension) e.nextElement();
            if (!ext.isCritical()) {
                h.add(ext.getExtOID());
            }
        }
        return h;
    }

    /**
     * Adds <CODE>Extension</CODE>. No replacement occurs.
     */
    public void forceAdd(Extension ex) {
        modified = true;
        extensions.addElement(ex);
    }

    /**
     * Adds <CODE>Extension</CODE>. If there is already an extension with
     * same OID, then the existing one is replaced with the new one.
     */
    public void add(Extension ex) {
        modified = true;
        String targetOID = ex.getExtOID();
        for (int k = 0; k < extensions.size(); k++) {
            Extension e = (Extension) extensions.elementAt(k);
            if (targetOID.equals(e.getExtOID())) {
                extensions.setElementAt(ex, k);
                return;
            }
        }
        // not found, add as a new extension
        extensions.addElement(ex);
    }

    /**
     * Removes an extension with given OID.
     * OID may be specified as a name OID format.
     */
    public void remove(String oid) {
        String givenOID = oid;
        if (!ASN1OID.isOID(givenOID)) {
            givenOID = OIDDictionary.getOIDbyName(oid);
            if (givenOID == null)
                return;
        }

        for (int i = 0; i < extensions.size(); i++) {
            Extension ex = (Extension) extensions.elementAt(i);
            if (givenOID.equals(ex.getExtOID())) {
                extensions.removeElementAt(i);
                break;
            }
        }
        modified = true;
    }

    /**
     * Removes all the extension.
     */
    public void clear() {
        extensions.removeAllElements();
        modified = true;
    }

    /**
     * Gets number of extensions.
     */
    public int size() {
        return extensions.size();
    }

    /**
     * Gets Enumeration of Vector consisting of
     * <CODE>com.lordara.asn1.useful.Extension</CODE>.
     */
    public Enumeration elements() {
        return extensions.elements();
    }

    /**
     * Gets extension at specified position. If given index value is out of
     * range, this method returns null.
     */
    public Extension elementAt(int index) {
        if (index < 0 || index >= extensions.size()) {
            return null;
        }
        return (Extension) extensions.elementAt(index);
    }

    /**
     * Gets extension with given extension ID.
     */
    public Extension getExtension(ASN1OID oid) {
        for (Enumeration e = extensions.elements(); e.hasMoreElements(); ) {
            Extension ext = (Extension) e.nextElement();
            if (oid.equals(ext.getExtOID())) {
                return ext;
            }
        }
        return null;
    }

    /**
     * Gets extension with given extension ID. 
     */
    public Extension getExtension(String oid) {
        return getExtension(new ASN1OID(oid));
    }

    /**
     * Gets extension value with given extension ID.
     */
    public byte[] getExtensionValue(ASN1OID oid) {
        Extension ext = getExtension(oid);
        if (ext != null)
            return ext.getExtValue();
        return null;
    }
        
    /**
     * Gets extension value with given extension ID.
     */
    public byte[] getExtensionValue(String oid) {
        Extension ext = getExtension(oid);
        if (ext != null)
            return ext.getExtValue();
        return null;
    }

    /**
     * Creates extension from <CODE>ASN1Decoder</CODE>.
     */
    public void decode(ASN1Decoder d) throws ASN1Exception {
        extensions.removeAllElements();
        int x = d.decodeSequenceOf();
        while (!d.endOf(x)) {
            Extension ex = new Extension();
            ex.decode(d);
            if (builder != null)
                ex = builder.build(ex);
            extensions.addElement(ex);
        }
    }

    /**
     * Creates extension to <CODE>ASN1Encoder</CODE>.
     */
    public void encode(ASN1Encoder c) throws ASN1Exception {
        int x = c.encodeSequenceOf();
        for (Enumeration e = extensions.elements(); e.hasMoreElements(); ) {
            Extension ex = (Extension) e.nextElement();
            c.encodeAny(ex.getEncoded());
        }
        c.endOf(x);
    }
}
