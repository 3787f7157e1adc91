/*
 * Keeps the extension's DistPoint entries in the order they were decoded. The constructor copies
 * the encoding and decodes it. encodeExtValue writes each entry back in list order as a SEQUENCE
 * OF. toString prints a heading and then lets each DistPoint print itself one level deeper.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Vector;

/**
 * CRL Distribution Points extension (2.5.29.31).
 * <pre>
 * CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
 * </pre>
 * @see DistPoint
 */
public class CRLDistPoints extends Extension
{
	public static final String OID = "2.5.29.31";

	/**
	 * Holds only DistPoint objects, because elementAt casts each element to DistPoint.
	 */
	private Vector points = new Vector();

	public CRLDistPoints(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	public int size()
	{
		return points.size();
	}

	public DistPoint elementAt(int idx)
	{
		return (DistPoint) points.elementAt(idx);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < points.size(); i++)
			elementAt(i).encode(enc);
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// Clearing first makes a repeated decode replace the list instead of appending to it.
		points.removeAllElements();
		BERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequenceOf();
		// endOf(seq) is the loop test, so each pass decodes one DistPoint until the SEQUENCE OF is
		// used up. Empty content leaves size() at 0.
		while (!dec.endOf(seq)) {
			DistPoint dp = new DistPoint();
			dp.decode(dec);
			points.addElement(dp);
		}
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 CRL Distribution Points:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		for (int i = 0; i < points.size(); i++)
			elementAt(i).toString(buf, indent + 1);
	}
}
