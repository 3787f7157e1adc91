/*
 * Represents an ediPartyName general name as an optional assigner and a party name, each held as a
 * string. They are wrapped in explicit [0] and [1] tags inside a sequence, and the strings go
 * through ASN1Any.encodeAsString and decodeAsString. Only exact equality is supported when
 * compared with another EDIPartyName.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/**
 * ediPartyName: SEQUENCE { nameAssigner [0] DirectoryString OPTIONAL,
 *                          partyName [1] DirectoryString }
 */
public class EDIPartyName implements GeneralNameInterface
{
	/**
	 * Null when nameAssigner is absent; equals, toString and encode all treat null as that case.
	 */
	String assigner;
	String party;

	EDIPartyName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public int getType() {
		return 5;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof EDIPartyName))
			return false;
		EDIPartyName other = (EDIPartyName)o;
		return party.equals(other.party)
			&& (assigner == null ? other.assigner == null : assigner.equals(other.assigner));
	}

	public int hashCode() {
		return party.hashCode();
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		if (inputName == null || inputName.getType() != 5)
			return -1;
		if (equals(inputName))
			return 0;
		throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for EDIPartyName");
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("subtreeDepth() not defined for EDIPartyName");
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn = (assigner == null ? "" : assigner + "/") + party;
		return prettyDump ? "EDIPartyName: " + rtn : rtn;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		int seq = e.encodeSequence();
		// The [0] wrapper is written only for a non-null assigner, so a null assigner encodes as a
		// sequence holding only [1].
		if (assigner != null)
		{
			int a = e.encodeExplicit(0xa0);
			ASN1Any.encodeAsString(e, assigner);
			e.endOf(a);
		}
		int p = e.encodeExplicit(0xa1);
		ASN1Any.encodeAsString(e, party);
		e.endOf(p);
		e.endOf(seq);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		int seq = d.decodeSequence();
		// Cleared first so that a reused object does not keep the assigner from an earlier decode
		// when this input has none.
		assigner = null;
		if (!d.nextIsOptional(0xa0))
		{
			int a = d.decodeExplicit(0xa0);
			assigner = ASN1Any.decodeAsString(d);
			d.endOf(a);
		}
		int p = d.decodeExplicit(0xa1);
		party = ASN1Any.decodeAsString(d);
		d.endOf(p);
		d.endOf(seq);
	}
}
