package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;
import com.lordara.util.StringUtil;

/**
 * DP name class holds distribution point names.
 *
 * Hint: how CHOICE type implement.
 */
class DPN implements ASN1Type
{
	protected GeneralNames	fullName = new GeneralNames();
	protected RDN rname = new RDN();
	/** selected. One of (full name = 0, name relative to CRL issuer = 1) */
	protected int selected = -1;
	private int[] taglist = new int[] {
		0xA0,		// [0] constructed, context-specific
		0xA1		// [1] constructed, context-specific
	};

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.encodeChoice(0, taglist);
		if (!rname.isNull())
		{
			enc.nextIsImplicit(taglist[1]); // name relative to crl issuer
			rname.encode(enc);
		}
		else
		{
			enc.nextIsImplicit(taglist[0]); // full name
			fullName.encode(enc);
		}
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		fullName.clear();
		rname.clear();
		int choice = dec.decodeChoice(taglist);
		if (choice == taglist[0])		// full name
		{
			dec.nextIsImplicit(taglist[0]);
			fullName.decode(dec);
			selected = 0;
		}
		else if (choice == taglist[1])				// name relative to crl issuer
		{
			dec.nextIsImplicit(taglist[1]);
			rname.decode(dec);
			selected = 1;
		}
		else
		{
			throw new ASN1Exception("Unexpected tag: "
										+ ASN1Tag.tagToString(choice));
		}
	}

	public void toString(StringBuffer buf, int indent)
	{
		if (rname.isNull())
		{
			if (fullName.size() == 0)
			{
				StringUtil.indent(buf, indent);
				buf.append("Full Name : <empty>\n");
			}
			else
			{
				StringUtil.indent(buf, indent);
				buf.append("Full Name :\n");
				fullName.toString(buf, indent + 1, true);
			}
		}
		else
		{
			StringUtil.indent(buf, indent);
			buf.append("Name Relative to CRL Issuer : ");
			buf.append(rname.toString());
			buf.append('\n');
		}
	}
}
