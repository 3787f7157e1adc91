/*
 * Holds one Name Constraints subtree: a base name plus minimum and maximum distances. A minimum of
 * 0 stands for the DEFAULT and is left out of the encoding, and a maximum of -1 stands for an
 * absent field. encode and decode keep these conventions in both directions. equals compares all
 * three fields, and hashCode uses only the base.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;

/**
 * One subtree of the Name Constraints extension.
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *    base          GeneralName,
 *    minimum  [0]  BaseDistance DEFAULT 0,
 *    maximum  [1]  BaseDistance OPTIONAL }
 * </pre>
 */
public class GeneralSubTree implements ASN1Type {

	private GeneralName base;
	private int min;
	/**
	 * -1 marks the maximum as absent, and only values of 0 or more are encoded.
	 */
	private int max;

	/**
	 * An empty base with the default distances, for decode to fill in.
	 */
	GeneralSubTree() {
		this(new GeneralName(), 0, -1);
	}

	/**
	 * @param base		root of the subtree
	 * @param min		minimum distance
	 * @param max		maximum distance, -1 if absent
	 */
	public GeneralSubTree(GeneralName base, int min, int max) {
		this.base = base;
		this.min = min;
		this.max = max;
	}

	public GeneralName getBase() {
		return base;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		base.encode(enc);
		// A minimum of 0 equals the DEFAULT, so it is omitted, as DER requires for default values.
		if (min > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(min);
		}
		if (max >= 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(max);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		base = new GeneralName();
		base.decode(dec);
		// Reset to the default first, so an absent [0] field leaves min at 0.
		min = 0;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			min = dec.decodeIntegerAsInt();
		}
		max = -1;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			max = dec.decodeIntegerAsInt();
		}
		dec.endOf(seq);
	}

	public boolean equals(Object o) {
		if (!(o instanceof GeneralSubTree))
			return false;
		GeneralSubTree t = (GeneralSubTree) o;
		return base.equals(t.base) && min == t.min && max == t.max;
	}

	public int hashCode() {
		// Equal subtrees have equal bases, so this stays consistent with equals. Subtrees that
		// differ only in min or max share a hash.
		return base.hashCode();
	}

	public String toString() {
		// Example: min 1 and max 3 give the base text followed by ", min 1, max 3". With min 0 and
		// max -1, only the base text is returned.
		return base.toString(true) + (min > 0 ? ", min " + min : "") + (max >= 0 ? ", max " + max : "");
	}
}
