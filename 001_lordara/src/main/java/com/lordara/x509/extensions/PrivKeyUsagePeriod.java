package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * This is implementation of an Extension of X.509 V3.
 * This extension should noy marked as critical.
 *
 */


public class PrivKeyUsagePeriod extends Extension {

    /**
     * Extension OID for Private Key Usage Period.
     */
    public final static String OID = "2.5.29.16";

    private Date notBefore = null;
    private Date notAfter = null;

    /**
     * Creates an instance of this extension.
     */
    public PrivKeyUsagePeriod() {
    	setExtensionID(OID);
	    setCritical(false);
    }

    /****************************************************************************************************
   	 * Creates an instance of this extension.
	 *
	 * @param notBefore the start date of the private key's usage
	 * @param notAfter the end date of the private key's usage
	 *****************************************************************************************************/
    public PrivKeyUsagePeriod(Date notBefore, Date notAfter) {
    	this();

    	this.notBefore = (notBefore != null) ? new Date(notBefore.getTime()) : null;
    	this.notAfter = (notAfter != null) ? new Date(notAfter.getTime()) : null;
    }

    /**
     * Creates an instance with the extension value.
     * @param extVal the value of the extension
     */
    public PrivKeyUsagePeriod(byte[] extVal)
	throws ASN1Exception {
    	this();

    	this.extVal = (byte[]) extVal.clone();
    	decodeExtValue0();
    }

    /** Returns the start date of the private key's usage. */
    public Date getNotBefore() {
    	return (notBefore != null) ? new Date(notBefore.getTime()) : null;
    }

    /** Returns the end date of the private key's usage. */
    public Date getNotAfter() {
    	return (notAfter != null) ? new Date(notAfter.getTime()) : null;
    }

   	/** Sets the start date of the private key's usage. */
    public void setNotBefore(Date notBefore) {
    	this.modified = true;
    	this.notBefore = (notBefore != null) ? new Date(notBefore.getTime()) : null;
    }

    /** Sets the end date of the private key's usage. */
    public void setNotAfter(Date notAfter) {
    	this.modified = true;
    	this.notAfter = (notAfter != null) ? new Date(notAfter.getTime()) : null;
    }

    protected void encodeExtValue()
	throws ASN1Exception {
    	DEREncoder encoder = new DEREncoder();
    	int loc1 = encoder.encodeSequence();

    	if (notBefore != null) {
	    encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
	    encoder.encodeGeneralizedTime(notBefore);
	}
    	if (notAfter != null) {
	    encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
	    encoder.encodeGeneralizedTime(notAfter);
	}

	encoder.endOf(loc1);
	extVal = encoder.toByteArray();
    }

    protected void decodeExtValue()
	throws ASN1Exception {
	BERDecoder decoder = new DERDecoder(extVal);
	int loc1 = decoder.decodeSequence();

	// check if [0] notBefore exists.
	if (decoder.nextIsOptional(ASN1Tag.makeContextTag(0))==true) {
	    // omitted
	    notBefore = null;
	} else {
	    decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
	    notBefore = decoder.decodeGeneralizedTime();
	}

	// check if [1] notAfter exists.
	if (decoder.nextIsOptional(ASN1Tag.makeContextTag(1))==true) {
	    // omitted
	    notAfter = null;
	} else {
	    decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
	    notAfter = decoder.decodeGeneralizedTime();
	}

	decoder.endOf(loc1);
    }

    protected boolean shouldOmitted() {
    	return (notBefore == null && notAfter == null);
    }

    /** Returns the readable expression of this extension value. */
    public void toString(StringBuffer sb, int indentLevel) {
	indent(sb, indentLevel);
	sb.append("X509v3 Private Key Usage Period:");
	if (critical) {
	    sb.append(" critical");
	}
	sb.append('\n');
	if (shouldOmitted()) {
	    indent(sb, indentLevel+1);
	    sb.append("<empty>\n");
	} else {
	    if (notBefore != null) {
		indent(sb, indentLevel+1);
		sb.append("Not Before : ").append(notBefore).append('\n');
	    }
	    if (notAfter != null) {
		indent(sb, indentLevel+1);
		sb.append("Not After : ").append(notAfter).append('\n');
	    }
	}
    }

}
