/*
 * Compares the provider's X.509 certificate factory and classes with the JDK's "SUN" factory,
 * using material from TestPKI. The tests cover DER, PEM and PKCS#7 parsing, signature checks,
 * tamper detection, CRL parsing and revocation, and re-signing a decoded CRL. They also cover
 * building a certificate with X509CertImpl that the JDK can read, and NameConstraints. pki creates
 * keys, encodings and both factories once; every test only reads them, and build uses the CA key
 * to sign new certificates.
 */
package com.lordara.x509;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.SubjectAltName;

public class X509Test
{
	/**
	 * The CA name is both subject and issuer, giving a self-issued root, and the leaf is issued
	 * under it.
	 */
	static final String CA = "CN=EWC Test CA,O=EWC,C=KR", LEAF = "CN=www.ewc.example,O=EWC,C=KR";
	static KeyPair caKeys, leafKeys;
	static byte[] caDer, leafDer;
	static CertificateFactory jdk, lordara;

	@BeforeClass
	public static void pki() throws Exception
	{
		if (Security.getProvider("Lordara") == null)
			Security.addProvider(new LordaraProvider());
		caKeys = TestPKI.rsa();
		leafKeys = TestPKI.rsa();
		caDer = TestPKI.cert(CA, CA, 1, caKeys.getPublic(), caKeys.getPrivate(), true);
		// The leaf serial 0x1234567 is also the serial the CRL tests revoke, so the two must
		// change together; the CA gets serial 1.
		leafDer = TestPKI.cert(LEAF, CA, 0x1234567, leafKeys.getPublic(), caKeys.getPrivate(), false);
		jdk = CertificateFactory.getInstance("X.509", "SUN");
		lordara = CertificateFactory.getInstance("X.509", "Lordara");
	}

	static String pem(String label, byte[] der)
	{
		// The label decides which kind of input the factory sees: "CERTIFICATE", "PKCS7" or "X509
		// CRL".
		return "-----BEGIN " + label + "-----\n" + new String(Base64Util.encode(der)) + "\n-----END " + label + "-----\n";
	}

	static void assertSameCert(X509Certificate want, X509Certificate got) throws Exception
	{
		assertEquals(want.getSerialNumber(), got.getSerialNumber());
		assertEquals(want.getSubjectX500Principal(), got.getSubjectX500Principal());
		assertEquals(want.getIssuerX500Principal(), got.getIssuerX500Principal());
		// Times are compared in whole seconds, so a millisecond part kept by only one side does
		// not cause a failure.
		assertEquals(want.getNotBefore().getTime() / 1000, got.getNotBefore().getTime() / 1000);
		assertEquals(want.getNotAfter().getTime() / 1000, got.getNotAfter().getTime() / 1000);
		assertEquals(want.getVersion(), got.getVersion());
		assertArrayEquals(want.getPublicKey().getEncoded(), got.getPublicKey().getEncoded());
		assertArrayEquals(want.getKeyUsage(), got.getKeyUsage());
		assertEquals(want.getBasicConstraints(), got.getBasicConstraints());
		// Set equality on the critical OIDs, so their order does not matter.
		assertEquals(want.getCriticalExtensionOIDs(), got.getCriticalExtensionOIDs());
		assertArrayEquals(want.getExtensionValue("2.5.29.17"), got.getExtensionValue("2.5.29.17"));
		assertArrayEquals(want.getSignature(), got.getSignature());
		// Finally the re-encoding must be byte-identical to the JDK's, covering every field not
		// compared above.
		assertArrayEquals(want.getEncoded(), got.getEncoded());
	}

	@Test
	public void factoryParsesDerPemAndPkcs7AsTheJdkDoesAndVerifies() throws Exception
	{
		X509Certificate want = (X509Certificate) jdk.generateCertificate(new ByteArrayInputStream(leafDer));
		X509Certificate der = (X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(leafDer));
		X509Certificate pem = (X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(pem("CERTIFICATE", leafDer).getBytes()));
		// The factory must return the provider's own X509CertImpl rather than a wrapper.
		assertTrue(der instanceof X509CertImpl);
		assertSameCert(want, der);
		assertSameCert(want, pem);
		assertEquals(2,
			((X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(caDer))).getBasicConstraints());
		der.verify(caKeys.getPublic());
		// A wrong key must fail with CertificateException or SignatureException; the
		// AssertionError from fail is not caught, so silent success fails the test.
		try {
			der.verify(leafKeys.getPublic());
			fail("verified with the wrong key");
		} catch (CertificateException | SignatureException expected) {
		}

		String text = der.toString();
		// Each string comes from one of TestPKI's leaf extensions and must appear in the
		// provider's toString output.
		for (String s : new String[] { "Subject Alternative Name", "www.ewc.example", "Issuer Alternative Name", "ca@ewc.example",
			"Authority Key Identifier", "01:02:03:04", "Extended Key Usage", "1.3.6.1.5.5.7.3.1", "CRL Distribution Points",
			"http://127.0.0.1/ca.crl", "Authority Information Access", "Inhibit Any Policy", "Skip Certs : 1" })
			assertTrue(s + " in\n" + text, text.contains(s));

		// The JDK encodes a leaf-plus-CA path as PKCS7, and the provider must read both the raw
		// and the PEM-wrapped forms.
		byte[] p7 = jdk.generateCertPath(Arrays.asList(want, jdk.generateCertificate(new ByteArrayInputStream(caDer)))).getEncoded("PKCS7");
		for (byte[] in : new byte[][] { p7, pem("PKCS7", p7).getBytes() }) {
			Collection certs = lordara.generateCertificates(new ByteArrayInputStream(in));
			assertEquals(2, certs.size());
			// Order is not assumed: the certificate whose serial matches the leaf is compared
			// fully, and the other must carry the CA's serial 1.
			for (Object c : certs)
				if (((X509Certificate) c).getSerialNumber().equals(want.getSerialNumber()))
					assertSameCert(want, (X509Certificate) c);
				else
					assertEquals(BigInteger.ONE, ((X509Certificate) c).getSerialNumber());
		}
	}

	@Test
	public void tamperedCertificateFailsToVerify() throws Exception
	{
		byte[] bad = leafDer.clone();
		// ISO-8859-1 maps each byte to one char, so the string index is the byte offset of the DNS
		// name's first occurrence.
		int i = new String(bad, "ISO-8859-1").indexOf("www.ewc.example");
		// Changing one byte keeps every length intact, so parsing still succeeds but the signed
		// bytes no longer match; here only CertificateException is accepted.
		bad[i] = 'v';
		X509Certificate cert = (X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(bad));
		try {
			cert.verify(caKeys.getPublic());
			fail("tampered certificate verified");
		} catch (CertificateException expected) {
		}
	}

	@Test
	public void crlAndPkcs7CrlsParseVerifyAndTellRevoked() throws Exception
	{
		byte[] der = TestPKI.crl(CA, 0x1234567, caKeys.getPrivate());
		X509CRL want = (X509CRL) jdk.generateCRL(new ByteArrayInputStream(der));
		// The provider reads the PEM form while the JDK reads the DER form of the same CRL.
		X509CRL crl = (X509CRL) lordara.generateCRL(new ByteArrayInputStream(pem("X509 CRL", der).getBytes()));
		crl.verify(caKeys.getPublic());
		assertEquals(want.getThisUpdate(), crl.getThisUpdate());
		assertEquals(want.getNextUpdate(), crl.getNextUpdate());
		assertEquals(want.getIssuerX500Principal(), crl.getIssuerX500Principal());
		assertEquals(1, crl.getRevokedCertificates().size());
		X509Certificate leaf = (X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(leafDer));
		X509Certificate ca = (X509Certificate) lordara.generateCertificate(new ByteArrayInputStream(caDer));
		// Revocation is decided by serial: the leaf's serial is listed, while the CA's serial 1 is
		// not.
		assertTrue(crl.isRevoked(leaf));
		assertFalse(crl.isRevoked(ca));
		assertEquals(want.getRevokedCertificate(BigInteger.valueOf(0x1234567)).getRevocationDate(),
			crl.getRevokedCertificate(BigInteger.valueOf(0x1234567)).getRevocationDate());
		String text = crl.toString();
		for (String s : new String[] { "Invalidity Date", "Hold Instruction Code", "1.2.840.10040.2.2", "CRL Number" })
			assertTrue(s + " in\n" + text, text.contains(s));

		// The same CRL given twice must yield two entries, so duplicates are not merged.
		Collection crls = lordara.generateCRLs(new ByteArrayInputStream(TestPKI.pkcs7Crls(der, der)));
		assertEquals(2, crls.size());
		assertTrue(((CRL) crls.iterator().next()).isRevoked(leaf));
	}

	@Test
	public void decodedCrlSignedAgainEncodesTheNewSignature() throws Exception
	{
		X509CRLImpl crl = new X509CRLImpl(TestPKI.crl(CA, 0x1234567, caKeys.getPrivate()));
		// Re-signing a decoded CRL must change what getEncoded returns, since the JDK reads back
		// the new algorithm name and verifies it.
		crl.sign(caKeys.getPrivate(), new AlgorithmID("SHA1withRSA"));
		X509CRL back = (X509CRL) jdk.generateCRL(new ByteArrayInputStream(crl.getEncoded()));
		assertEquals("SHA1withRSA", back.getSigAlgName());
		back.verify(caKeys.getPublic());
	}

	/**
	 * Builds a leaf certificate through X509CertImpl's setters. It is issued by the CA name,
	 * carries the leaf public key and is valid one day either side of now. It has critical key
	 * usage, a SAN holding the given DNS name and non-CA basic constraints. All fields are set
	 * before sign, which uses the CA private key with SHA1withRSA through the provider.
	 */
	static X509CertImpl build(String subject, String dns, BigInteger serial) throws Exception
	{
		X509CertImpl c = new X509CertImpl();
		c.setSerialNumber(serial);
		c.setIssuerDN(CA);
		c.setSubjectDN(subject);
		c.setNotBefore(new Date(System.currentTimeMillis() - TestPKI.DAY));
		c.setNotAfter(new Date(System.currentTimeMillis() + TestPKI.DAY));
		c.setPublicKey(leafKeys.getPublic());
		c.addExtension(new KeyUsage(true, KeyUsage.DIGITAL_SIGNATURE | KeyUsage.KEY_ENCIPHERMENT));
		SubjectAltName san = new SubjectAltName();
		san.add("DNS:" + dns);
		c.addExtension(san);
		// The -1 path length reads back from the JDK as -1, meaning not a CA.
		c.addExtension(new BasicConstraints(false, -1));
		c.sign(caKeys.getPrivate(), new AlgorithmID("SHA1withRSA"), "Lordara");
		return c;
	}

	@Test
	public void builtCertificateReadsBackInTheJdkAndNameConstraintsApply() throws Exception
	{
		X509CertImpl built = build(LEAF, "www.ewc.example", BigInteger.valueOf(99));
		X509Certificate back = (X509Certificate) jdk.generateCertificate(new ByteArrayInputStream(built.getEncoded()));
		back.verify(caKeys.getPublic());
		assertEquals(3, back.getVersion());
		assertEquals("SHA1withRSA", back.getSigAlgName());
		assertEquals(new javax.security.auth.x500.X500Principal(LEAF), back.getSubjectX500Principal());
		// JDK key-usage indices: 0 is digitalSignature and 2 is keyEncipherment, both requested; 5
		// is keyCertSign, which must stay clear.
		assertTrue(back.getKeyUsage()[0] && back.getKeyUsage()[2] && !back.getKeyUsage()[5]);
		assertEquals(-1, back.getBasicConstraints());
		// In the JDK's SAN entries, element 0 is the name type and element 1 is the name itself.
		assertEquals("www.ewc.example", back.getSubjectAlternativeNames().iterator().next().get(1));

		NameConstraints nc = new NameConstraints();
		nc.addPermittedSubTree(new GeneralName("DNS:ewc.example"), 0);
		nc.addPermittedSubTree(new GeneralName("DN:O=EWC,C=KR"), 0);
		nc.addExcludedSubTree(new GeneralName("DNS:bad.ewc.example"), 0);
		// Re-decoding from the extension value makes the checks below run on the parsed form, not
		// on the builder's state.
		nc = new NameConstraints(nc.getExtValue());
		// The cast chooses which verify overload runs: certificate or subject name.
		assertTrue(nc.verify((X509Certificate) built));
		assertTrue(nc.verify((X509SubjectName) built));
		// A name outside the permitted DNS subtree fails; so does one inside it but under the
		// excluded subtree, and so does a subject whose DN lies outside the permitted DN subtree.
		assertFalse(nc.verify((X509Certificate) build(LEAF, "www.other.example", BigInteger.TEN)));
		assertFalse(nc.verify((X509Certificate) build(LEAF, "x.bad.ewc.example", BigInteger.TEN)));
		assertFalse(nc.verify((X509Certificate) build("CN=x,O=Other,C=KR", "www.ewc.example", BigInteger.TEN)));

		NameConstraints narrower = new NameConstraints();
		narrower.addPermittedSubTree(new GeneralName("DNS:www.ewc.example"), 0);
		// After merging, only names inside both permitted trees pass: the leaf's own host still
		// passes, while a sibling host under the old wider subtree now fails.
		nc.merge(narrower);
		assertTrue(nc.verify(new DNSName("www.ewc.example")));
		assertFalse(nc.verify(new DNSName("mail.ewc.example")));
	}
}
