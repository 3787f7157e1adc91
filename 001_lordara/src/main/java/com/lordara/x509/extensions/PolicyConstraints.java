package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * Implementation of the standard X.509 V3 Policy Constraints Extension.<br>
 * PolicyConstraints ::= SEQUENCE {
 * <ul><code>
 * requireExplicitPolicy [0] INTEGER OPTIONAL,<br>
 * inhibitPolicyMapping  [1] INTEGER OPTIONAL
 * </code></ul>
 * } -- SkipCerts ::= INTEGER (0..MAX)<br>
 *
 * <br><br><hr>
 * <ul><code>
 * setRequireExplicitPolicy(int)<br>
 * setInhibitPolicyMapping(int)<br>
 * getRequireExplicitPolicy()<br>
 * getInhibitPolicyMapping()<br>
 * </code></ul>
 */
public class PolicyConstraints extends    Extension
                               implements SettableExtension {

   /**
    * Extensoin Object IDentifier of Policy Constraints Extension.
    */
   public final static String OID = "2.5.29.36";

   private int    reqExpPol  = -1;
   private int    inPolMap   = -1;

   /**
    * Create an empty Policy Constraints Extension object. An empty object does
    * not directly mean an 'EMPTY' PolicyConstraints. An empty sequence of integer
    * is not allowed in PolicyConstraints, either RequireExplicitPolicy or
    * InhibitPolicyMapping sets. This constructor allows to create an empty object
    * for load/save an extension conveniently. After loading an extension, this
    * object would hold appropriate data from the extension.
    * By default, it's not critical.
    */
   public PolicyConstraints () {
      super();
      setExtensionID(PolicyConstraints.OID);
      setCritical(false);
      reqExpPol = -1;
      inPolMap  = -1;
   }

   /**
    * Constructs a PolicyConstraints object using given value.
    * By default, it's not critical.
    * @param requireExplicitPolicy assigns Require Explicit Policy Constraint to
    * given value.
    * @param inhibitPolicyMapping assigns Inhibit Policy Mapping Constraint to
    * given value.
    *
    * @see #setRequireExplicitPolicy(int)
    * @see #setInhibitPolicyMapping(int)
    */
   public PolicyConstraints (int requireExplicitPolicy, int inhibitPolicyMapping) {
      this();
      reqExpPol = requireExplicitPolicy;
      inPolMap  = inhibitPolicyMapping;
      modified = true;
   }

   /**
    * Instantiates a PolicyConstraints object using given raw values.
    * @param value byte array containing DER encoded extension value.
    * This is general way when it loads an extension from a X509Certificate.
    */
   public PolicyConstraints (byte[] value) throws ASN1Exception {
      this();
      extVal = (byte[])value.clone();
      decodeExtValue0();
   }

   /**
    * Set Initial Require Explicit Policy Constraint value. If given value < 0,
    * <code>requireExplicitPolicy</code> is set to <code>-1</code> and its value would
    * not be incuded in encoding.
    */
   public void setRequireExplicitPolicy (int requireExplicitPolicy) {
      modified = true;
      if (requireExplicitPolicy < 0) reqExpPol = -1;
      else reqExpPol = requireExplicitPolicy;
   }

   /**
    * Set Initial Inhibit Policy Mapping Constraint value. If given value < 0,
    * its value would not be included in encoding.
    */
   public void setInhibitPolicyMapping (int inhibitPolicyMapping) {
      modified = true;
      inPolMap  = inhibitPolicyMapping;
   }

  /**
   * Get internally held Initial Require Explicit Policy Constraint Value.
   * @return the value, or -1 if it is not set.
   */
  public int getRequireExplicitPolicy () {
     return (reqExpPol < 0) ? -1 : reqExpPol;
  }

   /**
    * Get internally held Initial Inhibit Policy Mapping Constraint Value.
    * @return the value, or -1 if it is not set.
    */
   public int getInhibitPolicyMapping () {
      return (inPolMap < 0) ? -1 : inPolMap;
   }

   protected void encodeExtValue() throws ASN1Exception {
      DEREncoder enc = new DEREncoder();

      int specSeq = enc.encodeSequence();

      if (0 <= reqExpPol) {
         enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
         enc.encodeInteger(reqExpPol);
      }
      if (0 <= inPolMap) {
         enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
         enc.encodeInteger(inPolMap);
      }
      enc.endOf(specSeq);

      extVal = enc.toByteArray();
   }

  protected void decodeExtValue () throws ASN1Exception {
    BERDecoder dec = new DERDecoder(extVal);

    int specSeq = dec.decodeSequence();

    if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) reqExpPol = -1;
    else {
        dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
        reqExpPol = dec.decodeIntegerAsInt();
    }

    if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) inPolMap = -1;
    else {
       dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
       inPolMap = dec.decodeIntegerAsInt();
    }
    dec.endOf(specSeq);
  }

   protected boolean shouldOmitted () {
      return !(reqExpPol >= 0 || inPolMap >= 0);
   }

   /**
    * Loads Policy Constraints Extensions. This method only sets the
    * criticality; <code>ExtID</code> and <code>xcer</code> are not used.
    * It always returns <code>true</code>.
    */
   public boolean loadExtension(boolean isCritical, String ExtID,
                                X509Certificate xcer) {
      setCritical(isCritical);
      return true;
   }

  /**
   * Generates Policy Constraints string
   * @param s <code>StringBuffer</code> object to contain Policy Constraints
   * string representation.
   * @param level Indentation level.
   */
  public void toString(StringBuffer s, int level) {
    indent(s, level);
    s.append("X509v3 Policy Constraints:");
    if (critical)
       s.append(" critical");
    s.append('\n');
    if (reqExpPol < 0 && inPolMap < 0) {
       indent(s, level + 1);
       s.append("<empty>\n");
    }
    if (0 <= reqExpPol) {
      indent(s, level + 1); s.append("Require Explicit Policy : ");
      s.append(reqExpPol); s.append('\n');
    }
    if (0 <= inPolMap) {
      indent(s, level + 1); s.append("Inhibit Policy Mapping : ");
      s.append(inPolMap); s.append('\n');
    }
  }
}
