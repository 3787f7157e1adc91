/*
 * Builds three static lookup maps from a fixed text table once, when the class is initialised, and
 * answers OID-to-name, name-to-OID and OID-to-category queries from them. Each table row starts
 * with its category number, followed by entries of the form OID, primary name, then aliases, all
 * separated by spaces. Name lookups use upper-cased keys, so any spelling of a name or alias
 * matches. OID lookups need the exact dotted string.
 */
package com.lordara.asn1;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The table of object identifiers and their names. The first name of an entry
 * is the one getNamebyOID() returns; for algorithms it is the name the JCA
 * getInstance() methods take. Names are looked up ignoring case.
 */
public class OIDDictionary
{
	// category (0 attribute, 1 algorithm, 2 extension), then "OID name [alias ...]"
	private static final String[][] TABLE = {
		{ "0",
		  "2.5.4.3 CN commonName", "2.5.4.4 SURNAME SN", "2.5.4.5 SERIALNUMBER SERIAL",
		  "2.5.4.6 C countryName", "2.5.4.7 L localityName", "2.5.4.8 ST S stateOrProvinceName",
		  "2.5.4.9 STREET streetAddress", "2.5.4.10 O organizationName", "2.5.4.11 OU organizationalUnitName",
		  "2.5.4.12 T title", "2.5.4.42 GIVENNAME", "2.5.4.43 INITIALS", "2.5.4.44 GENERATION",
		  "2.5.4.46 DNQ DNQUALIFIER", "1.2.840.113549.1.9.1 EMAILADDRESS EMAIL E",
		  "1.2.840.113549.1.9.2 unstructuredName", "1.2.840.113549.1.9.8 unstructuredAddress",
		  "0.9.2342.19200300.100.1.1 UID userid", "0.9.2342.19200300.100.1.3 MAIL",
		  "0.9.2342.19200300.100.1.25 DC domainComponent" },
		{ "1",
		  "1.2.840.113549.1.1.1 RSA rsaEncryption", "1.2.840.10040.4.1 DSA",
		  "1.2.840.10046.2.1 DH DiffieHellman", "1.2.410.200004.1.21 KCDSA", "1.2.840.10045.4.1.2.1 ECDSA",
		  "1.3.14.3.2.26 SHA1 SHA-1 SHA", "1.2.840.113549.2.5 MD5", "1.2.840.113549.2.2 MD2",
		  "1.2.410.200004.1.2 HAS160", "1.3.36.3.2.1 RIPEMD160",
		  "2.16.840.1.101.3.4.2.1 SHA-256 SHA256",
		  "1.2.840.113549.2.7 HMACwithSHA1 HmacSHA1",
		  "1.2.840.113549.1.1.2 MD2withRSA", "1.2.840.113549.1.1.4 MD5withRSA",
		  "1.2.840.113549.1.1.5 SHA1withRSA", "1.2.840.113549.1.1.11 SHA256withRSA",
		  "1.2.840.10040.4.3 SHA1withDSA",
		  "1.2.410.200004.1.22 HAS160withKCDSA", "1.2.410.200004.1.23 SHA1withKCDSA",
		  "1.2.840.113549.1.5.1 PBEWithMD2AndDES", "1.2.840.113549.1.5.3 PBEWithMD5AndDES",
		  "1.2.840.113549.1.5.4 PBEWithMD2AndRC2", "1.2.840.113549.1.5.6 PBEWithMD5AndRC2",
		  "1.2.840.113549.1.5.10 PBEWithSHA1AndDES", "1.2.840.113549.1.5.11 PBEWithSHA1AndRC2",
		  "1.2.840.113549.1.5.12 PBKDF2", "1.2.840.113549.1.5.13 PBES2", "1.2.840.113549.1.5.14 PBMAC1",
		  "1.2.840.113549.1.12.1.3 PBEWithSHAAnd3KeyTripleDES", "1.2.840.113549.1.12.1.4 PBEWithSHAAnd2KeyTripleDES",
		  "1.2.840.113549.1.12.1.5 PBEWithSHAAnd128BitRC2", "1.2.840.113549.1.12.1.6 PBEWithSHAAnd40BitRC2",
		  "1.2.410.200004.1.15 PBEWithSHA1AndSeedcbc",
		  "1.3.14.3.2.7 DEScbc", "1.2.840.113549.3.7 DESedecbc", "1.2.840.113549.3.2 RC2cbc",
		  "1.2.410.200004.1.4 Seedcbc" },
		{ "2",
		  "2.5.29.14 SubjectKeyIdentifier", "2.5.29.15 KeyUsage", "2.5.29.16 PrivateKeyUsagePeriod",
		  "2.5.29.17 SubjectAltName", "2.5.29.18 IssuerAltName", "2.5.29.19 BasicConstraints",
		  "2.5.29.20 CRLNumber", "2.5.29.21 ReasonCode", "2.5.29.23 HoldInstructionCode",
		  "2.5.29.24 InvalidityDate", "2.5.29.27 DeltaCRLIndicator", "2.5.29.28 IssuingDistributionPoint",
		  "2.5.29.29 CertificateIssuer", "2.5.29.30 NameConstraints", "2.5.29.31 CRLDistributionPoints",
		  "2.5.29.32 CertificatePolicies", "2.5.29.33 PolicyMappings", "2.5.29.35 AuthorityKeyIdentifier",
		  "2.5.29.36 PolicyConstraints", "2.5.29.37 ExtendedKeyUsage", "2.5.29.54 InhibitAnyPolicy",
		  "1.3.6.1.5.5.7.1.1 AuthorityInfoAccess", "1.3.6.1.5.5.7.1.11 SubjectInfoAccess",
		  "2.16.840.1.113730.1.1 NetscapeCertType", "2.16.840.1.113730.1.2 NetscapeBaseURL",
		  "2.16.840.1.113730.1.3 NetscapeRevocationURL", "2.16.840.1.113730.1.4 NetscapeCARevocationURL",
		  "2.16.840.1.113730.1.7 NetscapeRenewalURL", "2.16.840.1.113730.1.8 NetscapeCAPolicyURL",
		  "2.16.840.1.113730.1.12 NetscapeSSLServerName", "2.16.840.1.113730.1.13 NetscapeComment" },
	};

	/**
	 * Maps each dotted OID to its primary name only; aliases never appear here.
	 */
	private static Hashtable nameByOID = new Hashtable();
	/**
	 * Keys are upper-cased primary names and aliases. If two entries shared a name, the later
	 * entry in the table would replace the earlier one.
	 */
	private static Hashtable oidByName = new Hashtable();
	/**
	 * Holds the category as an Integer taken from the first cell of the row the OID sits in.
	 */
	private static Hashtable categoryByOID = new Hashtable();

	/**
	 * Runs after TABLE and the three maps above are initialised, because static initialisers run
	 * in text order. Moving this block above them would hit a NullPointerException.
	 */
	static
	{
		for (int i = 0; i < TABLE.length; i++)
		{
			Integer category = Integer.valueOf(TABLE[i][0]);
			for (int j = 1; j < TABLE[i].length; j++)
			{
				StringTokenizer st = new StringTokenizer(TABLE[i][j]);
				String oid = st.nextToken();
				// Each entry needs at least an OID and a name. A lone OID would make this
				// nextToken throw NoSuchElementException and fail class initialisation.
				nameByOID.put(oid, st.nextToken());
				categoryByOID.put(oid, category);
				oidByName.put(((String)nameByOID.get(oid)).toUpperCase(), oid);
				while (st.hasMoreTokens())
					oidByName.put(st.nextToken().toUpperCase(), oid);
			}
		}
	}

	/** @return the dotted OID of a name, or null if unknown. */
	public static String getOIDbyName(String name)
	{
		// Null in gives null out. Otherwise the name is upper-cased to match the stored keys, so
		// "sha-256" and "SHA256" both give 2.16.840.1.101.3.4.2.1.
		return (name == null) ? null : (String)oidByName.get(name.toUpperCase());
	}

	/** @return the name of a dotted OID, or null if unknown. */
	public static String getNamebyOID(String oid)
	{
		// There is no case folding or normalisation: the OID must match the table text exactly, or
		// null is returned.
		return (oid == null) ? null : (String)nameByOID.get(oid);
	}

	/** @return 0 attribute, 1 algorithm, 2 extension, or -1 if unknown. */
	public static int getCategorybyOID(String oid)
	{
		// A null OID and an OID missing from the table both end up as -1.
		Integer c = (oid == null) ? null : (Integer)categoryByOID.get(oid);
		return (c == null) ? -1 : c.intValue();
	}
}
