/*
 * Signals ASN.1 processing failures, carrying an optional message and an optional underlying
 * exception.
 */
package com.lordara.asn1;

/**
 * Exception for ASN.1 processing errors, optionally wrapping a cause.
 *
 */

public class ASN1Exception extends IllegalEncodingException {
    private java.lang.Throwable cause;

    public ASN1Exception(String msg) {
	super(msg);
	this.cause = null;
    }

    public ASN1Exception(Exception e) {
	this.cause = e;
    }

    public ASN1Exception(Exception e, String msg) {
	super(msg);
	this.cause = e;
    }

    /**
     * Overrides Throwable.getCause to return the stored field, which stays null after the
     * message-only constructor.
     */
    public Throwable getCause() {
	return cause;
    }
}
