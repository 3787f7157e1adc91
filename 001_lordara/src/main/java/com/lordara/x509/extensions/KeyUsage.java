package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * 2.5.29.15 Key Usage.
 * Contains key information usages. Default value is 0.
 */

public class KeyUsage extends Extension implements SettableExtension {
	/** Object Identifier : 2.5.29.15 */
	public static final String OID = "2.5.29.15";

	/** Key Usage : Digital Signature */
	public static final int DIGITAL_SIGNATURE = 0x8000;
	/** Key Usage : Non Repudiation */
	public static final int NON_REPUDIATION = 0x4000;
	/** Key Usage : Key Encipherment */
	public static final int KEY_ENCIPHERMENT = 0x2000;
	/** Key Usage : Data Encipherment */
	public static final int DATA_ENCIPHERMENT = 0x1000;
	/** Key Usage : Key Agreement */
	public static final int KEY_AGREEMENT = 0x0800;
	/** Key Usage : Key Certificate Sign */
	public static final int KEY_CERT_SIGN = 0x0400;
	/** Key Usage : CRL Sign */
	public static final int CRL_SIGN = 0x0200;
	/** Key Usage : Encipher Only */
	public static final int ENCIPHER_ONLY =0x0100;
	/** Key Usage : Decipher Only */
	public static final int DECIPHER_ONLY =0x80;

	private byte unusedbits;
	private int usage;
	private static final byte[] CLEARMASKS = {
		(byte)0xFF,
		(byte)0xFE,
		(byte)0xFC,
		(byte)0xF8,
		(byte)0xF0,
		(byte)0xE0,
		(byte)0xC0,
		(byte)0x80,
		(byte)0x00
	};

	/**
	 * create KeyUsage Extension object.
	 */
	public KeyUsage() {
		this(true, 0);
	}

	public KeyUsage(boolean critical, int usage) {
		setExtensionID(OID);
		setCritical(critical);
		unusedbits = 0;
		this.usage = usage;
	}

	/**
	 * Construct an object from Extension Values
	 * @param octet 	Extension value
	 * @exception		ASN1Exception Failed to parse octets
	 */
	public KeyUsage(byte[] octet) throws ASN1Exception {
		this();
		extVal = (byte[])octet.clone();
		decodeExtValue0();
	}

	/**
	 * Check if specified key usage is set.
	 * Applications should use one of following public static final value as parameter.
	 * <ul>
	 * 	<li> {@link #DIGITAL_SIGNATURE KeyUsage.DIGITAL_SIGNATURE} </li>
	 * 	<li> {@link #NON_REPUDIATION KeyUsage.NON_REPUDIATION} </li>
	 * 	<li> {@link #KEY_ENCIPHERMENT KeyUsage.KEY_ENCIPHERMENT} </li>
	 * 	<li> {@link #DATA_ENCIPHERMENT KeyUsage.DATA_ENCIPHERMENT} </li>
	 * 	<li> {@link #KEY_AGREEMENT KeyUsage.KEY_AGREEMENT} </li>
	 * 	<li> {@link #KEY_CERT_SIGN KeyUsage.KEY_CERT_SIGN} </li>
	 * 	<li> {@link #CRL_SIGN KeyUsage.CRL_SIGN}
	 * 	<li> {@link #ENCIPHER_ONLY KeyUsage.ENCIPHER_ONLY}
	 * 	<li> {@link #DECIPHER_ONLY KeyUsage.DECIPHER_ONLY}
	 * </ul>
	 * @param usage 	Needed key usage. bit;
	 * @return 			If true Specified key usage is set.
	 */
	public boolean isProperUsage(int usage) {
		return((this.usage & usage) != 0);
	}

	/**
	 * Set specified key usage.
	 * Applications should use one of following public static final value as parameter.
	 * <ul>
	 * 	<li> {@link #DIGITAL_SIGNATURE KeyUsage.DIGITAL_SIGNATURE} </li>
	 * 	<li> {@link #NON_REPUDIATION KeyUsage.NON_REPUDIATION} </li>
	 * 	<li> {@link #KEY_ENCIPHERMENT KeyUsage.KEY_ENCIPHERMENT} </li>
	 * 	<li> {@link #DATA_ENCIPHERMENT KeyUsage.DATA_ENCIPHERMENT} </li>
	 * 	<li> {@link #KEY_AGREEMENT KeyUsage.KEY_AGREEMENT} </li>
	 * 	<li> {@link #KEY_CERT_SIGN KeyUsage.KEY_CERT_SIGN} </li>
	 * 	<li> {@link #CRL_SIGN KeyUsage.CRL_SIGN} </li>
	 * 	<li> {@link #ENCIPHER_ONLY KeyUsage.ENCIPHER_ONLY} </li>
	 * 	<li> {@link #DECIPHER_ONLY KeyUsage.DECIPHER_ONLY} </li>
	 * </ul>
	 * @param usage 	Additinal key usage. bit;
	 */
	public void setUsage(int usage) {
		modified = true;
		unusedbits = 0;

		this.usage |= usage;
	}

	/**
	 * Clear specified key usage.
	 * Applications should use one of following public static final value as parameter.
	 * <ul>
	 * 	<li> {@link #DIGITAL_SIGNATURE KeyUsage.DIGITAL_SIGNATURE} </li>
	 * 	<li> {@link #NON_REPUDIATION KeyUsage.NON_REPUDIATION} </li>
	 * 	<li> {@link #KEY_ENCIPHERMENT KeyUsage.KEY_ENCIPHERMENT} </li>
	 * 	<li> {@link #DATA_ENCIPHERMENT KeyUsage.DATA_ENCIPHERMENT} </li>
	 * 	<li> {@link #KEY_AGREEMENT KeyUsage.KEY_AGREEMENT} </li>
	 * 	<li> {@link #KEY_CERT_SIGN KeyUsage.KEY_CERT_SIGN} </li>
	 * 	<li> {@link #CRL_SIGN KeyUsage.CRL_SIGN}
	 * 	<li> {@link #ENCIPHER_ONLY}
	 * 	<li> {@link #DECIPHER_ONLY}
	 * </ul>
	 * @param usage 	Usage to be removed. bit;
	 */
	public void clearUsage(int usage) {
		modified = true;
		unusedbits = 0;

		this.usage &= (~usage);
	}

	/**
	 * Return an array of boolean corresponding to usage bit
	 * @see java.security.cert.X509Certificate#getKeyUsage()
	 * @return Array of boolean.
	 */
	public boolean[] getBooleanArray() {
		boolean[] ret = new boolean[9];

		ret[0] = (usage & DIGITAL_SIGNATURE) != 0;
		ret[1] = (usage & NON_REPUDIATION) != 0;
		ret[2] = (usage & KEY_ENCIPHERMENT) != 0;
		ret[3] = (usage & DATA_ENCIPHERMENT) != 0;
		ret[4] = (usage & KEY_AGREEMENT) != 0;
		ret[5] = (usage & KEY_CERT_SIGN) != 0;
		ret[6] = (usage & CRL_SIGN) != 0;
		ret[7] = (usage & ENCIPHER_ONLY) != 0;
		ret[8] = (usage & DECIPHER_ONLY) != 0;
		
		return ret;
	}

	protected void encodeExtValue() throws ASN1Exception {

		int len = 1;
		if ((usage & 0xFF) > 0)
			len = 2;
		byte[] bout = new byte[3 + len];
		// BIT STRING tag
		bout[0] = 3;
		bout[1] = (len == 2 ? (byte)3 : (byte)2);
		byte last = (byte)(len == 2 ? usage & 0xFF : (usage >>> 8) & 0xFF);
		byte ut = unusedbits;
		// count trailing zero bits of the last content byte
		for (int j = 1 ; ut < 9 ; ut++, j <<=1)
			if ((last & j) != 0)
				break;
		unusedbits = ut;
		bout[2] = unusedbits;
		bout[3] = (byte)((usage >>> 8) & 0xFF);;
		if (len == 2) {
			bout[4] = (byte)(usage & 0xFF);
			bout[4] &= CLEARMASKS[unusedbits];
		} else
			bout[3] &= CLEARMASKS[unusedbits];

		extVal = bout;
	}

	protected void decodeExtValue() throws ASN1Exception {
		byte[] value = extVal;
		// BIT STRING tag
		if (value == null || value.length < 4 || value[0] != 3)
			throw new ASN1Exception("Illegal Encoding");
		byte len = value[1];
		if (len < 2 || value.length < 2 + len)
			throw new ASN1Exception("Illegal Encoding");
		if (value[2] < 0 || value[2] > 7)
			throw new ASN1Exception("Illegal Encoding");
		unusedbits = value[2];
		usage = (value[3] << 8) & 0xFFFF;
		if (len >= 3)
			usage |= (value[4] & 0xFF);
	}

	protected boolean shouldOmitted() {
		return (usage == 0);
	}

	public boolean loadExtension(boolean critical, String value, X509Certificate c) {
		setCritical(critical);
		StringTokenizer st = new StringTokenizer(value, "\t\n\r\f, ");
		while (st.hasMoreTokens()) {
			String r = st.nextToken().toLowerCase();
			if (r.equals("digitalsignature"))
				usage |= DIGITAL_SIGNATURE;
			else if (r.equals("nonrepudiation"))
				usage |= NON_REPUDIATION;
			else if (r.equals("keyencipherment"))
				usage |= KEY_ENCIPHERMENT;
			else if (r.equals("dataencipherment"))
				usage |= DATA_ENCIPHERMENT;
			else if (r.equals("keyagreement"))
				usage |= KEY_AGREEMENT;
			else if (r.equals("keycertsign"))
				usage |= KEY_CERT_SIGN;
			else if (r.equals("crlsign"))
				usage |= CRL_SIGN;
			else if (r.equals("encipheronly"))
				usage |= ENCIPHER_ONLY;
			else if (r.equals("decipheronly"))
				usage |= DECIPHER_ONLY;
		}
		return true;
	}

	public void toString(StringBuffer buf, int indent ) {
		indent(buf, indent);
		buf.append("X509v3 Key Usage:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, indent + 1);

		if (isProperUsage(DIGITAL_SIGNATURE))
			buf.append("Digital Signature, ");
		if (isProperUsage(NON_REPUDIATION))
			buf.append("Non Repudiation, ");
		if (isProperUsage(KEY_ENCIPHERMENT))
			buf.append("Key Encipherment, ");
		if (isProperUsage(DATA_ENCIPHERMENT))
			buf.append("Data Encipherment, ");
		if (isProperUsage(KEY_AGREEMENT))
			buf.append("Key Agreement, ");
		if (isProperUsage(KEY_CERT_SIGN))
			buf.append("Certificate Sign, ");
		if (isProperUsage(CRL_SIGN))
			buf.append("CRL Sign, ");
		if (isProperUsage(ENCIPHER_ONLY))
			buf.append("Encipher Only, ");
		if (isProperUsage(DECIPHER_ONLY))
			buf.append("Decipher Only");

		if (buf.charAt(buf.length() - 1) == ' ')
			buf.delete(buf.length() - 2, buf.length());
		buf.append('\n');
	}
}
