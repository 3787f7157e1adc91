package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.util.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

/**
 * This is implementation of an Extension of X.509 V3.
 * <p>
 */


public class SubjectKeyIdentifier extends Extension {

    /**
     * Extension OID for Subject Key Identifier.
     */
    public final static String OID = "2.5.29.14";

    /**
     * Shared by all instances. Each use locks on it because MessageDigest keeps state between
     * update and digest.
     */
    private static MessageDigest md;
    static {
    	try {
    	    md = MessageDigest.getInstance( "SHA1" );
    	} catch ( Exception e ) {
    	}
    }

    private byte[] id = null;

    /** Creates an instance of SubjectKeyIdentifier */
    public SubjectKeyIdentifier() {
    	setExtensionID(OID);
       	setCritical(false);
    }

    /**
     * Creates an instance with the extension value.
     * @param extVal the value of the extension
     */
    public SubjectKeyIdentifier(byte[] extVal)
	throws ASN1Exception {
    	this();
    	this.extVal = (byte[]) extVal.clone();
    	decodeExtValue0();
    }

    /** Creates an instance using the specified public key's info */
    public SubjectKeyIdentifier(PublicKey pk)
	throws InvalidKeyException {
    	this();
    	setKID(pk);
    }

    /** Assigns the subject key id using the publick key information */
    public synchronized void setKID(PublicKey pk)
	throws InvalidKeyException {
	byte[] b1 = pk.getEncoded();
    	if (b1 == null) {
    	    throw new InvalidKeyException();
    	}
	byte[] b2;
	try {
	    // The hash covers the key bytes taken out of the SubjectPublicKeyInfo, not the whole
	    // encoding b1.
	    b2 = (new PublicKeyInfo(b1)).getPublicKeyAsByteArray();
	} catch (ASN1Exception a1) {
	    throw new InvalidKeyException(a1.toString());
	}
	synchronized (md) {
	    md.update(b2);
	    // A SHA-1 digest gives a 20-byte id.
	    id = md.digest();
	    md.reset();
	}
	this.modified = true;

    }

	/**
	 * set key ID from byetarray.
	 *
	 */
	public void setKID( byte[] newID ){
		this.modified = true;
		id = (byte[])newID.clone();
	}

    /** Returns a copy of the key ID, or null if none is set. */
    public byte[] getKID() {
		if( id==null )
			return null;
		return (byte[])id.clone();
    }

    protected void encodeExtValue()
	throws ASN1Exception {
	// Short-form DER length only covers ids up to 127 bytes. A 20-byte id encodes as 04 14
	// followed by 20 bytes, 22 bytes in all.
	byte[] ba = new byte[2 + id.length];

	ba[0] = (byte) 0x04; // OCTET STRING tag
	ba[1] = (byte) id.length;
	System.arraycopy(id, 0, ba, 2, id.length);

	extVal = ba;
    }

    protected void decodeExtValue()
	throws ASN1Exception {

	if (extVal == null || extVal.length < 2 || extVal[0] != (byte) 0x04) {
	    throw new ASN1Exception("Invalid Key ID");
	}

	// The byte is signed, so length bytes of 0x80 and above read as negative and are rejected.
	// Bytes after the id are ignored.
	int len = extVal[1];
	if (len < 0 || len > extVal.length - 2) {
	    throw new ASN1Exception("Invalid Key ID");
	}

	byte[] newId = new byte[len];
	System.arraycopy(extVal, 2, newId, 0, len);
	id = newId;
    }

    /**
     * Without an id, the extension is left out.
     */
    protected boolean shouldOmitted() {
    	return (id == null);
    }

    /** Returns the readable expression of this extension value. */
    public void toString(StringBuffer sb, int indentLevel) {
    	indent(sb, indentLevel);
    	sb.append("X509v3 Subject Key Identifier:");
    	if (critical) {
    	    sb.append(" critical");
    	}
    	sb.append('\n');

    	indent(sb, indentLevel+1);
    	sb.append("Key ID: ");
	
	Hex.dumpHex(sb, id, 0, id.length, ':');
	
    	sb.append('\n');
    }

}
