package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

/**
 * <code> TBMKeyStore </code> class represents an abstract machine and ASN.1 encodable/decodable
 * form of a key store. This contains all information of keys and certificates tightly.
 *
 * @see com.lordara.keystore.EnhancedKeyStore
 */
public class TBMKeyStore implements ASN1Type {

	/** The version number of a key store. Currently value is zero. */
	private int version;
	/** The distinguished name of the owner of a key store. */
	private Name owner;
	/** The distinguished name of the creator of a key store. */
	private Name creator;
	/** The <code> Vector </code> instance which stores entries of a key store. */
	private Vector keystores;
	/** The extensions related to a key store. */
	private Extensions exts;

	/*
	 * <code>privKeyByIASN</code> stores private keys indexed by issuer and serial number of a
	 * private key. <code>privKeyBySKID</code> stores private keys indexed by subject key
	 * identifier extension of a private key. <code>privKeyByAlias</code> stores private keys
	 * indexed by alias.
	 */
	private Hashtable privKeyByIASN, privKeyBySKID, privKeyByAlias;

	/*
	 * <code>certByIASN</code> stores certificates indexed by issuer and serial number of a
	 * certificate. <code>certBySKID</code> stores certificates indexed by subject key identifier
	 * extension of a certificate. <code>certByAlias</code> stores certificates indexed by alias.
	 */
	private Hashtable certByIASN, certBySKID, certByAlias;

	/*
	 * <code>secretBySKID</code> stores secret keys indexed by key identifier extension of a
	 * secret key. <code>secretByAlias</code> stores secret keys indexed by alias.
	 */
	private Hashtable secretBySKID, secretByAlias;

	/**
	 * Constructs a <code>TBMKeyStore</code> instance. The version number defaults zero, and
	 * every element in this key store is empty.
	 */
	public TBMKeyStore() {
		// Owner, creator and extensions stay null, so encode leaves out their tagged fields until
		// they are set.
		this.version = 0;
		this.owner = null;
		this.creator = null;

		this.keystores = new Vector();
		this.exts = null;

		this.privKeyByIASN = new Hashtable();
		this.privKeyBySKID = new Hashtable();
		this.privKeyByAlias = new Hashtable();

		this.certByIASN = new Hashtable();
		this.certBySKID = new Hashtable();
		this.certByAlias = new Hashtable();

		this.secretBySKID = new Hashtable();
		this.secretByAlias = new Hashtable();
	}

	////////////////////////////////////////////////////////////////////////////
	//                                                                        //
	//     Get methods (excepting methods which get any stored objects)       //
	//                                                                        //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the distinguished name of the owner of a key store.
	 *
	 * @param name
	 *            the distinguished name of the owner
	 */
	public void setOwner(String name) {
		// An existing Name is reused and set again rather than replaced.
		if (owner == null) {
			owner = new Name();
		}
		owner.set(name);
	}

	/**
	 * Gets the distinguished name of the owner of a key store.
	 *
	 * @return the distinguished name of the owner
	 */
	public String getOwner() {
		// Null until setOwner is called or a decoded store carried the [0] field.
		if (owner == null) {
			return null;
		}
		return owner.toString();
	}

	/**
	 * Sets the distinguished name of the creator of a key store.
	 *
	 * @param name
	 *            the distinguished name of the creator
	 */
	public void setCreator(String name) {
		if (creator == null) {
			creator = new Name();
		}
		creator.set(name);
	}

	/**
	 * Gets the distinguished name of the creator of a keyStore.
	 *
	 * @return the distinguished name of the creator
	 */
	public String getCreator() {
		// Null until setCreator is called or a decoded store carried the [1] field.
		if (creator == null) {
			return null;
		}
		return creator.toString();
	}

	/**
	 * Gets all of the extensions in this key store.
	 *
	 * @return the instance of <code>Extensions</code> class
	 */
	public Extensions getExtensions() {
		return exts;
	}

	/**
	 * Sets the extensions related to a key store.
	 *
	 * @param exts
	 *            the instance of <code>Extensions</code>
	 */
	public void setExtensions(Extensions exts) {
		this.exts = exts;
	}

	////////////////////////////////////////////////////////////////////////////
	//                       Methods related to aliases                       //
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks, whether a given alias is stored in a key store or not.
	 *
	 * @param alias
	 *            the alias name to check
	 * @return <tt> true </tt> if an entry of the alias is stored in a key store;
	 *         <tt> false </tt> otherwise.
	 */
	public boolean containsAlias(String alias) {
		if (getAliasType(alias) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the corresponding alias of a certificate.
	 *
	 * @param cert
	 *            the certificate which an alias is pointing to
	 * @return the corresponding alias
	 */
	public String getCertificateAlias(Certificate cert) {
		// Only certificate entries are searched, so a certificate that sits in a private key's
		// chain gives null. A non-X.509 certificate yields a null key, which Hashtable.get rejects
		// with NullPointerException.
		KeyStoreEntry ent = (KeyStoreEntry) certByIASN
				.get(getIssuerAndSerialNumber(cert));
		if (ent == null) {
			return null;
		} else {
			return ent.getAlias();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//                                                                        //
	//          Methods which return size of any stored entries               //
	//                                                                        //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the number of entries in a key store.
	 *
	 * @return the number of entries
	 */
	public int getSize() {
		// Counts keystores, while the per-type sizes count alias maps. The two differ only after
		// decoding repeated aliases or an entry of unknown type.
		return keystores.size();
	}

	/**
	 * Gets the number of private keys in a key store.
	 *
	 * @return the number of private keys
	 */
	public int getPrivateKeySize() {
		// Entries whose alias was replaced during decoding are not counted here.
		return privKeyByAlias.size();
	}

	/**
	 * Gets the number of certificates in a key store.
	 *
	 * @return the number of certificates
	 */
	public int getCertificateSize() {
		return certByAlias.size();
	}

	/**
	 * Gets the number of secret keys in a key store.
	 *
	 * @return the number of secret keys
	 */
	public int getSecretKeySize() {
		return secretByAlias.size();
	}

	////////////////////////////////////////////////////////////////////////////
	//                                                                        //
	//           Methods which find creation date of any stored objects       //
	//                                                                        //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the creation date of an entry referred by a specified alias.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return the creation date of an entry referred by a specified alias
	 */
	public Date getCreationDate(String alias) {
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/**
	 * Gets the creation date of a private key referred by a specified key identifier.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return the creation date of a private key
	 */
	public Date getPrivateKeyCreationDate(byte[] skid) {
		// A null skid throws NullPointerException from new String.
		KeyStoreEntry ent = (KeyStoreEntry) privKeyBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/**
	 * Gets the creation date of a private key referred by a specified issuer and serial number
	 * pair.
	 *
	 * @param iasn
	 *            the issuer and serial number pair to retrieve
	 * @return the creation date of a private key
	 */
	public Date getPrivateKeyCreationDate(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/**
	 * Gets the creation date of a certificate referred by a specified key identifier.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return the creation date of a certificate
	 */
	public Date getCertificateCreationDate(byte[] skid) {
		KeyStoreEntry ent = (KeyStoreEntry) certBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/**
	 * Gets the creation date of a certificate referred by a specified issuer and serial number
	 * pair.
	 *
	 * @param iasn
	 *            the issuer and serial number pair to retrieve
	 * @return the creation date of a certificate
	 */
	public Date getCertificateCreationDate(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) certByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/**
	 * Gets the creation date of a secret key referred by a specified key identifier.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return the creation date of a secret key
	 */
	public Date getSecretKeyCreationDate(byte[] skid) {
		KeyStoreEntry ent = (KeyStoreEntry) secretBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getCreationDate();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//                                                                         //
	//                       Find methods (get informations)                   //
	//                                                                         //
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets all of the aliases in a key store.
	 *
	 * @return an array contains all of aliases
	 */
	public String[] getAliasList() {
		// Sized from the three alias maps, which the public add methods keep disjoint. Private-key
		// aliases come first, then certificates, then secret keys; the order within each group
		// follows Hashtable enumeration and is unspecified.
		String[] ret = new String[privKeyByAlias.size() + certByAlias.size()
		                          + secretByAlias.size()];
		int i = 0;
		Enumeration privEn = privKeyByAlias.keys();
		while (privEn.hasMoreElements()) {
			ret[i++] = (String) privEn.nextElement();
		}
		Enumeration certEn = certByAlias.keys();
		while (certEn.hasMoreElements()) {
			ret[i++] = (String) certEn.nextElement();
		}
		Enumeration secEn = secretByAlias.keys();
		while (secEn.hasMoreElements()) {
			ret[i++] = (String) secEn.nextElement();
		}
		return ret;
	}

	/**
	 * Gets all of the aliases pointing entries of a specific type.
	 *
	 * @param type
	 *            the type of an entry (0: private key, 1: certificate, 2: secret key)
	 * @return an array contains all of aliases
	 */
	public String[] getAliasList(int type) {
		// Type codes as in getAliasType.
		switch (type) {
		case 0:
			String[] priv = new String[privKeyByAlias.size()];
			int i = 0;
			Enumeration privEn = privKeyByAlias.keys();
			while (privEn.hasMoreElements()) {
				priv[i++] = (String) privEn.nextElement();
			}
			return priv;
		case 1:
			String[] cert = new String[certByAlias.size()];
			i = 0;
			Enumeration certEn = certByAlias.keys();
			while (certEn.hasMoreElements()) {
				cert[i++] = (String) certEn.nextElement();
			}
			return cert;
		case 2:
			String[] sec = new String[secretByAlias.size()];
			i = 0;
			Enumeration secEn = secretByAlias.keys();
			while (secEn.hasMoreElements()) {
				sec[i++] = (String) secEn.nextElement();
			}
			return sec;
		default:
			break;
		}

		// Any type outside 0 to 2 gives null, not an empty array.
		return null;
	}

	/**
	 * Gets a type of an entry referred by an alias.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return a type of an entry referred by an alias. returns -1 if no entry exists in the key
	 *         store
	 */
	public int getAliasType(String alias) {
		// The maps are tried in the order private key, certificate, secret key. The public add
		// methods reject an alias used by any type, so at most one map holds it. A null alias
		// throws NullPointerException, since Hashtable rejects null keys.
		if ((privKeyByAlias.get(alias)) != null) {
			return 0;
		} else if ((certByAlias.get(alias)) != null) {
			return 1;
		} else if ((secretByAlias.get(alias)) != null) {
			return 2;
		}

		return -1;
	}

	/**
	 * Gets a specific entry referred by an alias.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return a specific entry referred by an alias. null if no entry exists for the specified
	 *         alias
	 */
	public KeyStoreEntry getKeyStoreEntry(String alias) {
		KeyStoreEntry ent;
		// Same map order as getAliasType, so remove(String) takes the removal path that matches
		// this entry.
		if ((ent = (KeyStoreEntry) privKeyByAlias.get(alias)) != null) {
			return ent;
		} else if ((ent = (KeyStoreEntry) certByAlias.get(alias)) != null) {
			return ent;
		} else if ((ent = (KeyStoreEntry) secretByAlias.get(alias)) != null) {
			return ent;
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////
	//                          Get specific objects                          //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets a specific private key referred by the given alias and password.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @param password
	 *            the password used for encrypting and integrity-checking the private key
	 * @return a specific private key referred by the given alias and password. null if no entry
	 *         exists for the alias or entry referred by the alias is not a private key
	 * @exception EnhancedKeyStoreException
	 *                if an invalid password is provided
	 */
	public PrivateKey getPrivateKey(String alias, char[] password)
	throws EnhancedKeyStoreException {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByAlias.get(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getPrivateKey(password);
		}
	}

	/**
	 * Gets a specific private key referred by the given issuer and serial number pair and password.
	 *
	 * @param iasn
	 *            the IssuerAndSerialNumber pair to retrieve
	 * @param password
	 *            the password to decrypt the private key
	 * @return a specific private key referred by the given pair and password. null if no entry
	 *         exists for the pair
	 * @exception EnhancedKeyStoreException
	 *                if an invalid password is provided
	 */
	public PrivateKey getPrivateKey(IssuerAndSerialNumber iasn, char[] password)
	throws EnhancedKeyStoreException {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getPrivateKey(password);
		}
	}

	/**
	 * Gets a specific private key referred by the given key identifier and password.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @param password
	 *            the password to decrypt the private key
	 * @return a specific private key referred by the given key identifier and password. null if
	 *         the key identifier is null or no entry exists for it
	 * @exception EnhancedKeyStoreException
	 *                if an invalid password is provided
	 */
	public PrivateKey getPrivateKey(byte[] skid, char[] password)
	throws EnhancedKeyStoreException {
		if (skid == null) {
			return null;
		}
		KeyStoreEntry ent = (KeyStoreEntry) privKeyBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getPrivateKey(password);
		}
	}

	/**
	 * Gets a certificate chain referred by the given alias.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return a certificate chain referred by the alias. returns null if no entry exists for the
	 *         alias
	 */
	public Certificate[] getCertChain(String alias) {
		// Only private-key entries carry a chain; the alias of a certificate or secret key entry
		// gives null here.
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByAlias.get(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getCertChain();
		}
	}

	/**
	 * Gets a certificate chain referred by the given issuer and serial number pair.
	 *
	 * @param iasn
	 *            the {@link IssuerAndSerialNumber} pair to retrieve
	 * @return a certificate chain referred by the given IssuerAndSerialNumber pair. returns null
	 *         if no entry exists for the pair
	 */
	public Certificate[] getCertChain(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getCertChain();
		}
	}

	/**
	 * Gets a certificate chain referred by the given key identifier.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return a certificate chain referred by the key identifier. returns null if no entry exists
	 *         for the key identifier
	 */
	public Certificate[] getCertChain(byte[] skid) {
		if (skid == null) {
			return null;
		}
		KeyStoreEntry ent = (KeyStoreEntry) privKeyBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getCertChain();
		}
	}

	/**
	 * Gets a specific certificate referred by the given alias.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return a specific certificate referred by the given alias. returns null if no entry exists
	 *         for the alias or certificate is not stored
	 */
	public Certificate getCertificate(String alias) {
		KeyStoreEntry ent = (KeyStoreEntry) certByAlias.get(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getCertificate();
		}
	}

	/**
	 * Gets a specific certificate referred by the given id.
	 *
	 * @param iasn
	 *            the {@link IssuerAndSerialNumber} pair to retrieve
	 * @return a specific certificate referred by the given IssuerAndSerialNumber pair. returns null
	 *         if no entry exists for the pair or certificate is not stored
	 */
	public Certificate getCertificate(IssuerAndSerialNumber iasn) {
		// Hashtable.get throws NullPointerException on a null key, hence the explicit check.
		if (iasn == null) {
			return null;
		}
		KeyStoreEntry ent = (KeyStoreEntry) certByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getCertificate();
		}
	}

	/**
	 * Gets a specific certificate referred by the given id.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return a specific certificate referred by the given id. returns null if no entry exists for
	 *         the id or certificate is not stored
	 */
	public Certificate getCertificate(byte[] skid) {
		if (skid == null) {
			return null;
		}
		KeyStoreEntry ent = (KeyStoreEntry) certBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getCertificate();
		}
	}

	/**
	 * Gets a specific secret key referred by the given alias and password.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @param password
	 *            the password to decrypt the secret key
	 * @return a specific secret key referred by the given alias and password. returns null if no
	 *         entry exists for the alias or entry referred by the alias is not a secret key
	 * @exception EnhancedKeyStoreException
	 *                if an invalid password is provided
	 */
	public SecretKey getSecretKey(String alias, char[] password)
	throws EnhancedKeyStoreException {
		KeyStoreEntry ent = (KeyStoreEntry) secretByAlias.get(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getSecretKey(password);
		}
	}

	/**
	 * Gets a specific secret key referred by the given id and password.
	 * @param keyID
	 *            the key identifier to retrieve
	 * @param password
	 *            the password to decrypt the secret key
	 * @return the secret key, or null if the id is null or no entry exists for it
	 * @throws EnhancedKeyStoreException
	 *                if an invalid password is provided
	 */
	public SecretKey getSecretKey(byte[] keyID, char[] password)
	throws EnhancedKeyStoreException {
		if (keyID == null) {
			return null;
		}
		KeyStoreEntry ent = (KeyStoreEntry) secretBySKID.get(new String(keyID));
		if (ent == null) {
			return null;
		} else {
			return ent.getSecretKey(password);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                      //
	//         Delete methods which remove any stored objects from a key store              //
	//                                                                                      //
	//////////////////////////////////////////////////////////////////////////////////////////
	private boolean removePrivateKey(KeyStoreEntry ent) {
		// Null when no entry matched; the public remove methods return this false directly.
		if (ent == null) {
			return false;
		}
		String alias = ent.getAlias();
		// The first chain element is the one add indexed under. Recomputing its identifiers here
		// yields the same map keys as at insertion.
		Certificate cert = ent.getCertChain()[0];

		byte[] borg = getSubjectKeyIdentifier(cert);
		if (borg != null) {
			privKeyBySKID.remove(new String(borg));
		}

		IssuerAndSerialNumber iasn = getIssuerAndSerialNumber(cert);
		privKeyByIASN.remove(iasn);
		privKeyByAlias.remove(alias);
		// removeElement drops only the first element of keystores equal to ent.
		keystores.removeElement(ent);

		return true;
	}

	private boolean removeCertificate(KeyStoreEntry ent) {
		if (ent == null) {
			return false;
		}
		String alias = ent.getAlias();
		Certificate cert = ent.getCertificate();

		// Recomputed from the stored certificate, which matches the keys add built from it.
		byte[] borg = getSubjectKeyIdentifier(cert);
		if (borg != null) {
			certBySKID.remove(new String(borg));
		}
		IssuerAndSerialNumber iasn = getIssuerAndSerialNumber(cert);
		certByIASN.remove(iasn);
		certByAlias.remove(alias);
		keystores.removeElement(ent);

		return true;
	}

	/**
	 * Removes the specific private key referred by the given ID.
	 *
	 * @param iasn
	 *            the IssuerAndSerialNumber pair corresponding to a private key to remove
	 * @return true if the specific private key referred by the iasn pair exists in the key store
	 *         and it is successfully removed. false, otherwise.
	 */
	public boolean removePrivateKey(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByIASN.get(iasn);
		return removePrivateKey(ent);
	}

	/**
	 * Removes the specific private key referred by the given ID.
	 *
	 * @param skid
	 *            the key identifier corresponding to a private key to remove
	 * @return true if the specific private key referred by the given ID exists in the key store and
	 *         it is successfully removed. false, otherwise.
	 */
	public boolean removePrivateKey(byte[] skid) {
		// A null skid throws NullPointerException from new String, unlike getPrivateKey(byte[],
		// char[]), which returns null.
		KeyStoreEntry ent = (KeyStoreEntry) privKeyBySKID.get(new String(skid));
		return removePrivateKey(ent);
	}

	/**
	 * Removes the specific certificate referred by the given ID.
	 *
	 * @param iasn
	 *            the {@link IssuerAndSerialNumber} pair corresponding to a certificate to remove
	 * @return true if the specific certificate referred by the ID exists in the key store and it is
	 *         successfully removed. false, otherwise.
	 */
	public boolean removeCertificate(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) certByIASN.get(iasn);
		return removeCertificate(ent);
	}

	/**
	 * Removes the specific certificate referred by the given ID.
	 *
	 * @param skid
	 *            the key identifier corresponding to a certificate to remove
	 * @return true if the specific certificate referred by the given ID exists in the key store and
	 *         it is successfully removed. false, otherwise.
	 */
	public boolean removeCertificate(byte[] skid) {
		KeyStoreEntry ent = (KeyStoreEntry) certBySKID.get(new String(skid));
		return removeCertificate(ent);
	}

	private boolean removeSecretKey(KeyStoreEntry ent) {
		if (ent == null) {
			return false;
		}
		String alias = ent.getAlias();

		// The id kept in the entry is the one used as the secretBySKID key at insertion.
		byte[] keyID = ent.getSecretKeyId();
		if (keyID != null) {
			secretBySKID.remove(new String(keyID));
		}
		secretByAlias.remove(alias);
		keystores.removeElement(ent);

		return true;
	}

	/**
	 * Removes the specific secret key referred by the given keyID.
	 *
	 * @param keyID
	 *            the secret key id corresponding to a secret key to remove
	 * @return true if the specific secret key referred by the ID exists in the key store and
	 *         it is successfully removed. false, otherwise.
	 */
	public boolean removeSecretKey(byte[] keyID) {
		KeyStoreEntry ent = (KeyStoreEntry) secretBySKID.get(new String(keyID));
		return removeSecretKey(ent);
	}

	/**
	 * Removes the specific entry referred by the given alias from the key store.
	 * @param alias
	 *            the alias of the entry to remove
	 * @return true if an entry existed for the alias and was removed; false otherwise
	 */
	public boolean remove(String alias) {
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		if (ent == null) return false;

		// getAliasType checks the maps in the same order as getKeyStoreEntry, so the case chosen
		// matches the map that holds ent.
		switch (getAliasType(alias)) {
		case 0:
			return removePrivateKey(ent);
		case 1:
			return removeCertificate(ent);
		case 2:
			return removeSecretKey(ent);
		default:
			break;
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                     //
	//   Methods which get extensions related to any stored objects in a key store         //
	//                                                                                     //
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param alias
	 *            the alias name to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getKeyStoreEntryExts(String alias) {
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param iasn
	 *            the IssuerAndSerialNumber pair to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getPrivateKeyExts(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getPrivateKeyExts(byte[] skid) {
		KeyStoreEntry ent = (KeyStoreEntry) privKeyBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param iasn
	 *            the IssuerAndSerialNumber pair to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getCertificateExts(IssuerAndSerialNumber iasn) {
		KeyStoreEntry ent = (KeyStoreEntry) certByIASN.get(iasn);
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param skid
	 *            the key identifier to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getCertificateExts(byte[] skid) {
		KeyStoreEntry ent = (KeyStoreEntry) certBySKID.get(new String(skid));
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/**
	 * Gets encoded informations in specified implementation-defined subfield.
	 *
	 * @param keyID
	 *            the key identifier to retrieve
	 * @return encoded informations in specified implementation-defined subfield
	 */
	public Extensions getSecretKeyExts(byte[] keyID) {
		KeyStoreEntry ent = (KeyStoreEntry) secretBySKID.get(new String(keyID));
		if (ent == null) {
			return null;
		} else {
			return ent.getExtensions();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                     //
	//       Methods which insert any objects in a key store                               //
	//                                                                                     //
	/////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * <code>add</code> method adds a <code>KeyStoreEntry</code> instance to a key store.
	 *
	 * @param ent the {@link KeyStoreEntry} instance to add
	 */
	private void add(KeyStoreEntry ent) {
		// Decoded entries are indexed here without the duplicate checks of the public add methods.
		// If two decoded entries share an alias or identifier, the later one replaces the earlier
		// in the map, while both stay in keystores. getSize can then exceed the sum of the
		// per-type counts.
		keystores.addElement(ent);

		Certificate cert;
		// Type codes 0, 1 and 2 must agree with getAliasType and getAliasList(int). An entry of
		// any other type stays in keystores, so it is encoded again, but no map refers to it and
		// no alias lookup finds it.
		switch (ent.getType()) {
		case 0:
			cert = ent.getCertChain()[0];
			privKeyByAlias.put(ent.getAlias(), ent);
			privKeyBySKID.put(new String(getSubjectKeyIdentifier(cert)), ent);
			privKeyByIASN.put(getIssuerAndSerialNumber(cert), ent);
			break;

		case 1:
			cert = ent.getCertificate();
			certByAlias.put(ent.getAlias(), ent);
			certBySKID.put(new String(getSubjectKeyIdentifier(cert)), ent);
			certByIASN.put(getIssuerAndSerialNumber(cert), ent);
			break;

		case 2:
			secretByAlias.put(ent.getAlias(), ent);
			secretBySKID.put(new String(ent.getSecretKeyId()), ent);
			break;

		default:
		}
	}

	/**
	 * Adds a {@link PrivateKey} an entry into the key store. If a key store already contains an
	 * entry indexed by the given alias, it rollbacks to its cancel status (before this method
	 * called).
	 *
	 * @param key
	 *            the private key to be added
	 * @param certChain
	 *            the certificate chain of the private key
	 * @param encAlg
	 *            the algorithm used to encrypt the private key
	 * @param password
	 *            the password to encrypt the private key
	 * @param alias
	 *            the alias to be associated with the private key
	 * @param exts
	 *            the extensions of the private key
	 * @return <tt>true</tt> if the private key and its certificate chain are successfully added;
	 *         <tt>false</tt> otherwise.
	 * @exception EnhancedKeyStoreException
	 *                if the entry cannot be created
	 */
	public boolean add(PrivateKey key, Certificate[] certChain, AlgorithmID encAlg, char[] password, String alias, Extensions exts)
	throws EnhancedKeyStoreException {
		if (getKeyStoreEntry(alias) != null) {
			return false;
		}
		// Duplicates are checked only among private-key entries; a certificate entry holding the
		// same certificate does not block this add. certChain must be non-empty, and its first
		// element must be an X.509 certificate. Otherwise getSubjectKeyIdentifier returns null,
		// and the String key below cannot be built.
		if (getCertChain(getSubjectKeyIdentifier(certChain[0])) != null) {
			return false;
		}
		if (getCertChain(getIssuerAndSerialNumber(certChain[0])) != null) {
			return false;
		}
		// Every check above returns before keystores or any map is touched, so a false result
		// leaves the store unchanged. This is what the javadoc's rollback amounts to. If the
		// KeyStoreEntry constructor throws, nothing has been inserted yet either.
		KeyStoreEntry ent = new KeyStoreEntry(key, certChain, encAlg, password, alias, exts);
		keystores.addElement(ent);
		privKeyByAlias.put(alias, ent);

		// Byte identifiers are keyed by a String built from the bytes, because byte arrays compare
		// by identity in a Hashtable. Every lookup and removal must build the key the same way,
		// with new String over the same bytes.
		privKeyBySKID.put(new String(getSubjectKeyIdentifier(certChain[0])), ent);

		privKeyByIASN.put(getIssuerAndSerialNumber(certChain[0]), ent);

		return true;
	}

	/**
	 * Adds an {@link EncryptedPrivateKeyInfo} an entry into the key store. If a key store already
	 * contains an entry indexed by the given alias, it rollbacks to its cancel status (before this
	 * method called).
	 *
	 * @param encKey
	 *            the encrypted private key to be added
	 * @param certChain
	 *            the certificate chain of the private key
	 * @param alias
	 *            the alias to be associated with the private key
	 * @param exts
	 *            the extensions of the private key
	 * @return <tt>true</tt> if the private key and its certificate chain are successfully added;
	 *         <tt>false</tt> otherwise.
	 */
	public boolean add(EncryptedPrivateKeyInfo encKey, Certificate[] certChain, String alias, Extensions exts) {
		if (getKeyStoreEntry(alias) != null) {
			return false;
		}
		// Same checks as the PrivateKey overload: only private-key entries are consulted, and
		// identifiers come from certChain[0].
		if (getCertChain(getSubjectKeyIdentifier(certChain[0])) != null) {
			return false;
		}
		if (getCertChain(getIssuerAndSerialNumber(certChain[0])) != null) {
			return false;
		}
		// The key is already encrypted and is stored as given, so no password is needed and no
		// EnhancedKeyStoreException is declared.
		KeyStoreEntry ent = new KeyStoreEntry(encKey, certChain, alias, exts);
		keystores.addElement(ent);
		privKeyByAlias.put(alias, ent);

		privKeyBySKID.put(new String(getSubjectKeyIdentifier(certChain[0])), ent);

		privKeyByIASN.put(getIssuerAndSerialNumber(certChain[0]), ent);

		return true;
	}

	/**
	 * Adds a {@link Certificate} an entry into the key store. If a key store already contains
	 * an entry indexed by the given alias, it rollbacks to its cancel status (before this
	 * method called).
	 *
	 * @param cert
	 *            the certificate to be added
	 * @param alias
	 *            the alias to be associated with the certificate
	 * @param exts
	 *            the extensions of the certificate
	 * @return <tt>true</tt> if the certificate is successfully added;
	 *         <tt>false</tt> otherwise.
	 */
	public boolean add(Certificate cert, String alias, Extensions exts) {
		if (getKeyStoreEntry(alias) != null) {
			return false;
		}
		// Only certificate entries are consulted, so the same certificate may also be the first
		// element of a private key's chain.
		if (certBySKID.get(new String(getSubjectKeyIdentifier(cert))) != null) {
			return false;
		}
		if (certByIASN.get(getIssuerAndSerialNumber(cert)) != null) {
			return false;
		}
		KeyStoreEntry ent = new KeyStoreEntry(cert, alias, exts);
		keystores.addElement(ent);
		certByAlias.put(alias, ent);
		certBySKID.put(new String(getSubjectKeyIdentifier(cert)), ent);
		certByIASN.put(getIssuerAndSerialNumber(cert), ent);

		return true;
	}

	/**
	 * Adds a {@link SecretKey} an entry into the key store. If a key store already contains
	 * anentry indexed by the given alias, it rollbacks to its cancel status (before this
	 * method called).
	 *
	 * @param sKey
	 *            the secret key to be added
	 * @param keyID
	 *            the key identifier to be associated with the secret key
	 * @param encAlg
	 *            the algorithm used to encrypt the secret key
	 * @param password
	 *            the password to encrypt a secret key
	 * @param alias
	 *            the alias to be associated with the secret key
	 * @param exts
	 *            the extensions of the secret key
	 * @return <tt>true</tt> if the secret key is successfully added;
	 *         <tt>false</tt> otherwise.
	 * @exception EnhancedKeyStoreException
	 *                if the entry cannot be created
	 */
	public boolean add(SecretKey sKey, byte[] keyID, AlgorithmID encAlg, char[] password, String alias, Extensions exts)
	throws EnhancedKeyStoreException {
		if (getKeyStoreEntry(alias) != null) {
			return false;
		}
		// Secret keys must be unique by alias and by keyID. A null keyID throws
		// NullPointerException from new String.
		if (secretBySKID.get(new String(keyID)) != null) {
			return false;
		}
		KeyStoreEntry ent = new KeyStoreEntry(sKey, keyID, encAlg, password, alias, exts);
		keystores.addElement(ent);
		secretByAlias.put(alias, ent);
		secretBySKID.put(new String(keyID), ent);

		return true;
	}

	/**
	 * Adds a {@link SecretKey} an entry into the key store. If a key store already contains an entry
	 * indexed by the given alias, it rollbacks to its cancel status (before this method called).
	 *
	 * @param encKey
	 *            the encrypted secret key to be added
	 * @param keyID
	 *            the key identifier to be associated with the secret key
	 * @param encAlg
	 *            the algorithm used to encrypt the secret key
	 * @param alias
	 *            the alias to be associated with the secret key
	 * @param exts
	 *            the extensions of the secret key
	 * @return <tt>true</tt> if the secret key is successfully added;
	 *         <tt>false</tt> otherwise.
	 */
	public boolean add(byte[] encKey, byte[] keyID, AlgorithmID encAlg, String alias, Extensions exts) {
		if (getKeyStoreEntry(alias) != null) {
			return false;
		}
		if (secretBySKID.get(new String(keyID)) != null) {
			return false;
		}
		// As with the encrypted private key, encKey is kept as supplied, together with encAlg.
		KeyStoreEntry ent = new KeyStoreEntry(encKey, keyID, encAlg, alias, exts);
		keystores.addElement(ent);
		secretByAlias.put(alias, ent);
		secretBySKID.put(new String(keyID), ent);

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////
	//                                                                              //
	//       Implementation of ASN1Type interface                                   //
	//                                                                              //
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * Encodes this instance using the given {@link ASN1Encoder}.
	 *
	 * @exception ASN1Exception
	 *                if an error occurs during encoding
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int seq, exp;
		int seqof;

		seq = encoder.encodeSequence();

		// The version is always written, even at zero.
		encoder.encodeInteger(this.version);

		if (owner != null) {
			// Explicit tags are [0] owner, [1] creator, [2] extensions. decode reads the fields in
			// this same order, so the steps here must keep their sequence.
			exp = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner.encode(encoder);
			encoder.endOf(exp);
		}

		if (creator != null) {
			exp = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator.encode(encoder);
			encoder.endOf(exp);
		}

		// Entries are written in keystores order: insertion order, less any removed entries.
		seqof = encoder.encodeSequenceOf();
		for (int i = 0; i < keystores.size(); i++) {
			((KeyStoreEntry) keystores.elementAt(i)).encode(encoder);
		}
		encoder.endOf(seqof);

		if (exts != null) {
			exp = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(2));
			exts.encode(encoder);
			encoder.endOf(exp);
		}
		encoder.endOf(seq);
	}

	/**
	 * Decodes this instance using the given {@link ASN1Decoder}.
	 *
	 * @exception ASN1Exception
	 *                if an error occurs during decoding
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int seq, exp;
		int seqof;

		seq = decoder.decodeSequence();

		// A version left at its default is read back as zero.
		if (decoder.nextIsDefault(2)) {
			version = 0;
		} else {
			version = decoder.decodeIntegerAsInt();
		}

		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			owner = null;
		} else {
			exp = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner = new Name();
			owner.decode(decoder);
			decoder.endOf(exp);
		}

		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			creator = null;
		} else {
			exp = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator = new Name();
			creator.decode(decoder);
			decoder.endOf(exp);
		}

		seqof = decoder.decodeSequenceOf();
		// Each decoded entry goes through the private add, which indexes it without a password and
		// without duplicate checks. Decoding appends to the current maps and vector; it does not
		// clear them first.
		while (!decoder.endOf(seqof)) {
			KeyStoreEntry ent = new KeyStoreEntry();
			ent.decode(decoder);
			add(ent);
		}

		// Extensions come after the entry list, matching encode.
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
			exts = null;
		} else {
			exp = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(2));
			exts = new Extensions();
			exts.decode(decoder);
			decoder.endOf(exp);
		}

		decoder.endOf(seq);
	}

	/**
	 * Gets the subject key identifier of a certificate. If the certificate has no subject key
	 * identifier extension, the SHA1 digest of the encoded certificate is used instead.
	 *
	 * @param cert
	 *            the cert
	 *
	 * @return the subject key identifier, or null if it cannot be obtained
	 */
	public static byte[] getSubjectKeyIdentifier(Certificate cert) {
		// Null for anything but an X.509 certificate, and also when encoding, digesting or reading
		// the extension throws.
		if (!(cert instanceof X509Certificate)) {
			return null;
		}

		SubjectKeyIdentifier ski = null;

		byte[] temp = ((X509Certificate) cert)
		.getExtensionValue("2.5.29.14");

		if (temp == null) {
			try {
				byte[] data = cert.getEncoded();
				MessageDigest digest = MessageDigest.getInstance("SHA1");
				return digest.digest(data);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				ski = new SubjectKeyIdentifier(temp);
				return ski.getKID();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Gets the issuer and serial number.
	 *
	 * @param cert
	 *            the cert
	 *
	 * @return the issuer and serial number
	 */
	public static IssuerAndSerialNumber getIssuerAndSerialNumber(
			Certificate cert) {
		// Null for a non-X.509 certificate or when set throws. The issuer is taken as
		// getIssuerDN().toString(). Hashtable lookups by the result depend on
		// IssuerAndSerialNumber's equals and hashCode over that issuer and the serial number.
		if (!(cert instanceof X509Certificate)) {
			return null;
		}

		X509Certificate x509cert = (X509Certificate) cert;
		IssuerAndSerialNumber temp = null;
		try {

			temp = new IssuerAndSerialNumber();

			temp.set(x509cert.getIssuerDN().toString(),
					x509cert.getSerialNumber());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return temp;
	}

	public byte[] getEncoded() throws ASN1Exception {
		// DER gives a single byte form for a given owner, creator, entry order and extension set.
		DEREncoder encoder = new DEREncoder();
		encode(encoder);
		return encoder.toByteArray();
	}

}
