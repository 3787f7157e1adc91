package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509SubjectName;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * 2.5.29.30 Name Constraints.
 * Contains restrictions on subject name.
 * This extensions must be Critical
 */
public class NameConstraints extends Extension implements MultiValueExtension {
	/** Object Identifier : 2.5.29.30 */
	public static final String OID = "2.5.29.30";

	private GeneralSubTrees permST;
	private GeneralSubTrees exclST;

	/**
	 * NameConstraints Construcotr
	 */
	public NameConstraints() {
		permST = new GeneralSubTrees();
		exclST = new GeneralSubTrees();

		setExtensionID(OID);
		setCritical(true);
	}

	/**
	 * Construct Object from Extension Value octets
	 * @param octet		Extension value
	 * @exception		ASN1Exception Failed to parse octets
	 */
	public NameConstraints(byte[] octet) throws ASN1Exception {
		this();
		extVal = (byte[])octet.clone();
		decodeExtValue0();
	}

	/**
	 * Get permitted subtree list
	 */
	public GeneralSubTrees getPermittedSubTrees() {
		return permST;
	}

	/**
	 * Get excluded subtree list
	 */
	public GeneralSubTrees getExcludedSubTrees() {
		return exclST;
	}

	/**
	 * Get permitted subtree list size
	 * @return permitted subtree list size
	 */
	public int sizeOfPermittedSubTree() {
		return permST.size();
	}

	/**
	 * Get excluded subtree list size
	 * @return excluded subtree list size
	 */
	public int sizeOfExcludedSubTree() {
		return exclST.size();
	}

	/**
	 * Clear all elements in permitted List
	 *
	 */
	public void clearPermittedSubTree() {
		modified = true;
		permST.clear();
	}

	/**
	 * Clear all elements in excluded List
	 *
	 */
	public void clearExcludedSubTree() {
		modified = true;
		exclST.clear();
	}

	/**
	 * Add a permitted GeneralSubTree to NameConstraints
	 *
	 * @param st	permit GeneralSubTree.
	 *
	 */
	public void addPermittedSubTree(GeneralSubTree st) {
		modified = true;
		permST.add(st);
	}

	/**
	 * Add a permitted GeneralName with minimum value to NameConstraints
	 *
	 * @param gn		GeneralName to be permitted.
	 * @param min		minimum value
	 *
	 */
	public void addPermittedSubTree(GeneralName gn, int min) {
		modified = true;
		permST.add(new GeneralSubTree(gn, min, -1));
	}

	/**
	 * Add a permitted GeneralName with minimum and maximum value to NameConstraints
	 *
	 * @param gn		GeneralName to be permitted.
	 * @param min		minimum value
	 * @param max		maximum value
	 *
	 */
	public void addPermittedSubTree(GeneralName gn, int min, int max) {
		modified = true;
		permST.add(new GeneralSubTree(gn, min, max));
	}

	/**
	 * Add a excluded GeneralSubTree to NameConstraints
	 *
	 * @param st	exclude GeneralSubTree.
	 *
	 */
	public void addExcludedSubTree(GeneralSubTree st) {
		modified = true;
		exclST.add(st);
	}

	/**
	 * Add a excluded GeneralName with minimum value to NameConstraints
	 *
	 * @param gn		GeneralName to be excluded.
	 * @param min		minimum value
	 *
	 */
	public void addExcludedSubTree(GeneralName gn, int min) {
		modified = true;
		exclST.add(new GeneralSubTree(gn, min, -1));
	}

	/**
	 * Add a excluded GeneralName with minimum and maximum value to NameConstraints
	 *
	 * @param gn		GeneralName to be excluded.
	 * @param min		minimum value
	 * @param max		maximum value
	 *
	 */
	public void addExcludedSubTree(GeneralName gn, int min, int max) {
		modified = true;
		exclST.add(new GeneralSubTree(gn, min, max));
	}

	protected void encodeExtValue() throws ASN1Exception {

		DEREncoder edr = new DEREncoder();
		int eint = edr.encodeSequence();
		{
			if (permST.size() > 0) {
				edr.nextIsImplicit(ASN1Tag.makeContextTag(0));
				permST.encode(edr);
			}
			if (exclST.size() > 0) {
				edr.nextIsImplicit(ASN1Tag.makeContextTag(1));
				exclST.encode(edr);
			}
		}
		edr.endOf(eint);
		extVal = edr.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {

		BERDecoder dcr = new DERDecoder(extVal);
		int parent = dcr.decodeSequence();
		if (dcr.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == false) {
			dcr.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permST.decode(dcr);
		} else 
			permST.clear();

		if (dcr.nextIsOptional(ASN1Tag.makeExplicitTag(1)) == false){
			dcr.nextIsImplicit(ASN1Tag.makeContextTag(1));
			exclST.decode(dcr);
		} else
			exclST.clear();
		dcr.endOf(parent);
	}

	protected boolean shouldOmitted() {
		return permST.size() == 0 && exclST.size() == 0;
	}
	private void loadSubTrees(String prefix, Properties props, GeneralSubTrees subTree) {
		int idx = 1;
		int min;
		int max;
		for (subTree.clear(); ; idx++) {
			String base = props.getProperty(prefix + idx + ".base");
			if (base == null)
				break;
			
			min = 0;
			// -1 : no maximum
			max = -1;
			String minStr = props.getProperty(prefix + idx + ".min");
			String maxStr = props.getProperty(prefix + idx + ".max");
			if (minStr != null) {
				min = Integer.parseInt(minStr);
				if (min < 0)
					min = 0;
			}
			if (maxStr != null) {
				max = Integer.parseInt(maxStr);
				if (max < 0)
					max = -1;
				if (max < min)
					max = -1;
			}
			GeneralName gn = new GeneralName();
			gn.setFromString(base);
			subTree.add(new GeneralSubTree(gn, min, max));
		}
	}
	public boolean loadExtension(boolean critical, String value, X509Certificate provider_cert, 
								 String prefix, Properties props) {
		loadSubTrees(prefix + "permit.", props, permST);
		loadSubTrees(prefix + "exclude.", props, exclST);
		return (permST.size() > 0 || exclST.size() > 0);
	}

	public void toString(StringBuffer buf, int indent) {
		indent(buf, indent);
		buf.append("X509v3 Name Constraints:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		if (shouldOmitted()) {
			indent(buf, indent + 1);
			buf.append("<empty>");
		} else {
			if (permST.size() > 0) {
				indent(buf, indent + 1);
				buf.append("Permitted Sub Trees:\n");
				permST.toString(buf, indent + 2);
			}

			if (exclST.size() > 0) {
				indent(buf, indent + 1);
				buf.append("Excluded Sub Trees:\n");
				exclST.toString(buf, indent + 2);
			}
		}
	}

	/**
	 * merge NameConstraints with passed one.
	 * passed permitted SubTree is INTERSECTED with before permitted SubTree,
	 * And passed excluded list is UNIONED with before excluded SubTree.
	 *
	 * @param nc NameConstraints to be merged.
	 */
	public void merge(NameConstraints nc) {
		GeneralSubTrees est = nc.getExcludedSubTrees();
		exclST.union(est);

		GeneralSubTrees pst = nc.getPermittedSubTrees();

		if (permST.size() == 0)
			permST = GeneralSubTrees.getWidestSubTrees();

		permST = permST.intersect(pst);
	}

	/**
	 * Verify a X509SubjectName against this NameConstraints
	 * NameConstraints must be not null
	 *
	 * Internally uses verify method to verify X509SubjectName's subject Name and subjectAltName
	 * 
	 * @param sn Subject name to be verified.
	 * @return If false name is not compatible with this NameConstraints
	 */
	public boolean verify(X509SubjectName sn) throws CertificateException {
		if (sn == null)
			return false;
		Name n = sn.getSubjectName();
		if (verify(n) == false)
			return false;
		SubjectAltName san = sn.getSubjectAltName();
		if (san != null) {
			for (int i = 0 ; i < san.size() ; i++) {
				GeneralNameInterface gn = san.elementAt(i).getGeneralNameInterface();
				if (verify(gn) == false)
					return false;
			}
		}
		return true;
	}

	/**
	 * Verify a Certificate against this NameConstraints
	 * NameConstraints must be not null
	 *
	 * Internally uses verify method to verify Certificate's subject Name and subjectAltName
	 * 
	 * @param c Certificate to be verified.
	 * @return If false name is not compatible with this NameConstraints
	 */
	public boolean verify(X509Certificate c) throws IOException {
		if (c == null)
			return false;
		try {
			X509CertImpl xi;
			if (c instanceof X509CertImpl)
				xi = (X509CertImpl)c;
			else
				xi = new X509CertImpl(c.getEncoded());
			Name n = (Name) xi.getSubjectDN();
			if (verify(n) == false)
				return false;
			// SubjectAltName extension
			byte[] sanb = xi.getExtensionValue("2.5.29.17");
			if (sanb != null) {
				SubjectAltName san = new SubjectAltName(sanb);
				for (int i = 0 ; i < san.size() ; i++) {
					GeneralNameInterface gn = san.elementAt(i).getGeneralNameInterface();
					if (verify(gn) == false)
						return false;
				}
			}
		} catch (Exception ce) {
			throw new IOException("Failed to verify Certificate : " + ce.getMessage());
		}
		return true;
	}
	/**
	 * Verify a GeneralNameInterface(Name, EDIPartyName, etc,) against this NameConstraints
	 * NameConstraints must be not null
	 * 
	 * @param gni Name to be verified.
	 * @return If false name is not compatible with this NameConstraints
	 */
	public boolean verify(GeneralNameInterface gni) {
		if (gni == null)
			return false;

		if (permST == null)
			return false;

		if (exclST.size() > 0) {
			for (int i=0 ; i < exclST.size() ; i++) {
				switch (exclST.getGeneralNameInterface(i).constrains(gni)) {
				case 0:
				case 1:
					return false;
				}
			}
		}

		boolean weCraim = false;

		if (permST.size() > 0) {
			for (int i=0 ; i < permST.size() ; i++) {
				switch (permST.getGeneralNameInterface(i).constrains(gni)) {
				case 0:
				case 1:
					return true;

				case 2:
				case 3:
					weCraim = true;
					break;
				}
			}
			if (weCraim)
				return false;
		}

		return true;
	}
}
