package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralNameInterface;

import java.util.Vector;

/**
 * The permitted or excluded subtrees of the Name Constraints extension.
 * <pre>
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 */
public class GeneralSubTrees implements ASN1Type {

	private Vector trees = new Vector();

	public GeneralSubTrees() {
	}

	/**
	 * The subtrees that permit every name: none, so that
	 * <code>intersect</code> gives the other operand.
	 */
	public static GeneralSubTrees getWidestSubTrees() {
		return new GeneralSubTrees();
	}

	public int size() {
		return trees.size();
	}

	public void clear() {
		trees.removeAllElements();
	}

	public void add(GeneralSubTree st) {
		if (!trees.contains(st))
			trees.addElement(st);
	}

	public GeneralSubTree elementAt(int idx) {
		return (GeneralSubTree) trees.elementAt(idx);
	}

	/** @return the name at the root of the idx-th subtree. */
	public GeneralNameInterface getGeneralNameInterface(int idx) {
		return elementAt(idx).getBase().getGeneralNameInterface();
	}

	/** Adds the subtrees of <code>other</code> to this list. */
	public void union(GeneralSubTrees other) {
		for (int i = 0; i < other.size(); i++)
			add(other.elementAt(i));
	}

	private boolean hasType(int type) {
		for (int i = 0; i < size(); i++)
			if (getGeneralNameInterface(i).getType() == type)
				return true;
		return false;
	}

	/**
	 * Intersects two lists of permitted subtrees: for names of one type the narrower
	 * subtree stays, disjoint ones go; a type that only one list constrains stays as it is.
	 */
	public GeneralSubTrees intersect(GeneralSubTrees other) {
		GeneralSubTrees r = new GeneralSubTrees();
		for (int i = 0; i < size(); i++) {
			GeneralNameInterface a = getGeneralNameInterface(i);
			if (!other.hasType(a.getType())) {
				r.add(elementAt(i));
				continue;
			}
			for (int j = 0; j < other.size(); j++) {
				switch (a.constrains(other.getGeneralNameInterface(j))) {
				case 0:
				case 2:
					r.add(elementAt(i));
					break;
				case 1:
					r.add(other.elementAt(j));
					break;
				}
			}
		}
		for (int j = 0; j < other.size(); j++)
			if (!hasType(other.getGeneralNameInterface(j).getType()))
				r.add(other.elementAt(j));
		return r;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < size(); i++)
			elementAt(i).encode(enc);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			GeneralSubTree st = new GeneralSubTree();
			st.decode(dec);
			trees.addElement(st);
		}
	}

	public void toString(StringBuffer buf, int indent) {
		for (int i = 0; i < size(); i++) {
			for (int k = 0; k < indent; k++)
				buf.append("    ");
			buf.append(elementAt(i)).append('\n');
		}
	}
}
