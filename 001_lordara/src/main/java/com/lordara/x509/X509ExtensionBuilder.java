/*
 * Turns raw X.509 extension bytes into typed extension objects by mapping extension OIDs to
 * constructors of specialized Extension subclasses. The static initializer loads each implementing
 * class by name and registers its public constructor that takes a single byte array, keyed by the
 * dotted OID string, in a shared table. The build overloads look up that table. When a constructor
 * is found, they invoke it with the encoded value and copy the critical flag. When no constructor
 * is registered, or construction throws, they fall back to a generic Extension carrying the OID,
 * the flag and the bytes. Only the static initializer writes the table.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.ExtensionBuilder;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public final class X509ExtensionBuilder implements ExtensionBuilder
{
    // register already known extensions at static initialize time.
    private static Hashtable   exts;

    /**
    * Cached class objects used by the static initializer
    */
    static Class byteArrayClass;
    static Class authorityInfoAccessClass;
    static Class subjectInfoAccessClass;
    static Class subjectKeyIdentifierClass;
    static Class keyUsageClass;
    static Class privKeyUsagePeriodClass;
    static Class subjectAltNameClass;
    static Class issuerAltNameClass;
    static Class basicConstraintsClass;
    static Class crlNumberClass;
    static Class crlReasonClass;
    static Class holdInstructionClass;
    static Class invalidityDateClass;
    static Class deltaCRLIndicatorClass;
    static Class issuingDistPointClass;
    static Class nameConstraintsClass;
    static Class crlDistPointsClass;
    static Class certificatePoliciesClass;
    static Class policyMappingsClass;
    static Class authorityKeyIdentifierClass;
    static Class policyConstraintsClass;
    static Class extKeyUsageClass;
    static Class inhibitAnyPolicyClass;
    static Class netscapeCertTypeClass;
    static Class netscapeBaseURLClass;
    static Class netscapeRevocationURLClass;
    static Class netscapeCARevocationURLClass;
    static Class netscapeCertRenewalURLClass;
    static Class netscapeCAPolicyURLClass;
    static Class netscapeSSLServerNameClass;
    static Class netscapeCommentClass;

    static {
        exts = new Hashtable (32);

        // Constructor signature shared by every registration: one parameter of type byte[], which
        // Class.forName resolves from the JVM array name "[B".
        Class [] args = new Class[1];
	args[0] = (byteArrayClass == null)? (byteArrayClass = loadClass ("[B")) : byteArrayClass;

        // PKIX extension
	addExtension ("1.3.6.1.5.5.7.1.1", 
		      (authorityInfoAccessClass == null)? 
		      (authorityInfoAccessClass = loadClass ("com.lordara.x509.extensions.AuthorityInfoAccess")) :
		      authorityInfoAccessClass,
		      args);
	addExtension ("1.3.6.1.5.5.7.1.11", 
		      (subjectInfoAccessClass == null)?
		      (subjectInfoAccessClass = loadClass ("com.lordara.x509.extensions.SubjectInfoAccess")) :
		      subjectInfoAccessClass,
		      args);
	// Standard certificate and CRL extensions under the 2.5.29 arc; each class must expose a
	// public byte[] constructor or its OID is silently left unregistered.
	addExtension ("2.5.29.14", 
		      (subjectKeyIdentifierClass == null)?
		      (subjectKeyIdentifierClass = loadClass ("com.lordara.x509.extensions.SubjectKeyIdentifier")) :
		      subjectKeyIdentifierClass,
		      args);
	addExtension ("2.5.29.15",
		      (keyUsageClass == null)?
		      (keyUsageClass = loadClass ("com.lordara.x509.extensions.KeyUsage")) :
		      keyUsageClass,
		      args);
	addExtension ("2.5.29.16",
		      (privKeyUsagePeriodClass == null)?
		      (privKeyUsagePeriodClass = loadClass ("com.lordara.x509.extensions.PrivKeyUsagePeriod")) :
		      privKeyUsagePeriodClass,
		      args);
	addExtension ("2.5.29.17",
		      (subjectAltNameClass == null)?
		      (subjectAltNameClass = loadClass ("com.lordara.x509.extensions.SubjectAltName")) :
		      subjectAltNameClass,
		      args);
	addExtension ("2.5.29.18",
		      (issuerAltNameClass == null)?
		      (issuerAltNameClass = loadClass ("com.lordara.x509.extensions.IssuerAltName")) :
		      issuerAltNameClass,
		      args);
	addExtension ("2.5.29.19",
		      (basicConstraintsClass == null)?
		      (basicConstraintsClass = loadClass ("com.lordara.x509.extensions.BasicConstraints")) :
		      basicConstraintsClass,
		      args);
	addExtension ("2.5.29.20",
		      (crlNumberClass == null)?
		      (crlNumberClass = loadClass ("com.lordara.x509.extensions.CRLNumber")) :
		      crlNumberClass,
		      args);
	addExtension ("2.5.29.21",
		      (crlReasonClass == null)?
		      (crlReasonClass = loadClass ("com.lordara.x509.extensions.CRLReason")) :
		      crlReasonClass,
		      args);
	addExtension ("2.5.29.23",
		      (holdInstructionClass == null)?
		      (holdInstructionClass = loadClass ("com.lordara.x509.extensions.HoldInstruction")) :
		      holdInstructionClass,
		      args);
	addExtension ("2.5.29.24",
		      (invalidityDateClass == null)?
		      (invalidityDateClass = loadClass ("com.lordara.x509.extensions.InvalidityDate")) :
		      invalidityDateClass,
		      args);
	addExtension ("2.5.29.27",
		      (deltaCRLIndicatorClass == null)?
		      (deltaCRLIndicatorClass = loadClass ("com.lordara.x509.extensions.DeltaCRLIndicator")) :
		      deltaCRLIndicatorClass,
		      args);
	addExtension ("2.5.29.28",
		      (issuingDistPointClass == null)?
		      (issuingDistPointClass = loadClass ("com.lordara.x509.extensions.IssuingDistPoint")) :
		      issuingDistPointClass,
		      args);
	addExtension ("2.5.29.30", 
		      (nameConstraintsClass == null)?
		      (nameConstraintsClass = loadClass ("com.lordara.x509.extensions.NameConstraints")) :
		      nameConstraintsClass,
		      args);
	addExtension ("2.5.29.31", 
		      (crlDistPointsClass == null)?
		      (crlDistPointsClass = loadClass ("com.lordara.x509.extensions.CRLDistPoints")) :
		      crlDistPointsClass,
		      args);
	addExtension ("2.5.29.32", 
		      (certificatePoliciesClass == null)?
		      (certificatePoliciesClass = loadClass ("com.lordara.x509.extensions.CertificatePolicies")) :
		      certificatePoliciesClass,
		      args);
	addExtension ("2.5.29.33", 
		      (policyMappingsClass == null)?
		      (policyMappingsClass = loadClass ("com.lordara.x509.extensions.PolicyMappings")) :
		      policyMappingsClass,
		      args);
	addExtension ("2.5.29.35", 
		      (authorityKeyIdentifierClass == null)?
		      (authorityKeyIdentifierClass = loadClass ("com.lordara.x509.extensions.AuthorityKeyIdentifier")) :
		      authorityKeyIdentifierClass,
		      args);
	addExtension ("2.5.29.36", 
		      (policyConstraintsClass == null)?
		      (policyConstraintsClass = loadClass ("com.lordara.x509.extensions.PolicyConstraints")) :
		      policyConstraintsClass,
		      args);
	addExtension ("2.5.29.37", 
		      (extKeyUsageClass == null)?
		      (extKeyUsageClass = loadClass ("com.lordara.x509.extensions.ExtKeyUsage")) :
		      extKeyUsageClass,
		      args);
	addExtension ("2.5.29.54", 
		      (inhibitAnyPolicyClass == null)?
		      (inhibitAnyPolicyClass = loadClass ("com.lordara.x509.extensions.InhibitAnyPolicy")) :
		      inhibitAnyPolicyClass,
		      args);
    	
	// netscape extension
	addExtension ("2.16.840.1.113730.1.1",
		      (netscapeCertTypeClass == null)?
		      (netscapeCertTypeClass = loadClass ("com.lordara.vendor.netscape.NetscapeCertType")) :
		      netscapeCertTypeClass,
		      args);
	addExtension ("2.16.840.1.113730.1.2",
		      (netscapeBaseURLClass == null)?
		      (netscapeBaseURLClass = loadClass ("com.lordara.vendor.netscape.NetscapeBaseURL")) :
		      netscapeBaseURLClass,
		      args);
	addExtension ("2.16.840.1.113730.1.3",
		      (netscapeRevocationURLClass == null)?
		      (netscapeRevocationURLClass = loadClass ("com.lordara.vendor.netscape.NetscapeRevocationURL")) :
		      netscapeRevocationURLClass,
		      args);
	addExtension ("2.16.840.1.113730.1.4", 
		      (netscapeCARevocationURLClass == null)?
		      (netscapeCARevocationURLClass = loadClass ("com.lordara.vendor.netscape.NetscapeCARevocationURL")) :
		      netscapeCARevocationURLClass,
		      args);
	addExtension ("2.16.840.1.113730.1.7", 
		      (netscapeCertRenewalURLClass == null)?
		      (netscapeCertRenewalURLClass = loadClass ("com.lordara.vendor.netscape.NetscapeCertRenewalURL")) :
		      netscapeCertRenewalURLClass,
		      args);
	addExtension ("2.16.840.1.113730.1.8", 
		      (netscapeCAPolicyURLClass == null)?
		      (netscapeCAPolicyURLClass = loadClass ("com.lordara.vendor.netscape.NetscapeCAPolicyURL")) :
		      netscapeCAPolicyURLClass,
		      args);
	addExtension ("2.16.840.1.113730.1.12", 
		      (netscapeSSLServerNameClass == null)?
		      (netscapeSSLServerNameClass = loadClass ("com.lordara.vendor.netscape.NetscapeSSLServerName")) :
		      netscapeSSLServerNameClass,
		      args);
	addExtension ("2.16.840.1.113730.1.13", 
		      (netscapeCommentClass == null)?
		      (netscapeCommentClass = loadClass ("com.lordara.vendor.netscape.NetscapeComment")) :
		      netscapeCommentClass,
		      args);
    }

    /**
     * Instances hold no state; every lookup goes through the static table.
     */
    public X509ExtensionBuilder ()
    {
    }


    /**
     * Shorthand for the three-argument build with critical set to false.
     */
    public Extension build (String extOID, byte[] value)
    {
	return (build (extOID, false, value));
    }

    
    /**
     * The lookup key is whatever extOID.get() returns, so it must equal one of the registered
     * strings for a typed result.
     */
    public Extension build (ASN1OID extOID, byte[] value)
    {
	return (build (extOID.get(), false, value));
    }

    public Extension build (ASN1OID extOID, boolean critical, byte [] value)
    {
	return (build(extOID.get(), critical, value));
    }

    
    public Extension build (String extOID, boolean critical, byte[] value)
    {
	Extension	ext = null;

	try {
	    // A null extOID makes Hashtable.get throw NullPointerException, which lands in the catch
	    // block below and produces a generic extension.
	    Constructor c = (Constructor)exts.get (extOID);	    
	    if (c == null) {
		ext = new Extension ();
		ext.setExtensionID (extOID);
		ext.setCritical (critical);
		ext.setExtension (value);
	    } else {
		Object[] args = new Object[1];
		args[0] = value;
		// The cast to Object[] makes the array the varargs array itself, so the byte[] is passed
		// as the one constructor argument rather than being wrapped again; an exception thrown
		// inside the constructor arrives as InvocationTargetException.
		ext = (Extension)c.newInstance ((Object [])args);
		// The typed constructor receives only the encoded bytes, so criticality must be copied
		// afterwards.
		ext.setCritical (critical);
	    }
	} catch (Exception ex) { 
	    // Any failure is printed and replaced by the generic form, so callers get an Extension
	    // instead of an exception.
	    ex.printStackTrace ();
	    ext = new Extension ();
	    ext.setExtensionID (extOID);
	    ext.setCritical (critical);
	    ext.setExtension (value);
	}
	return (ext);
    }

    
    /**
     * Re-types an already parsed generic extension. It returns the same object when its OID is
     * unregistered or construction fails, and a new typed object otherwise.
     */
    public Extension build (Extension gen)
    {
	Extension ext = null;
	try {
	    // If gen is null, this call throws inside the try, the catch assigns gen, and null is
	    // returned.
	    Constructor c = (Constructor)exts.get (gen.getExtOID ());
	    if (c == null)
		return (gen);

	    Object args [] = new Object[1];
	    args[0] = gen.getExtValue ();
	    // Here args is already declared as Object[], so it binds directly as the varargs array,
	    // with the same effect as the cast in the other overload.
	    ext = (Extension)c.newInstance (args);
	    // Only the value and the critical flag are carried over from gen to the new object.
	    ext.setCritical (gen.isCritical ());
	} catch (Exception ex) {
	    ex.printStackTrace ();
	    ext = gen;
	}
        
	return (ext);
    }
    
	
    /**
     * Class.getConstructor matches only a public constructor with exactly this signature. Any
     * exception, such as a missing constructor, is swallowed, so the OID stays out of the table
     * and build falls back to the generic form for it.
     */
    private static void addExtension (String extOID, Class implClz, Class[] sig)
    {	
	try {
	    Constructor ctor = implClz.getConstructor (sig);
	    if (ctor != null)
		exts.put (extOID, ctor);
	} catch (Exception e) { }
    }


    /**
    * Get Class by String 
    */
    static Class loadClass (String className)
    {
	// Runs while the initializer evaluates the addExtension arguments, before addExtension's own
	// try block is entered.
	try {
	    return Class.forName (className);
	} catch (ClassNotFoundException ex) {
	    // Rethrown as an Error, so one missing implementation class aborts the static initializer
	    // and the whole class fails to initialize, rather than just skipping that OID.
	    throw new NoClassDefFoundError (ex.getMessage ());
	}
    }
}
