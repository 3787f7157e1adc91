/*
 * Builds DER certificates, CRLs and a PKCS#7 bundle holding only CRLs, using Bouncy Castle's ASN.1
 * generators and SHA256withRSA signatures from SunRsaSign. Each builder fills a to-be-signed
 * structure and passes it to sign(), which wraps it with the algorithm identifier and the
 * signature into the outer SEQUENCE. All times are read from the clock at call time, so validity
 * and CRL dates are relative to when a test runs.
 */
package com.lordara.x509;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;

/** Test helper: certificates and CRLs made and signed independently of Lordara (bcprov ASN.1, JDK signatures). */
public class TestPKI
{
	/**
	 * Explicit NULL parameters. The same identifier goes into the inner signature field and the
	 * outer structure, so the two match.
	 */
	public static final AlgorithmIdentifier SHA256_RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
	public static final long DAY = 86400000L;

	public static KeyPair rsa() throws Exception
	{
		// 1024-bit keys, the size the RSA length checks elsewhere expect.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	public static byte[] sign(ASN1Encodable tbs, PrivateKey key) throws Exception
	{
		Signature s = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		s.initSign(key);
		// The signature covers the DER of the same TBS object that becomes the first element, so
		// the signed bytes and the embedded bytes agree.
		s.update(tbs.toASN1Primitive().getEncoded("DER"));
		return new DERSequence(new ASN1Encodable[] { tbs, SHA256_RSA, new DERBitString(s.sign()) }).getEncoded("DER");
	}

	/** A CA certificate (ca true) or an end-entity certificate with the usual extensions. */
	public static byte[] cert(String subject, String issuer, long serial, PublicKey pub, PrivateKey signer, boolean ca) throws Exception
	{
		// DAY is a long, so 365 * DAY = 31,536,000,000 ms does not overflow int arithmetic.
		return cert(subject, issuer, serial, pub, signer, ca, System.currentTimeMillis() + 365 * DAY);
	}

	/** The same, valid from a day ago until notAfter. */
	public static byte[] cert(String subject, String issuer, long serial, PublicKey pub, PrivateKey signer, boolean ca, long notAfter) throws Exception
	{
		V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
		g.setSerialNumber(new ASN1Integer(serial));
		g.setSignature(SHA256_RSA);
		g.setIssuer(new X500Name(issuer));
		g.setSubject(new X500Name(subject));
		g.setStartDate(new Time(new Date(System.currentTimeMillis() - DAY)));
		g.setEndDate(new Time(new Date(notAfter)));
		g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pub.getEncoded()));
		ExtensionsGenerator e = new ExtensionsGenerator();
		if (ca) {
			// A critical path length constraint of 2 and a critical key usage limited to signing
			// certificates and CRLs.
			e.addExtension(Extension.basicConstraints, true, new BasicConstraints(2));
			e.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			// This URI serves as both the CRL distribution point and the caIssuers access
			// location.
			GeneralName uri = new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.crl");
			e.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
			e.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "www.ewc.example")));
			e.addExtension(Extension.issuerAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "ca@ewc.example")));
			// A fixed key identifier, not one computed from the signer's key.
			e.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(new byte[] { 1, 2, 3, 4 }));
			e.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
			e.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(uri)), null, null) }));
			e.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(X509ObjectIdentifiers.id_ad_caIssuers, uri));
			// Critical, with a skip count of 1.
			e.addExtension(Extension.inhibitAnyPolicy, true, new ASN1Integer(1));
		}
		g.setExtensions(e.generate());
		return sign(g.generateTBSCertificate(), signer);
	}

	/** A CRL revoking the given serial (reason, invalidity date and hold instruction on the entry). */
	public static byte[] crl(String issuer, long revoked, PrivateKey signer) throws Exception
	{
		V2TBSCertListGenerator g = new V2TBSCertListGenerator();
		g.setSignature(SHA256_RSA);
		g.setIssuer(new X500Name(issuer));
		g.setThisUpdate(new Time(new Date(System.currentTimeMillis() - DAY)));
		g.setNextUpdate(new Time(new Date(System.currentTimeMillis() + DAY)));
		ExtensionsGenerator e = new ExtensionsGenerator();
		// Entry extensions: reason certificateHold, an invalidity date two days back and a hold
		// instruction OID.
		e.addExtension(Extension.reasonCode, false, CRLReason.lookup(CRLReason.certificateHold));
		e.addExtension(Extension.invalidityDate, false, new ASN1GeneralizedTime(new Date(System.currentTimeMillis() - 2 * DAY)));
		e.addExtension(Extension.instructionCode, false, new ASN1ObjectIdentifier("1.2.840.10040.2.2"));
		// The serial is revoked as of one day ago, with the entry extensions built above.
		g.addCRLEntry(new ASN1Integer(revoked), new Time(new Date(System.currentTimeMillis() - DAY)), e.generate());
		ExtensionsGenerator c = new ExtensionsGenerator();
		// The CRL number is 7.
		c.addExtension(Extension.cRLNumber, false, new ASN1Integer(7));
		g.setExtensions(c.generate());
		return sign(g.generateTBSCertList(), signer);
	}

	/** A degenerate PKCS#7 SignedData holding CRLs only. */
	public static byte[] pkcs7Crls(byte[]... crls) throws Exception
	{
		ASN1Encodable[] list = new ASN1Encodable[crls.length];
		for (int i = 0; i < crls.length; i++)
			list[i] = CertificateList.getInstance(crls[i]);
		// Version 1, no digest algorithms, data content with no payload, no certificates, the CRL
		// set, and no signer infos.
		SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null),
			null, new DERSet(list), new DERSet());
		return new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded("DER");
	}
}
