/*
 * Exercises a keystore that holds private keys with chains, trusted certificates and secret keys,
 * and the CSP envelope that encrypts and signs data between two parties. A class-level setup
 * registers the provider and builds a self-signed CA plus a server and a client certificate signed
 * by it. These keys and certificates are shared read-only by both tests. The keystore test
 * round-trips entries through DER and looks them up by alias, by issuer and serial, and by key id,
 * and it checks that a wrong password is refused. The CSP test writes certificates and
 * password-encrypted PKCS#8 keys to files, because CSP takes paths, then checks decryption and
 * signature verification and the refusal of stale times, the wrong key and expired certificates.
 */
package com.lordara.cs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.keystore.lordaraKeyStore.TBMKeyStore;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.EnhancedPBEParameterSpec;
import com.lordara.util.Base64Util;

public class KeyStoreAndCSPTest
{
	/**
	 * Used as both subject and issuer of the root, so that certificate is self-signed.
	 */
	static final String CA = "CN=EWC Test CA,O=EWC,C=KR";
	/**
	 * One password protects every key entry and every key file.
	 */
	static final char[] PW = "secret-pw".toCharArray();
	static KeyPair caKeys, serverKeys, clientKeys;
	static Certificate ca, server, client;

	/**
	 * Gives each test a fresh directory that is deleted after it.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void pki() throws Exception
	{
		// Must run before cert(), which asks CertificateFactory for this provider by name.
		LordaraProvider.addAsProvider();	// as CSP() does
		caKeys = rsa();
		serverKeys = rsa();
		clientKeys = rsa();
		// Serials 1, 2 and 3, all signed with the CA key.
		ca = cert(com.lordara.x509.TestPKI.cert(CA, CA, 1, caKeys.getPublic(), caKeys.getPrivate(), true));
		server = cert(com.lordara.x509.TestPKI.cert("CN=server,O=EWC,C=KR", CA, 2, serverKeys.getPublic(), caKeys.getPrivate(), false));
		client = cert(com.lordara.x509.TestPKI.cert("CN=client,O=EWC,C=KR", CA, 3, clientKeys.getPublic(), caKeys.getPrivate(), false));
	}

	@AfterClass
	public static void restoreProviderOrder()
	{
		// Security.addProvider appends at the end of the list, so re-adding puts the JDK providers
		// ahead of this one for later test classes.
		Security.removeProvider("Lordara");
		Security.addProvider(new LordaraProvider());
	}

	static KeyPair rsa() throws Exception
	{
		return com.lordara.x509.TestPKI.rsa();
	}

	static Certificate cert(byte[] der) throws Exception
	{
		return CertificateFactory.getInstance("X.509", "Lordara").generateCertificate(new java.io.ByteArrayInputStream(der));
	}

	static AlgorithmID pbe(String alg)
	{
		// A fixed 8-byte salt and an iteration count of 64 keep the encrypted encodings repeatable
		// between runs.
		return new AlgorithmID(alg, new EnhancedPBEParameterSpec("saltsalt".getBytes(), 64).getEncoded());
	}

	@Test
	public void tbmKeyStoreKeepsKeysAndCertificatesThroughEncodingAndRefusesWrongPassword() throws Exception
	{
		SecretKey seed = KeyGenerator.getInstance("SEED", "Lordara").generateKey();
		TBMKeyStore ks = new TBMKeyStore();
		// The chain is passed CA first, but getCertChain later returns it with the client
		// certificate first.
		assertTrue(ks.add(clientKeys.getPrivate(), new Certificate[] { ca, client }, pbe("PBEWithSHA1AndSeedcbc"), PW, "client", null));
		assertTrue(ks.add(ca, "ca", null));
		// The secret key is stored under both an id and an alias, so it can be fetched either way.
		assertTrue(ks.add(seed, "seed-1".getBytes(), pbe("PBEWithMD5AndDES"), PW, "seed", null));
		// Adding the same certificate under the same alias again returns false instead of
		// replacing the entry.
		assertFalse(ks.add(ca, "ca", null));

		TBMKeyStore back = new TBMKeyStore();
		back.decode(new DERDecoder(ks.getEncoded()));
		// Three entries (client key, CA certificate, secret key), not a count of certificates: the
		// chain's two certificates belong to one entry.
		assertEquals(3, back.getSize());
		assertArrayEquals(clientKeys.getPrivate().getEncoded(), back.getPrivateKey("client", PW).getEncoded());
		// The issuer-and-serial form of the client certificate locates the same key entry as the
		// alias.
		assertArrayEquals(clientKeys.getPrivate().getEncoded(),
			back.getPrivateKey(TBMKeyStore.getIssuerAndSerialNumber(client), PW).getEncoded());
		Certificate[] chain = back.getCertChain("client");
		assertEquals(client, chain[0]);
		assertEquals(ca, chain[1]);
		assertEquals(ca, back.getCertificate("ca"));
		assertEquals(ca, back.getCertificate(TBMKeyStore.getIssuerAndSerialNumber(ca)));
		assertEquals("ca", back.getCertificateAlias(ca));
		assertArrayEquals(seed.getEncoded(), back.getSecretKey("seed", PW).getEncoded());
		assertArrayEquals(seed.getEncoded(), back.getSecretKey("seed-1".getBytes(), PW).getEncoded());
		// For both kinds of encrypted entry, a wrong password must raise EnhancedKeyStoreException
		// rather than return a key.
		for (String alias : new String[] { "client", "seed" })
			try {
				if (alias.equals("client"))
					back.getPrivateKey(alias, "wrong".toCharArray());
				else
					back.getSecretKey(alias, "wrong".toCharArray());
				fail("wrong password accepted for " + alias);
			} catch (EnhancedKeyStoreException expected) {
			}
	}

	File write(String name, byte[] data) throws Exception
	{
		File f = dir.newFile(name);
		// try-with-resources closes the stream before the path is handed to code that reads it.
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	File keyFile(String name, KeyPair keys, String alg) throws Exception
	{
		// The private key is wrapped as PKCS#8, then encrypted under PW with the named PBE
		// algorithm and the fixed salt.
		return write(name, new EncryptedPrivateKeyInfo(new PrivateKeyInfo(keys.getPrivate()), new PBEKeySpec(PW), pbe(alg)).getEncoded());
	}

	static String time(long secondsAgo)
	{
		// Current Unix seconds minus the offset, as decimal text encoded in Base64. An offset of
		// 3600 stamps the envelope an hour old.
		return new String(Base64Util.encode(Long.toString(System.currentTimeMillis() / 1000 - secondsAgo).getBytes()));
	}

	@Test
	public void cspEnvelopeDecryptsVerifiesAndRefusesStaleTime() throws Exception
	{
		String serverCert = write("server.der", server.getEncoded()).getPath();
		String clientCert = write("client.der", client.getEncoded()).getPath();
		String serverKey = keyFile("server.key", serverKeys, "PBEWithSHA1AndSeedcbc").getPath();
		String clientKey = keyFile("client.key", clientKeys, "PBEWithSHA1AndDES").getPath();
		byte[] data = "transfer 1000 KRW to 123-456".getBytes();

		CSP csp = new CSP();
		// The envelope is signed with the key paired with the server certificate, as the signature
		// check with the server public key shows. Only the client private key opens it.
		String envelope = csp.encrypt(clientCert, serverCert, serverKey, new String(PW), data, time(0));
		assertTrue(CSP.verifySignature(csp.getClientSignedData(), serverKeys.getPublic(), data));
		// The envelope is Base64 whose decoded bytes differ from the plaintext.
		assertFalse(Arrays.equals(data, Base64Util.decode(envelope.getBytes())));

		CSP peer = new CSP();
		// With a window of "60", an envelope stamped now is accepted, and one stamped 3600 seconds
		// back is refused further down.
		assertEquals(new String(data), peer.decrypt(clientKey, new String(PW), envelope, "60"));
		assertEquals(((java.security.cert.X509Certificate) server).getSerialNumber().toString(), "2"); assertEquals("02", peer.getClientCertSerial());
		assertTrue(peer.isSignDataValid());

		String stale = csp.encrypt(clientCert, serverCert, serverKey, new String(PW), data, time(3600));
		try {
			new CSP().decrypt(clientKey, new String(PW), stale, "60");
			fail("stale time accepted");
		} catch (SessionException expected) {
		}
		try {
			// The session key does not open with the server private key, so SessionException is
			// raised.
			new CSP().decrypt(serverKey, new String(PW), envelope, "60");
			fail("session key opened with the wrong private key");
		} catch (SessionException expected) {
		}
		// Serial 4 was valid from a day ago until an hour ago. encrypt still accepts it, and the
		// refusal has to come from decrypt.
		String expired = write("expired.der", com.lordara.x509.TestPKI.cert("CN=server,O=EWC,C=KR", CA, 4, serverKeys.getPublic(),
			caKeys.getPrivate(), false, System.currentTimeMillis() - 3600000L)).getPath();
		try {
			new CSP().decrypt(clientKey, new String(PW), csp.encrypt(clientCert, expired, serverKey, new String(PW), data, time(0)), "60");
			fail("expired certificate accepted");
		} catch (SessionException expected) {
		}
	}
}
