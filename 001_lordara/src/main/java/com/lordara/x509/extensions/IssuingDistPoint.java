package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * 2.5.29.28 Issuing Distribution Point
 */
public class IssuingDistPoint extends Extension implements MultiValueExtension {
	/** Object Identifier : 2.5.29.28 */
	public static final String OID = "2.5.29.28";

	private DPN dpn;
	private boolean onlyUsrcrt;
	private boolean onlyCAcrt;
	private ReasonFlags onlySomeReasons;
	private boolean indirect;

	/**
	 * In this class only decoding sets this flag; loadExtension leaves it unchanged.
	 */
	private boolean onlyAC;

	public IssuingDistPoint() {
		dpn = null;
		onlyUsrcrt = false;
		onlyCAcrt = false;
		onlySomeReasons = null;
		indirect = false;
		onlyAC = false;

		setExtensionID(OID);

		// A new Issuing Distribution Point is marked critical, as the X.509 profile requires for
		// this extension.
		setCritical(true);
	}

	/**
	 * Construct Object from Extension Value octets
	 * @param octet Extension value
	 * @throws ASN1Exception Failed to parse octets
	 */
	public IssuingDistPoint(byte[] octet) throws ASN1Exception {
		// The array is copied so later changes by the caller do not alter the stored value.
		extVal = (byte[])octet.clone();
		decodeExtValue0();
	}

	/**
	 * Set if CRL only contains user certificates
	 * @param a If true CRL only contains user certificates
	 */
	public void setContainUserCert(boolean a) {
		modified = true;
		onlyUsrcrt = a;
	}

	/**
	 * Set if CRL only contains CA certificates
	 * @param a If true CRL only contains CA certificates
	 */
	public void setContainCACert(boolean a) {
		modified = true;
		onlyCAcrt = a;
	}

	/**
	 * Set if CRL is issued Indirectly
	 * @param a If true CRL is issued Indirectly
	 */
	public void setIndirect(boolean a) {
		modified = true;
		indirect = a;
	}

	/**
	 * Add a Reason to extension
	 * If same reason was set before, it is ignored
	 *
	 * @param 	bitnum Reason bitnum
	 */
	public void setReason(int bitnum){
		modified = true;
		if (onlySomeReasons == null)
			onlySomeReasons = new ReasonFlags();
		onlySomeReasons.set(bitnum);
	}

	/**
	 * Delete Reason bitnum in extension
	 *
	 * @param 	bitnum Reason bitnum
	 */
	public void unsetReason(int bitnum) {
		modified = true;
		// With no reasons set, this creates an empty ReasonFlags, so [3] is then encoded and
		// containReason no longer returns true for every reason.
		if (onlySomeReasons == null) 
			onlySomeReasons = new ReasonFlags();

		onlySomeReasons.unset(bitnum);
	}

	/**
	 * Add a DistributionPoint name. Only GeneralName type is supported.
	 *
	 * @param 	gn GeneralName type DistributionPoint name
	 */
	public void addDistPoint(GeneralName gn) {

		modified = true;
		if (dpn == null) {
			dpn = new DPN();
		}
		dpn.fullName.add(gn);		
	}

	/**
	 * Clear all DistributionPoint name saved in extension.
	 */
	public void clearDistPoint() {
		modified = true;
		if (dpn != null)
			dpn.fullName.clear();
	}

	/**
	 * Get count of DistributionPoint Name.
	 */
	public int sizeDistPoint() {
		return(dpn == null ? 0 : dpn.fullName.size());
	}

	/**
	 * Get DistributionPoint List.
	 */
	public Enumeration elementDistPoint() {
		// Without any names an empty enumeration is returned, never null.
		return(dpn == null ? new Vector().elements() : dpn.fullName.elements());
	}

	/**
	 * Check if CRL contain only user certificates
	 * @return true if CRL contain only user certificates
	 */
	public boolean containOnlyUserCert() {
		return(onlyUsrcrt);
	}

	/**
	 * Check if CRL contain only CA certificates
	 * @return true if CRL contain only CA certificates
	 */
	public boolean containOnlyCACert() {
		return(onlyCAcrt);
	}

	/**
	 * Check if CRL is issued indirectly
	 * @return true if CRL is issued indirectly
	 */
	public boolean isIndirect() {
		return(indirect);
	}

	/**
	 * Check if CRL contains specified reason
	 * @param bitnum Reason bitnum
	 * @return If true CRL contains specified reason
	 */
	public boolean containReason(int bitnum) {
		// No onlySomeReasons field means the CRL is not limited by reason, so every reason counts
		// as covered.
		if (onlySomeReasons == null)
			return true;

		return(onlySomeReasons.isAReason(bitnum));
	}

	/**
	 * Fields are written in tag order 0 to 5, and each boolean only when true, since DER omits a
	 * value equal to its DEFAULT FALSE.
	 */
	protected void encodeExtValue() throws ASN1Exception {

		DEREncoder encoder = new DEREncoder();
		int dint = encoder.encodeSequence();
		if (dpn != null) {
			// distributionPoint is tagged explicitly because DistributionPointName is a CHOICE,
			// which cannot take an implicit tag.
			int dint2 = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
			dpn.encode(encoder);
			encoder.endOf(dint2);
		}
		if (onlyUsrcrt) {
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
			encoder.encodeBoolean(onlyUsrcrt);
		}
		if (onlyCAcrt){
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(2));
			encoder.encodeBoolean(onlyCAcrt);
		}
		if (onlySomeReasons != null){
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(3));
			onlySomeReasons.encode(encoder);
		}
		if (indirect){
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(4));
			encoder.encodeBoolean(indirect);
		}
		if (onlyAC){
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(5));
			encoder.encodeBoolean(onlyAC);
		}
		encoder.endOf(dint);
		extVal = encoder.toByteArray();
	}	

	protected void decodeExtValue() throws ASN1Exception {

		DERDecoder decoder = new DERDecoder(extVal);
		int dint = decoder.decodeSequence();
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			dpn = null;
		} else {
			int dint2 = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			if (dpn == null) {
				dpn = new DPN();
			}
			dpn.decode(decoder);
			decoder.endOf(dint2);
		}

		// An absent [1] means its DEFAULT value, false; [2], [4] and [5] follow the same rule.
		if (decoder.nextIsDefault(ASN1Tag.makeContextTag(1))) {
			onlyUsrcrt = false;
		} else {
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
			onlyUsrcrt = decoder.decodeBoolean();
		}
		if (decoder.nextIsDefault(ASN1Tag.makeContextTag(2))) {
			onlyCAcrt = false;
		} else {
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(2));
			onlyCAcrt = decoder.decodeBoolean();
		}
		if (decoder.nextIsOptional(ASN1Tag.makeContextTag(3))) {
			onlySomeReasons = null;
		} else {
			// A fresh ReasonFlags is used so bits from an earlier state do not carry over.
			onlySomeReasons = new ReasonFlags();
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(3));
			onlySomeReasons.decode(decoder);
		}
		if (decoder.nextIsDefault(ASN1Tag.makeContextTag(4))) {
			indirect = false;
		} else {
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(4));
			indirect = decoder.decodeBoolean();
		}
		if (decoder.nextIsDefault(ASN1Tag.makeContextTag(5))) {
			onlyAC = false;
		} else {
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(5));
			onlyAC = decoder.decodeBoolean();
		}
		decoder.endOf(dint);
	}	

	/**
	 * With every field absent or false the value would be an empty SEQUENCE, so the extension is
	 * left out.
	 */
	protected boolean shouldOmitted() {
		return (dpn == null &&
				onlyUsrcrt == false &&
				onlyCAcrt == false &&
				onlySomeReasons == null &&
				indirect == false &&
				onlyAC == false);
	}

	public boolean loadExtension(boolean critical, String oid, X509Certificate provider_cert, 
								 String prefix, Properties props) {
		String p;
		String val;
		setCritical(critical);
		{
			p = prefix + "onlyUserCerts";
			val = props.getProperty(p);
			// A missing key means false; Boolean.valueOf gives true only for "true", ignoring
			// case, so any other text also means false.
			onlyUsrcrt = (val == null? false : Boolean.valueOf(val).booleanValue());
			p = prefix + "onlyCACerts";
			val = props.getProperty(p);
			onlyCAcrt = (val == null? false : Boolean.valueOf(val).booleanValue());
		}
		{
			p = prefix + "indirect";
			val = props.getProperty(p);
			indirect = (val == null? false : Boolean.valueOf(val).booleanValue());
		}
		{
			p = prefix + "onlySomeReasons";
			val = props.getProperty(p);
			// When the key is absent, any reasons already set are kept rather than reset.
			if (val != null) {
				onlySomeReasons = new ReasonFlags();
				onlySomeReasons.setReasons(val);
			}
		}
		{
			// Names are cleared so a reload replaces them; if no distPoint keys exist, an existing
			// dpn stays non-null with no names.
			if (dpn != null)
				dpn.fullName.clear();
			int idx = 1;
			// Keys are read from distPoint.1 upward and the first missing index ends the list, so
			// with distPoint.1, distPoint.2 and distPoint.4 only two names are loaded.
			for (;; idx++) {
				p = prefix + "distPoint." + idx;
				val = props.getProperty(p);
				if (val == null)
					break;
				{
					GeneralName gn = new GeneralName();
					gn.setFromString(val);
					if (dpn == null)
						dpn = new DPN();
					dpn.fullName.add(gn);
				}
			}
		}
		return true;
	}

	public void toString(StringBuffer buf, int indent) {
		indent(buf, indent);
		buf.append("X509v3 Issuing Distribution Point:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		if (dpn != null) {
			indent(buf, indent + 1);
			buf.append("Distribution Point:");
			buf.append('\n');
			dpn.toString(buf, indent+2);
		}

		if (onlyUsrcrt) {
			indent(buf, indent + 1);
			buf.append("Only contains user certificates\n");
		}
		if (onlyCAcrt) {
			indent(buf, indent + 1);
			buf.append("Only contains CA certificates\n");
		}
		if (onlySomeReasons != null && onlySomeReasons.isClean() == false) {
			indent(buf, indent + 1);
			buf.append("Only contains following Reasons : ");
			buf.append(onlySomeReasons.toString());
			buf.append('\n');
		}
		if (indirect) {
			indent(buf, indent + 1);
			buf.append("Indirect CRL\n");
		}
		if (onlyAC) {
			indent(buf, indent + 1);
			buf.append("Only contains Attribute Certificates\n");
		}
	}
}
