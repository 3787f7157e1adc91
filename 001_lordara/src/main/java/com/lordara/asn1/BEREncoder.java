package com.lordara.asn1;

import java.io.OutputStream;

public class BEREncoder extends BaseBEREncoder {

	/**
	 * The name of this encoding rule.
	 */
	private static final String RULE_NAME =	"BER";


	protected EncBufTree encTree;


	public BEREncoder(OutputStream outs) {

		this.encTree = new EncBufTree(outs);
	}


	/**
	 * Returns the name of this encoding rule.
	 *
	 * @return The name of this rule.
	 */

	public String toString () { return RULE_NAME; }


	/**
	 * This method sets current output stream for encoding to <code>outs</code>.
	 *
	 * @param outs a <code>OutputStream</code> to write BER Encoded ASN.1 binary data.
	 *
	 * @return The previous stream.
	 */
	public OutputStream setOutputStream(OutputStream outs) {

		return encTree.setOutputStream(outs);
	}

	/**
	 * Returns current output stream for encoding.
	 *
	 * @return The current stream.
	 */
	public OutputStream getOutputStream () {

		return encTree.getOutputStream();
	}


	/**
	 * This method encodes a constructed structure with specified tag.
	 *
	 * @param tag tag wanted to be encoded.
	 * @param indefinite indicates whether this node will be treated as an indefinite length encoding.
	 * @return The cue value which will be used in endOf method to inform the constructd encoding ended.
	 */
	protected int encodeGenericConstructed(int tag, boolean indefinite) throws ASN1Exception {

		int encodedTag = encodeTag(true, tag, false);

		return encTree.addConstructedNode(encodedTag, indefinite);
	}



	/**
	 * This method encodes an EXPLICIT tagged structure.
	 *
	 * @param tag tag wanted to be encoded.
	 *
	 * @return The cue value which will be used in endOf method to inform the EXPLICIT encoding ended.
	 */
	public int encodeExplicit(int tag) throws ASN1Exception {

		return encodeGenericConstructed(tag, false);
	}



	/**
	 * This method encodes an EXPLICIT tagged structure.
	 *
	 * @param tag tag wanted to be encoded.
	 * @param indefinite indicates whether this node will be treated as an indefinite length encoding.
	 * @return The cue value which will be used in endOf method to inform the EXPLICIT encoding ended.
	 */
	public int encodeExplicit(int tag, boolean indefinite) throws ASN1Exception {

		return encodeGenericConstructed(tag, indefinite);
	}


	/**
	 * This method encodes SEQUENCE tag.
	 *
	 * @return the cue value which will be used in endOf method to inform the SEQUENCE
	 * encoding ended.
	 */
	public int encodeSequence() throws ASN1Exception {

		return encodeGenericConstructed(16, false);
	}


	/**
	 * This method encodes sequence tag.
	 *
	 * @param indefinite indicates whether this sequence will be treated as an indefinite length encoding.
	 * @return The cue value which will be used in endOf method to inform the sequence encoding ended.
	 */
	public int encodeSequence(boolean indefinite) throws ASN1Exception {

		return encodeGenericConstructed(16, indefinite);
	}


	/**
	 * This method encodes a SET tag.
	 *
	 * @return The cue value which will be used in endOf method to inform the SET encoding	ended.
	 */
	public int encodeSet() throws ASN1Exception {

		return encodeGenericConstructed(17, false);
	}


	/**
	 * This method encodes a set tag.
	 *
	 * @param indefinite indicates whether this set will be treated as an indefinite length.
	 * @return The cue value which will be used in endOf method to inform the set encoding ended.
	 */
	public int encodeSet(boolean indefinite) throws ASN1Exception {

		return encodeGenericConstructed(17, indefinite);
	}


	/**
	 * This method encodes a sequence of tag.
	 *
	 * @return The cue value which will be used in endOf method. to inform the
	 * sequence of encoding ended.
	 */
	public int encodeSequenceOf() throws ASN1Exception {

		return encodeGenericConstructed(16, false);
	}

	/**
	 * This method encodes a sequence of tag.
	 *
	 * @param indefinite whether current sequence of will be treated as an indefinite length.
	 * @return The cue value which will be used in endOf method. to inform the
	 * sequence of encoding ended.
	 */
	public int encodeSequenceOf(boolean indefinite) throws ASN1Exception {

		return encodeGenericConstructed(16, indefinite);
	}


	/**
	 * This method encodes a set of tag.
	 *
	 * @return The cue value which will be used in endOf method to inform the set of encoding ended.
	 */
	public int encodeSetOf() throws ASN1Exception {

		return encodeGenericConstructed(17, false);
	}

	/**
	 * This method encodes a set of tag.
	 *
	 * @param indefinite whether current set of will be treated as an indefinite length.
	 * @return The cue value which will be used in endOf method to inform the set of encoding ended.
	 */
	public int encodeSetOf(boolean indefinite) throws ASN1Exception {

		return encodeGenericConstructed(17, indefinite);
	}


	/**
	 * This method encodes a constructed string.
	 *
	 * @param tag tag of the string.
	 *
	 * @return Integer cue for backward goto.
	 * @exception <code>ASN1Exception</code> if any exception occurs.
	 */
	public int encodeConstructedString(int tag) throws ASN1Exception {

		return encodeGenericConstructed(tag, true);
	}




	/**
	 * This method informs the end of a constructed encoding to this encoder.
	 *
	 * @param pc The cue value which is brought from one of the constructed encoding methods.
	 */
	public void endOf(int pc) throws ASN1Exception {

		encTree.endOf(pc);
	}


	/**
	 * Finishes encoding.
	 */
	public void finish() throws ASN1Exception {

		encTree.finish();
	}



	protected void putOctet(int octet) throws ASN1Exception {

		encTree.putOctet(octet);
	}


	protected void putOctets(byte []octet, int offset, int length) throws ASN1Exception {

		encTree.putOctets(octet, offset, length);
	}
}
