/*
 * Holds an ordered list of GeneralName values for the ASN.1 GeneralNames sequence. add drops equal
 * entries, while decode replaces the contents with whatever the input holds, duplicates included.
 * encode writes the list as a SEQUENCE OF, and the toString overloads funnel into the
 * three-argument form.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
  <PRE>
        GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
  </PRE>
 */
public class GeneralNames implements ASN1Type {
    /**
     * Raw Vector that holds only GeneralName objects, because elementAt, encode and toString cast
     * each element to that type.
     */
    Vector names = new Vector();   // GeneralName

    public GeneralNames() {
    }

    public int size() {
        return(names.size());
    }

    public Enumeration elements() {
        return(names.elements());
    }

    public GeneralName elementAt(int index) {
        // An out-of-range index returns null rather than throwing, so callers must check the
        // result.
        if (index < 0 || index >= names.size())
            return(null);
        return((GeneralName)names.elementAt(index));
    }

    public void clear() {
        names.removeAllElements();
    }

    public void add(GeneralName name) {
        // skip duplicates
        if (!names.contains(name))
            names.addElement(name);
    }

    public boolean contains(GeneralName x) {
        return(names.contains(x));
    }

    public boolean contains(GeneralNameInterface x) {
        return(names.contains(x));
    }

    public void decode(ASN1Decoder x) throws ASN1Exception {
        // Clearing first makes decode replace, not append to, any earlier contents.
        names.removeAllElements();
        int xx = x.decodeSequenceOf();
        while (!x.endOf(xx)) {
            GeneralName gn = new GeneralName();
            gn.decode(x);
            names.addElement(gn);
        }
        x.endOf(xx);
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        // An empty list writes nothing at all, so no empty sequence is ever produced.
        if (names.size() == 0)
            return;
        int xx = x.encodeSequenceOf();
        for (int k = 0; k < names.size(); k++) {
            GeneralName gn = (GeneralName) names.elementAt(k);
            gn.encode(x);
        }
        x.endOf(xx);
    }



    public void toString(StringBuffer buf, int indentLevel, boolean portable) {
        for (int k = 0; k < names.size(); k++) {
            GeneralName gn = (GeneralName) names.elementAt(k);
            StringUtil.indent(buf, indentLevel);
            buf.append(gn.toString(false, portable)); buf.append('\n');
        }
    }

    public void toString(StringBuffer buf, int indentLevel) {
        toString(buf, indentLevel, false);
    }

    public String toString(int indentLevel) {
        // Initial capacity allows about 40 characters per name; for example, 3 names start at 120,
        // and the buffer grows if needed.
        StringBuffer buf = new StringBuffer(40*names.size());
        toString(buf, indentLevel);
        return(new String(buf));
    }

    public String toString() {
        return(toString(0));
    }
}
