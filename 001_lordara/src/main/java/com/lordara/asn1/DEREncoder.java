/*
 * Encodes ASN.1 values under the DER rule by sending each output octet into an EncBufTree rather
 * than to a stream. Each constructed type writes its tag and then opens a tree node, returning an
 * int handle that the caller later passes to endOf to close that node. The buffered result is read
 * back through toByteArray or writeTo. finish and reset simply delegate to the same tree.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The DEREncoder class.
 */
public class DEREncoder extends BaseBEREncoder
{
	private static final String RULE_NAME = "DER";
	protected EncBufTree encTree = new EncBufTree();

/***************************************************************************************
 * Public methods
 ***************************************************************************************/

	/**
	 * Gets the name of this encoding rule.
	 * @return DER.
	 */
	public String toString()
	{
		return RULE_NAME;
	}

	protected int encodeGenericConstructed(int tag) throws ASN1Exception
	{
		int realTag = encodeTag(true, tag, false);
		// The returned handle identifies this node; the matching endOf call needs it.
		return encTree.addConstructedNode(realTag, false);
	}

	public int encodeExplicit(int tag) throws ASN1Exception
	{
		return encodeGenericConstructed(tag);
	}

	// Constructed Encoding
	public int encodeExplicit(int tag, boolean defaultval) throws ASN1Exception
	{
		return encodeGenericConstructed(tag);
	}

	public int encodeSequence() throws ASN1Exception
	{
		// 16 is the ASN.1 universal tag number for SEQUENCE and SEQUENCE OF, and 17 for SET and
		// SET OF.
		return encodeGenericConstructed(16);
	}

	public int encodeSequence(boolean defaultval) throws ASN1Exception
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSet() throws ASN1Exception
	{
		return encodeGenericConstructed(17);
	}

	public int encodeSet(boolean defaultval) throws ASN1Exception
	{
		return encodeGenericConstructed(17);
	}

	public int encodeSequenceOf() throws ASN1Exception
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSequenceOf(boolean defaultval) throws ASN1Exception
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSetOf() throws ASN1Exception
	{
		return encodeGenericConstructed(17);
	}

	public int encodeSetOf(boolean defaultval) throws ASN1Exception
	{
		return encodeGenericConstructed(17);
	}

	public int encodeConstructedString(int tag) throws ASN1Exception
	{
		// DER forbids the constructed form of string types, so this always reports an error.
		throwASN1Exception("You can't use constructed string in DER encoding");
		return 0;
	}

	public void endOf(int handler) throws ASN1Exception
	{
		encTree.endOf(handler);
	}

	public void finish() throws ASN1Exception
	{
		encTree.finish();
	}

	public void reset()
	{
		encTree.reset();
	}

	public byte[] toByteArray() throws ASN1Exception
	{
		byte[] data = encTree.toByteArray();
		// The tree's array can be longer than its content; available gives the count of valid
		// bytes. For example, a 64-byte array holding 10 bytes yields a 10-byte result.
		int length = encTree.available();
		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);

		return result;
	}

	// Returns the written length
	public int writeTo(OutputStream out) throws ASN1Exception, IOException
	{
		byte[] data = encTree.toByteArray();
		int length = encTree.available();
		// Writes the same valid prefix directly from the tree's array, without the copy
		// toByteArray makes.
		out.write(data, 0, length);

		return length;
	}

	protected void putOctet(int data) throws ASN1Exception
	{
		encTree.putOctet(data);
	}

	protected void putOctets(byte[] data, int start, int length) throws ASN1Exception
	{
		encTree.putOctets(data, start, length);
	}
}
