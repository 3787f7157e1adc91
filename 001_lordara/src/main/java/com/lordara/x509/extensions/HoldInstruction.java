/*
 * The Hold Instruction Code value is one bare OBJECT IDENTIFIER, not a SEQUENCE. The constructor
 * copies the encoding and decodes it into instruction. encodeExtValue writes the OID straight
 * back, and toString prints it under the heading.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * Hold Instruction Code CRL entry extension (2.5.29.23).
 * <pre>
 * holdInstructionCode ::= OBJECT IDENTIFIER
 * </pre>
 * @see CRLReason
 */
public class HoldInstruction extends Extension
{
	public static final String OID = "2.5.29.23";

	private ASN1OID instruction = null;

	public HoldInstruction(byte[] encoding) throws ASN1Exception
	{
		setExtensionID(OID);
		setCritical(false);
		// The copy keeps later changes to the caller's array from reaching extVal.
		extVal = (byte[])encoding.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeObjectIdentifier(instruction);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		instruction = new DERDecoder(extVal).decodeObjectIdentifier();
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Hold Instruction Code:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, indent + 1);
		// Prints the OID's get() form, with no name looked up.
		buf.append(instruction.get()).append('\n');
	}
}
