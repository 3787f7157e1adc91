package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class PolicyMappings extends Extension implements MultiValueExtension
 {
    /**
     * Extension Object Identifier to identify this extension.
     */
   public final static String OID = "2.5.29.33";

   private Vector mapping;

   /**
    * Create a PolicyMappings Extension. Mapping pairs will be added in use of
    * <code>add(ASN1OID, ASN1OID)</code>.
    * By default, it's not critical.
    */
   public PolicyMappings () {
      super();
      setExtensionID(PolicyMappings.OID);
      setCritical(false);
      mapping = new Vector(4);
   }

   /**
    * Instantiate a PolicyMappings Extension using DER encoded extension value,
    * generaly used for loading a PolicyMappings extension from X.509 certificate.
    */
   public PolicyMappings (byte[] stream) throws ASN1Exception {
      this();
      extVal = (byte[])stream.clone();
      decodeExtValue0();
   }

   public void add (ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
      modified = true;
      mapping.addElement(new PolicyMapping(issuerPolicy, subjectPolicy));
   }

   public void add (PolicyMapping toAdd) {
      modified = true;
      mapping.addElement(toAdd);
   }

   /**
    * Get all mappings in an enumeration of <code>PolicyMapping</code>
    */
   public Enumeration elements() {
      return mapping.elements();
   }

   /**
    * Remove all mapping pair
    */
   public void clear() {
      modified = true;
      mapping.removeAllElements();
   }

   /**
    * Get number of PolicyMapping pairs.
    */
   public int size() {
      return mapping.size();
   }

   protected void encodeExtValue () throws ASN1Exception {
      DEREncoder enc = new DEREncoder();
      int seqOf = enc.encodeSequenceOf();
      for (int i=0; i<mapping.size(); i++) {
         ((PolicyMapping)mapping.elementAt(i)).encode(enc);
      }
      enc.endOf(seqOf);
      extVal = enc.toByteArray();
   }

   protected void decodeExtValue () throws ASN1Exception {
      mapping.removeAllElements();
      BERDecoder dec = new DERDecoder(extVal);
      int seqOf = dec.decodeSequenceOf();
      while (!dec.endOf(seqOf)) {
         PolicyMapping pm = new PolicyMapping();
         pm.decode(dec);
         mapping.addElement(pm);
      }
   }

   protected boolean shouldOmitted () {
      return (mapping.size() == 0);
   }

  /**
   * Loads Policy Mappings Extensions.
   * Policy Mapping pairs are read from <code>Config</code> under the keys
   * <code>Prefix</code> followed by 1, 2, ... in a format of
   * "issuerDomainPolicy, subjectDomainPolicy".
   * If <code>Config</code> has none of policy mapping information, it returns
   * <code>false</code>.
   * <code>xcer</code> and <code>ExtID</code> do not matter in this method.
   */
   public boolean loadExtension (boolean isCritical, String ExtID, X509Certificate xcer, String Prefix, Properties Config) {
      String polMap;
      mapping.removeAllElements();
      setCritical(isCritical);
      int i;

      for (i=1; (polMap = Config.getProperty(Prefix + i)) != null; i++) {
         String issuer  = polMap.substring(0, polMap.indexOf(',')).trim();
         String subject = polMap.substring(polMap.indexOf(',')+1).trim();
         add(new ASN1OID(issuer), new ASN1OID(subject));
      }
      if (i > 1)
         return true;
      else return false;
   }

  public void toString(StringBuffer sb, int level) {
    sb.append("X509v3 Policy Mappings:");
    if (critical)
       sb.append(" critical");
    sb.append('\n');
    if (mapping.size() != 0)
       for (int i=0; i<mapping.size(); i++) {
          indent(sb, level+1);
          sb.append(mapping.elementAt(i));
          sb.append('\n');
       }
    else {
       indent(sb, level+1);
       sb.append("<empty>\n");
    }
  }

   public class PolicyMapping extends ASN1Object {
      protected ASN1OID issuer  = new ASN1OID();
      protected ASN1OID subject = new ASN1OID();

      public PolicyMapping () { }

      public PolicyMapping (ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
         issuer.set(issuerPolicy);
         subject.set(subjectPolicy);
         modified  = true;
      }

      public ASN1OID getIssuerPolicy () {
         return issuer;
      }

      public ASN1OID getSubjectPolicy () {
         return subject;
      }

      public void setIssuerPolicy (ASN1OID issuerPolicy) {
         modified = true;
         issuer.set(issuerPolicy);
      }

      public void setSubjectPolicy (ASN1OID subjectPolicy) {
         modified = true;
         subject.set(subjectPolicy);
      }

      public void encode(ASN1Encoder enc) throws ASN1Exception {
         int polMapSeq = enc.encodeSequence();
         enc.encodeObjectIdentifier(issuer);
         enc.encodeObjectIdentifier(subject);
         enc.endOf(polMapSeq);
      }

      public void decode(ASN1Decoder dec) throws ASN1Exception {
         int polMapSeq = dec.decodeSequence();
         issuer = dec.decodeObjectIdentifier();
         subject= dec.decodeObjectIdentifier();
         dec.endOf(polMapSeq);
      }

      public String toString() {
         StringBuffer sb = new StringBuffer(40);
         sb.append("Issuer : ");    sb.append(issuer.get());
         sb.append(' '); sb.append('-'); sb.append(' ');
         sb.append("Subject : ");   sb.append(subject.get());
         return new String(sb);
      }
   }
}
