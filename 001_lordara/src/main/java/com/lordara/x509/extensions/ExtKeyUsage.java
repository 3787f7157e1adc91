/*
 * Holds the key purpose OIDs of the Extended Key Usage extension in their encoded order. The
 * constructor copies the encoding and decodes it into the list. encodeExtValue writes the list
 * back as a SEQUENCE OF OBJECT IDENTIFIER. contains and toString both use the OID's get() form.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Vector;

/**
 * Extended Key Usage extension (2.5.29.37).
 * <pre>
 * ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 * KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class ExtKeyUsage extends Extension
{
	public static final String OID = "2.5.29.37";

	private Vector purposes = new Vector();

	public ExtKeyUsage(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	/** @return whether the key may be used for the purpose of this OID. */
	public boolean contains(String purposeOID)
	{
		// Matching uses String.equals on get(), so the argument must be in that same form. A null
		// argument never matches and gives false, and the loop returns at the first match.
		for (int i = 0; i < purposes.size(); i++)
			if (((ASN1OID) purposes.elementAt(i)).get().equals(purposeOID))
				return true;
		return false;
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < purposes.size(); i++)
			enc.encodeObjectIdentifier((ASN1OID) purposes.elementAt(i));
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// Clearing first makes a repeated decode replace the purposes instead of appending to
		// them.
		purposes.removeAllElements();
		BERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq))
			purposes.addElement(dec.decodeObjectIdentifier());
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Extended Key Usage:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		for (int i = 0; i < purposes.size(); i++) {
			indent(buf, indent + 1);
			// Purposes are printed in their get() form, one per line, with no name looked up.
			buf.append(((ASN1OID) purposes.elementAt(i)).get()).append('\n');
		}
	}
}
