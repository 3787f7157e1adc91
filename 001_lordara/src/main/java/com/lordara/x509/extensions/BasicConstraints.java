package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * Implementation of the standard X.509 V3 Basic Constraints Extension.<br>
 * BasicConstraints ::= SEQUENCE {
 * <ul><code>
 * cA                BOOLEAN DEFAULT FALSE,<br>
 * pathLenConstraint INTEGER (0..MAX) OPTIONAL
 * </code></ul>
 * }
 */
public class BasicConstraints extends Extension {

   /**
    * Extension Object IDentifier of Basic Constraints Extension.
    */
   public final static String OID = "2.5.29.19";

   private boolean ca = false;
   private int     pathLen = -1;

   /**
    * Constructs a BasicConstraints object; by default it is critical.
    * @param ca whether the subject is a CA.
    * @param pathLen the path length constraint, or -1 for none.
    */
   public BasicConstraints (boolean ca, int pathLen) {
      super();
      setExtensionID(BasicConstraints.OID);
      setCritical(true);
      this.ca = ca;
      this.pathLen = (pathLen < 0) ? -1 : pathLen;
   }

   /**
    * Instantiates a BasicConstraints object using given raw values.
    * @param value byte array containing DER encoded extension value.
    */
   public BasicConstraints (byte[] value) throws ASN1Exception {
      this(false, -1);
      extVal = (byte[])value.clone();
      decodeExtValue0();
   }

   /** @return whether the subject is a CA. */
   public boolean isCA () {
      return ca;
   }

   /**
    * @return the path length constraint, or Integer.MAX_VALUE if there is none.
    */
   public int getPathLen () {
      return (pathLen < 0) ? Integer.MAX_VALUE : pathLen;
   }

   protected void encodeExtValue() throws ASN1Exception {
      DEREncoder enc = new DEREncoder();
      int seq = enc.encodeSequence();
      if (ca) enc.encodeBoolean(true);
      if (pathLen >= 0) enc.encodeInteger(pathLen);
      enc.endOf(seq);
      extVal = enc.toByteArray();
   }

   protected void decodeExtValue () throws ASN1Exception {
      BERDecoder dec = new DERDecoder(extVal);
      int seq = dec.decodeSequence();
      ca = dec.nextIsOptional(ASN1Tag.BOOLEAN) ? false : dec.decodeBoolean();
      pathLen = dec.nextIsOptional(ASN1Tag.INTEGER) ? -1 : dec.decodeIntegerAsInt();
      dec.endOf(seq);
   }

   public void toString(StringBuffer s, int level) {
      indent(s, level);
      s.append("X509v3 Basic Constraints:");
      if (critical) s.append(" critical");
      s.append('\n');
      indent(s, level + 1);
      s.append("CA : ").append(ca);
      if (pathLen >= 0) s.append(", Path Length : ").append(pathLen);
      s.append('\n');
   }
}
