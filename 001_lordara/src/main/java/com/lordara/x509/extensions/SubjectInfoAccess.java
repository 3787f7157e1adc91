package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This is implementation of an Extension of X.509 V3.
 * This extension should noy marked as critical.
 *
 */


public class SubjectInfoAccess extends Extension implements MultiValueExtension {

    /**
     * Extension OID for Subject Information Access.
     */
    public final static String OID = "1.3.6.1.5.5.7.1.11";

    /** An AccessMethod for Timestamping Access Method OID = 1.3.6.1.5.5.7.48.3 */
    public final static ASN1OID timestamping = new ASN1OID("1.3.6.1.5.5.7.48.3");
    /** An AccessMethod for CA Repository Access Method OID = 1.3.6.1.5.5.7.48.5 */
    public final static ASN1OID caRepository = new ASN1OID("1.3.6.1.5.5.7.48.5");
    
    private Vector acDescs;

    /**
     * Creates an instance of this extension.
     */
    public SubjectInfoAccess() {
    	setExtensionID(OID);
	    setCritical(false);
	    acDescs = new Vector();
    }

    /**
     * Creates an instance with the extension value.
     * @param extVal the value of the extension
     */
    public SubjectInfoAccess(byte[] extVal)
	throws ASN1Exception {
    	this();

    	this.extVal = (byte[]) extVal.clone();
    	decodeExtValue0();
    }

    /** Adds an AccessDescription to the list. */
    public void add(AccessDescription ad) {
    	this.modified = true;
    	acDescs.addElement(ad);
    }

    /** Returns an enumeration of the Access Descriptions. */
    public Enumeration elements() {
    	return acDescs.elements();
    }

    /**
     * Removes all the Access Descriptions.
     */
    public void clear() {
    	this.modified = true;
    	acDescs.removeAllElements();
    }

    /**
     * Returns the numer of Access Descriptions.
     * @return number of all AccessDescription in this SubjectInfoAccess
     */
    public int size() {
    	return acDescs.size();
    }

    protected void encodeExtValue()
	throws ASN1Exception {
	DEREncoder encoder = new DEREncoder();
	int loc = encoder.encodeSequenceOf();

	for (int i = 0; i < acDescs.size(); i++) {
	    ((AccessDescription) acDescs.elementAt(i))
		.encode(encoder);
	}
	encoder.endOf(loc);
	extVal = encoder.toByteArray();
    }

    protected void decodeExtValue()
	throws ASN1Exception {
	acDescs.removeAllElements();

	BERDecoder decoder = new DERDecoder(extVal);
	int loc = decoder.decodeSequenceOf();
	while (!decoder.endOf(loc)) {
	    AccessDescription ad = new AccessDescription();
	    ad.decode(decoder);
	    acDescs.addElement(ad);
	}
    }

    protected boolean shouldOmitted() {
    	return (acDescs.size() == 0);
    }

	/**
	 * reads properties and add then a this object.
	 *
	 */
	public boolean loadExtension( boolean isCritical, String configRoot, X509Certificate ca, String confTag, Properties prop ){
		acDescs.removeAllElements();
		
		int i = 1;
		setCritical( isCritical );
		String s;
		while( (s=prop.getProperty(confTag+i)) != null ){
			String method = s.substring( 0, s.indexOf(',') ).trim();
			String loc = s.substring( s.indexOf(',')+1 ).trim();

			GeneralName gn = new GeneralName();
			gn.setFromString( loc );
			add( new AccessDescription( method, gn ) );

			i++;
		}

		if( i > 1 )	return true;
		else		return false;
	}


    /** Returns the readable expression of this extension value. */
    public void toString(StringBuffer sb, int indentLevel) {
	indent(sb, indentLevel);
	sb.append("X509v3 Subject Information Access:");
	if (critical) {
	    sb.append(" critical");
	}
	sb.append('\n');
	if (!shouldOmitted()) {
	    AccessDescription ad;
	    for (int i = 0; i < acDescs.size(); i++) {
		ad = (AccessDescription)acDescs.elementAt(i);
		indent(sb, indentLevel+1);
		sb.append(ad).append('\n');
	    }
	} else {
	    indent(sb, indentLevel+1);
	    sb.append("<empty>\n");
	}
    }
    
}
