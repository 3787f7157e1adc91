/*
 * Checks the name types against the JDK and Bouncy Castle. A distinguished name is parsed, printed
 * in several forms, compared with case and spacing ignored, and DER-encoded to the same bytes as
 * X500Principal. General names of each kind are built from "TYPE:value" strings, encoded as a
 * sequence and decoded back. The constrains results are tried per name kind, and a public key
 * round-trips through PublicKeyInfo. Each test builds its own objects, so no state is shared
 * between them.
 */
package com.lordara.asn1.useful;

import static org.junit.Assert.*;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

public class NamesTest
{
	/**
	 * The doubled space in the CN and the non-ASCII OU show whether printing keeps a value exactly
	 * as given while comparison normalizes it.
	 */
	private static final String DN = "CN=Hong  Gildong,OU=\uAC1C\uBC1C,O=Lordara,C=KR";

	@Test
	public void x500NameParsePrintCompareAndDer() throws Exception
	{
		Name name = new Name(DN);
		X500Principal jdk = new X500Principal(DN);
		// Byte equality with X500Principal means the RDN order and the string type chosen for each
		// attribute must agree with the JDK's.
		assertArrayEquals(jdk.getEncoded(), name.getEncoded());

		assertEquals(DN, name.toString());
		assertEquals(DN, name.getRFC2253Name());
		assertEquals(DN, name.getRFC1779Name());
		String ascii = "CN=Hong  Gildong,O=Lordara,C=KR";	// the JDK also normalizes Hangul
		assertEquals(new X500Principal(ascii).getName(X500Principal.CANONICAL), new Name(ascii).getRFC2253CanonicalName());

		Name decoded = new Name(jdk.getEncoded());
		assertEquals(DN, decoded.toString());
		assertEquals(name, decoded);
		// Equality folds case, collapses the doubled space and accepts "; " separators, and the
		// next assertion keeps hashCode consistent with that.
		assertEquals(name, new Name("cn=hong gildong; ou=\uAC1C\uBC1C; o=LORDARA; c=kr"));
		assertEquals(name.hashCode(), new Name("cn=hong gildong; ou=\uAC1C\uBC1C; o=LORDARA; c=kr").hashCode());
		assertFalse(name.equals(new Name(ascii)));
		// Lookup by the long attribute name returns every value of that attribute, here one, with
		// the doubled space intact.
		assertArrayEquals(new String[] { "Hong  Gildong" }, name.get("commonName"));

		// getParent drops the most specific RDN, the CN written first. getPrefix(2) keeps the two
		// least specific RDNs, O and C.
		Name parent = name.getParent();
		assertEquals("OU=\uAC1C\uBC1C,O=Lordara,C=KR", parent.toString());
		assertEquals("O=Lordara,C=KR", name.getPrefix(2).toString());
		// The codes used throughout: 0 for the same name, 1 when the argument lies within the
		// receiver, 2 when the receiver lies within the argument, 3 for the same type with neither
		// inside the other, and -1 for a different type.
		assertEquals(1, parent.constrains(name));
		assertEquals(2, name.constrains(parent));
		// The names share only C, so neither contains the other and the result is 3.
		assertEquals(3, name.constrains(new Name("O=Other,C=KR")));
	}

	@Test
	public void generalNamesFromStringsAndDer() throws Exception
	{
		// Each prefix selects the GeneralName choice, and the Bouncy Castle array holds the same
		// names in the same order under their context tags: 1 mail, 6 URI, 4 directory name, 7 IP,
		// 2 DNS, 8 registered ID.
		String[] in = { "MAIL:hong@lordara.com", "URI:http://www.lordara.com/crl", "DN:" + DN,
				"IP:10.1.2.3", "DNS:www.lordara.com", "RID:1.2.410.200004.1.21" };
		org.bouncycastle.asn1.x509.GeneralName[] bc = {
			new org.bouncycastle.asn1.x509.GeneralName(1, "hong@lordara.com"),
			new org.bouncycastle.asn1.x509.GeneralName(6, "http://www.lordara.com/crl"),
			new org.bouncycastle.asn1.x509.GeneralName(X500Name.getInstance(new X500Principal(DN).getEncoded())),
			new org.bouncycastle.asn1.x509.GeneralName(7, "10.1.2.3"),
			new org.bouncycastle.asn1.x509.GeneralName(2, "www.lordara.com"),
			new org.bouncycastle.asn1.x509.GeneralName(8, "1.2.410.200004.1.21") };

		GeneralNames names = new GeneralNames();
		for (int i = 0; i < in.length; i++)
			names.add(new GeneralName(in[i]));
		DEREncoder e = new DEREncoder();
		names.encode(e);
		byte[] der = e.toByteArray();
		// The encoding must match Bouncy Castle's byte for byte, so the order of added names is
		// kept.
		assertArrayEquals(new org.bouncycastle.asn1.x509.GeneralNames(bc).getEncoded(), der);

		GeneralNames decoded = new GeneralNames();
		decoded.decode(new DERDecoder(der));
		assertEquals(in.length, decoded.size());
		for (int i = 0; i < in.length; i++)
		{
			assertEquals(names.elementAt(i), decoded.elementAt(i));
			assertEquals(in[i].substring(in[i].indexOf(':') + 1), decoded.elementAt(i).toString());
			// The conditional chain maps indexes 0 to 5 onto the tags 1, 6, 4, 7, 2 and 8.
			assertEquals(i == 0 ? 1 : i == 1 ? 6 : i == 2 ? 4 : i == 3 ? 7 : i == 4 ? 2 : 8, decoded.elementAt(i).getType());
		}
		// contains goes through equals, which ignores case for DNS names.
		assertTrue(decoded.contains(new GeneralName("DNS:WWW.LORDARA.COM")));
	}

	@Test
	public void generalNameConstrainsRules()
	{
		GeneralNameInterface dns = new DNSName("lordara.com");
		assertEquals(0, dns.constrains(new DNSName("LORDARA.com")));
		assertEquals(1, dns.constrains(new DNSName("www.lordara.com")));
		assertEquals(2, new DNSName("www.lordara.com").constrains(dns));
		// "ara.com" is a string suffix of "lordara.com" but does not start at a label boundary, so
		// the result is 3 rather than 1 or 2.
		assertEquals(3, dns.constrains(new DNSName("ara.com")));
		assertEquals(-1, dns.constrains(new RFC822Name("a@lordara.com")));

		GeneralNameInterface net = new IPAddressName("10.1.0.0/16");
		assertEquals(1, net.constrains(new IPAddressName("10.1.2.3")));
		assertEquals(3, net.constrains(new IPAddressName("10.2.0.1")));
		// A subnet given with a dotted mask that lies inside the /16 network counts as contained.
		assertEquals(1, net.constrains(new IPAddressName("10.1.2.0/255.255.255.0")));
		assertEquals(2, new IPAddressName("10.1.2.3").constrains(net));
		// This form prints the mask dotted, so the /16 prefix length comes out as 255.255.0.0.
		assertEquals("10.1.0.0/255.255.0.0", net.toString(false, false));

		// A leading dot makes the constraint match hosts below the domain. Without the dot, only
		// the same host matches, which gives 0 even across URI schemes.
		GeneralNameInterface domain = new URIName(".lordara.com");
		assertEquals(1, domain.constrains(new URIName("http://www.lordara.com/crl")));
		assertEquals(3, domain.constrains(new URIName("http://lordara.org/")));
		assertEquals(0, new URIName("lordara.com").constrains(new URIName("ldap://lordara.com/o=x")));

		// the empty RFC822 name is the broadest: it widens any mail name, and any mail name narrows it
		GeneralNameInterface mail = new RFC822Name("a@lordara.com");
		assertEquals(2, mail.constrains(new RFC822Name("")));
		assertEquals(1, new RFC822Name("").constrains(mail));

		// Each string is rejected for a different reason: an unknown prefix, a host name where an
		// IP is expected, a DNS name with a leading dot, and a URI containing a space.
		String[] bad = { "FOO:bar", "IP:www.lordara.com", "DNS:.lordara.com", "URI:http://a b" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				new GeneralName(bad[i]);
				fail("accepted " + bad[i]);
			}
			catch (IllegalArgumentException expected) {}
		}
	}

	@Test
	public void publicKeyInfoToAndFromPublicKey() throws Exception
	{
		PublicKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();

		PublicKeyInfo info = new PublicKeyInfo(key);
		assertEquals("RSA", info.getAlgName());
		assertEquals(key, info.getPublicKey());

		// Setting the algorithm and the raw key bits separately must rebuild exactly the JDK's
		// X.509 encoding of the key.
		PublicKeyInfo built = new PublicKeyInfo();
		built.setAlgorithm(new AlgorithmID("RSA"));
		built.setPublicKey(info.getPublicKeyAsByteArray());
		assertArrayEquals(key.getEncoded(), built.getEncoded());
		assertEquals(key, new PublicKeyInfo(built.getEncoded()).getPublicKey());
		// The identifier is the SHA-1 digest of the raw key bits from getPublicKeyAsByteArray, not
		// of the whole encoding.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(info.getPublicKeyAsByteArray()),
			built.getPublicKeyAsIdentifier());
	}
}
