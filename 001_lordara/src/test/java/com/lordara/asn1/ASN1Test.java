/*
 * Tests the ASN.1 encoders and decoders against Bouncy Castle and against each other. One encode
 * routine writes a single nested SEQUENCE through any ASN1Encoder. independent builds the same
 * value with Bouncy Castle, and decodeAndCheck reads it back field by field through any
 * ASN1Decoder. This lets the DER and BER tests share one script for byte comparison and round
 * trip. Other tests cover the digesting coders, skipping a value, truncated or mistagged input,
 * and OID name lookup.
 */
package com.lordara.asn1;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.Test;

public class ASN1Test
{
	private static final Date TIME = new Date(1700000000000L);	// 2023-11-14 22:13:20 GMT
	/**
	 * 300 zero bytes, more than 127, so the octet string needs the long length form: 0x82 followed
	 * by two length bytes.
	 */
	private static final byte[] LONG = new byte[300];

	// the same value as encode() writes, by Bouncy Castle
	private static byte[] independent() throws Exception
	{
		ASN1EncodableVector set = new ASN1EncodableVector();
		// Given as -129 then 7, but DERSet sorts its members by encoding. 02 01 07 comes before 02
		// 02 FF 7F, which is the order encode() writes and decodeAndCheck expects.
		set.add(new ASN1Integer(-129));
		set.add(new ASN1Integer(7));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(new BigInteger("123456789012345678901234567890")));
		v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
		v.add(new DERPrintableString("Lordara"));
		v.add(new DERUTF8String("\uD55C\uAE00"));
		// 0xA0 is 1010 0000; with 5 unused bits only the three bits 1, 0, 1 count, as
		// decodeAndCheck asserts.
		v.add(new DERBitString(new byte[] { (byte)0xA0 }, 5));
		v.add(new DEROctetString(LONG));
		v.add(new DERSet(set));
		// Explicit tag 0 wraps the whole INTEGER, giving A0 03 02 01 03, the same bytes as
		// encodeExplicit(0xa0).
		v.add(new DERTaggedObject(true, 0, new ASN1Integer(3)));
		// Implicit tag 1 replaces the OCTET STRING tag 0x04 with 0x81.
		v.add(new DERTaggedObject(false, 1, new DEROctetString(new byte[] { 1, 2 })));
		v.add(new DERUTCTime(TIME));
		v.add(new DERGeneralizedTime(TIME));
		return new DERSequence(v).getEncoded();
	}

	private static void encode(ASN1Encoder e) throws ASN1Exception
	{
		int seq = e.encodeSequence();
		e.encodeInteger(new BigInteger("123456789012345678901234567890"));
		// The name is resolved through the OID dictionary; independent gives the same OID in
		// dotted form.
		e.encodeObjectIdentifier("SHA1withRSA");
		e.encodePrintableString("Lordara");
		e.encodeUTF8String("\uD55C\uAE00");
		e.encodeBitString(new ASN1BitString(5, new byte[] { (byte)0xA0 }));
		e.encodeOctetString(LONG);
		int set = e.encodeSetOf();
		e.encodeInteger(7);
		e.encodeInteger(-129);
		e.endOf(set);
		// 0xa0 is the whole identifier octet: context-specific, constructed, tag number 0.
		int exp = e.encodeExplicit(0xa0);
		e.encodeInteger(3);
		e.endOf(exp);
		// 0x81 is context-specific, primitive, tag 1, and it applies to the octet string that
		// follows.
		e.nextIsImplicit(0x81);
		e.encodeOctetString(new byte[] { 1, 2 });
		e.encodeUTCTime(TIME);
		e.encodeGeneralizedTime(TIME);
		e.endOf(seq);
	}

	private static void decodeAndCheck(ASN1Decoder d) throws ASN1Exception
	{
		int seq = d.decodeSequence();
		assertEquals(new BigInteger("123456789012345678901234567890"), d.decodeInteger());
		assertEquals("1.2.840.113549.1.1.5", d.decodeObjectIdentifier().get());
		assertEquals("Lordara", d.decodePrintableString());
		assertEquals("\uD55C\uAE00", d.decodeUTF8String());
		ASN1BitString bits = d.decodeBitString();
		assertEquals(5, bits.getUnusedBits());
		assertTrue(Arrays.equals(new boolean[] { true, false, true }, bits.getAsBooleanArray()));
		assertArrayEquals(LONG, d.decodeOctetString());
		int set = d.decodeSetOf();
		assertEquals(7, d.decodeIntegerAsInt());
		assertEquals(-129, d.decodeIntegerAsInt());
		// endOf returns true only once the content of the set has been consumed.
		assertTrue(d.endOf(set));
		int exp = d.decodeExplicit(0xa0);
		assertEquals(3, d.decodeIntegerAsInt());
		assertTrue(d.endOf(exp));
		// A false result means the tag 0x81 is present, so the value is not skipped as optional.
		assertFalse(d.nextIsOptional(0x81));
		d.nextIsImplicit(0x81);
		assertArrayEquals(new byte[] { 1, 2 }, d.decodeOctetString());
		assertEquals(TIME, d.decodeUTCTime());
		assertEquals(TIME, d.decodeGeneralizedTime());
		assertTrue(d.endOf(seq));
	}

	@Test
	public void derEncodeDecodeNestedValues() throws Exception
	{
		DEREncoder e = new DEREncoder();
		encode(e);
		byte[] der = e.toByteArray();
		// Byte equality with Bouncy Castle shows the output is valid DER, not just decodable by
		// this library.
		assertArrayEquals(independent(), der);
		decodeAndCheck(new DERDecoder(der));
	}

	@Test
	public void berIndefiniteLengthStreamsAndDecodes() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEREncoder e = new BEREncoder(out);
		// The outer sequence is opened with indefinite length, while the values written by
		// encode() keep definite lengths, matching a BERSequence around the DER bytes.
		int outer = e.encodeSequence(true);
		encode(e);
		e.endOf(outer);
		e.finish();

		byte[] inner = independent();
		assertArrayEquals(new BERSequence(DERSequence.getInstance(inner)).getEncoded(), out.toByteArray());

		BERDecoder d = new BERDecoder(out.toByteArray());
		// cue stands for the indefinite outer sequence; endOf stays false until its
		// end-of-contents octets are reached.
		int cue = d.decodeSequence();
		assertFalse(d.endOf(cue));
		decodeAndCheck(d);
		assertTrue(d.endOf(cue));

		try
		{
			// DER allows only definite lengths, so the 0x80 length octet must be rejected.
			new DERDecoder(out.toByteArray()).decodeSequence();
			fail("DER accepted an indefinite length");
		}
		catch (ASN1Exception expected) {}
	}

	@Test
	public void digestedCodersHashOnlyBetweenStartAndStop() throws Exception
	{
		// The expected hash covers only the full TLV of the octet string, not the INTEGER, the
		// NULL or the sequence header.
		byte[] octets = new DEROctetString(LONG).getEncoded();
		byte[] expected = MessageDigest.getInstance("SHA-1").digest(octets);

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		DigestedDEREncoder e = new DigestedDEREncoder();
		e.pushMessageDigest(new MessageDigest[] { md });
		int seq = e.encodeSequence();
		e.encodeInteger(1);
		e.digestStart();
		e.encodeOctetString(LONG);
		e.digestStop();
		e.encodeNull();
		e.endOf(seq);
		assertArrayEquals(expected, md.digest());

		md = MessageDigest.getInstance("SHA-1");
		DigestedBERDecoder d = new DigestedBERDecoder(e.toByteArray());
		d.pushMessageDigest(new MessageDigest[] { md });
		seq = d.decodeSequence();
		d.decodeInteger();
		// The match below needs the peeked tag octet to still enter the digest after digestStart.
		assertFalse(d.nextIsOptional(4));	// peeks the tag before the digest starts
		d.digestStart();
		d.decodeOctetString();
		d.digestStop();
		d.decodeNull();
		assertTrue(d.endOf(seq));
		assertArrayEquals(expected, md.digest());
	}

	@Test
	public void skippedValueCountsTowardsTheEndOfItsSequence() throws Exception
	{
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequence();
		e.encodeInteger(1);
		e.encodeOctetString(LONG);
		e.endOf(seq);

		DERDecoder d = new DERDecoder(e.toByteArray());
		seq = d.decodeSequence();
		assertEquals(1, d.decodeIntegerAsInt());
		// skipNextTag steps over the whole octet string, header and 300 bytes, so the sequence is
		// reported as finished.
		d.skipNextTag();
		assertTrue(d.endOf(seq));
	}

	@Test
	public void truncatedOrWrongTagInputFails() throws Exception
	{
		byte[] der = independent();
		// The three bad inputs are: cut after 12 bytes, missing the final byte, and an empty SET
		// (0x31) where a SEQUENCE tag is expected.
		byte[][] bad = { Arrays.copyOf(der, 12), Arrays.copyOf(der, der.length - 1), { 0x31, 0x00 } };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				decodeAndCheck(new DERDecoder(bad[i]));
				fail("decoded bad input " + i);
			}
			catch (ASN1Exception expected) {}
		}
	}

	@Test
	public void oidAndNameThroughDictionary() throws Exception
	{
		// Both spellings of the name resolve to the same OID.
		assertEquals("1.3.14.3.2.26", new ASN1OID("SHA1").get());
		assertEquals("1.3.14.3.2.26", new ASN1OID("sha-1").get());
		assertEquals("SHA1withRSA", new ASN1OID("1.2.840.113549.1.1.5").getName());
		assertEquals("CN", new ASN1OID("2.5.4.3").toString());
		// getName falls back to the dotted form when the dictionary has no name for the OID.
		assertEquals("1.2.3.4.5", new ASN1OID("1.2.3.4.5").getName());
		assertNull(OIDDictionary.getOIDbyName("NoSuchAlgorithm"));

		try
		{
			// The encoder throws for a name the dictionary does not know, while the lookup itself
			// returns null.
			new DEREncoder().encodeObjectIdentifier("NoSuchAlgorithm");
			fail("encoded an unknown name");
		}
		catch (ASN1Exception expected) {}
	}
}
