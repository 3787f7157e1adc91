package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.util.StringUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PolicyInfo implements ASN1Type {
  private   ASN1OID  policyId;
  private   Vector   qualifiers;

  /**
   * Constructs a PolicyInfo object.
   */
  public PolicyInfo() {
    policyId   = new ASN1OID();
    qualifiers = new Vector();
  }

  /**
   * Constructs a PolicyInfo object with given policy id. This
   * constructor does not check validity of <code>pid</code>.
   * @param pid policy id for this PolicyInfo object.
   */
  public PolicyInfo(ASN1OID pid) {
    policyId = (ASN1OID)pid.clone();
    qualifiers = new Vector();
  }

  /**
   * Constructs a PolicyInfo object with given policy OID. .
   */
  public PolicyInfo(String oid) {
    policyId = new ASN1OID();
    policyId.set(oid);
    qualifiers = new Vector();
  }

  /**
   * Constructs a PolicyInfo object with given policy OID and a
   * <code>PolicyQualifier</code>.
   */
  public PolicyInfo(String oid, PolicyQualifier pq) {
    policyId = new ASN1OID();
    policyId.set(oid);
    qualifiers = new Vector();
    qualifiers.addElement(pq);
  }

  /**
   * Remove all policy qualifiers that belongs to this policy.
   */
  public void clearQualifiers() {
    qualifiers.removeAllElements();
  }

  /**
   * Retrieve number of policy qualifiers that belongs to this policy.
   * If there is no qualifier identifier in this policy, it returns 0.
   */
  public int sizeQualifiers() {
    return qualifiers.size();
  }

  /**
   * Enumerate all policy qualifiers
   */
  public Enumeration elementsQualifiers() {
    return qualifiers.elements();
  }

  /**
   * Set Policy ID for this PolicyInfo object.
   * @param pid policy info object identifier.
   */
   public void setPolicyID(ASN1OID pid) {
      policyId = (ASN1OID)pid.clone();
   }

  /**
   * Set Policy ID for this PolicyInfo object.
   * @param oid policy identifier.
   */
  public void setPolicyID(String oid) {
    policyId.set(oid);
  }

  /**
   * add Policy Qualifier for this PolicyInfo object. Duplication is not
   * checked here.
   */
   public void addQualifier(PolicyQualifier pq) {
      qualifiers.addElement(pq);
   }

   /**
   * Get the object identifier of the PolicyInfo.
   */
  public ASN1OID getPolicyID() {
    return policyId;
  }

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int policySeq = enc.encodeSequence();
    enc.encodeObjectIdentifier(policyId);
    if (qualifiers.size() > 0) {
      int qualifierSetOf = enc.encodeSequenceOf();
      for (int i=0; i<qualifiers.size(); i++) {
        ((PolicyQualifier)qualifiers.elementAt(i)).encode(enc);
      }
      enc.endOf(qualifierSetOf);
    }
    enc.endOf(policySeq);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int policySeq = dec.decodeSequence();
    policyId = dec.decodeObjectIdentifier();
    qualifiers.removeAllElements();

    /* qualifiers is defined as OPTIONAL in PKIX. */
    if (!dec.nextIsOptional(16)) {
      int qualifierSetOf = dec.decodeSequenceOf();
      while (!dec.endOf(qualifierSetOf)) {
        PolicyQualifier pq = new PolicyQualifier();
        pq.decode(dec);
        qualifiers.addElement(pq);
      }
      dec.endOf(qualifierSetOf);
    }
    dec.endOf(policySeq);
  }

  protected void loadQualifiers(String base, Properties config, PolicyInfo pinfo) {
    String cpsstr, exptxt, organ, notiref;
    StringTokenizer st;
    Vector notenums;
    int    cnt;
    for (cnt=1, notenums=new Vector();; cnt++, notenums.removeAllElements()) {
      cpsstr = config.getProperty(
        base + cnt + ".cps");
      exptxt = config.getProperty(
        base + cnt + ".unotice.explicitText");
      organ  = config.getProperty(
        base + cnt + ".unotice.noticeref.org");
      notiref= config.getProperty(
        base + cnt + ".unotice.noticeref.noticenumber");

      if (cpsstr == null && exptxt == null && organ == null && notiref == null)
        break;

      PolicyQualifier pq = new PolicyQualifier();
      if (cpsstr != null)
        pq.setCPSURI(cpsstr);
      else {
        if (notiref != null) {
          st = new StringTokenizer(notiref, " ,\n\t\r");
          while (st.hasMoreTokens())
            notenums.addElement(new Integer(st.nextToken()));
        }
        pq.setUserNotice(exptxt, organ, notenums);
      }
      pinfo.addQualifier(pq);
    }
  }

  /**
   * Compares this <code>PolicyInfo</code> with given object. If given object
   * is instance of <code>ASN1OID</code>, this method compares policy
   * identifier of this <code>PolicyInfo</code> with given object as <code>
   * equals(ASN1OID)</code>. Else if input object is instance of <code>PolicyInfo
   * </code>, this method compares policy identifier of this <code>PolicyInfo
   * </code> with the one of the input object as same as <code>equals(PolicyInfo)
   * </code>.
   * It ignores qualifier and criticality.
   * @return <code>true</code> if two objects represent same PolicyInfo. <code>
   * false</code> otherwise.
   */
   public boolean equals(Object pid) {
      if (pid instanceof ASN1OID)
         return policyId.equals((ASN1OID)pid);
      else if (pid instanceof PolicyInfo)
         return policyId.equals(((PolicyInfo)pid).getPolicyID());
      return false;
   }

   public int hashCode() {
      return policyId.hashCode();
   }

  public void toString(StringBuffer sb, int level) {
    StringUtil.indent(sb, level);
    sb.append("Policy Identifier : ");
    sb.append(policyId.get());
    sb.append('\n');
    if (qualifiers.size() > 0) {
      for (int i=0; i<qualifiers.size(); i++) {
        PolicyQualifier pq = (PolicyQualifier)qualifiers.elementAt(i);
        StringUtil.indent(sb, level+1);
        sb.append("Policy Qualifier:\n");
        pq.toString(sb, level+2);
      }
    }
  }
  public String toString() {
    StringBuffer sb = new StringBuffer(80);
    toString(sb, 0);
    return new String(sb);
  }
}
