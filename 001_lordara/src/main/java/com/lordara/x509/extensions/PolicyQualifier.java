package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Type;
import com.lordara.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class PolicyQualifier implements ASN1Type {
   public final static int CPS        = 0;
   public final static int UserNotice = 1;

   private static final ASN1OID[] oids = {
      new ASN1OID("1.3.6.1.5.5.7.2.1"), new ASN1OID("1.3.6.1.5.5.7.2.2")
   };

   private int   selected;
   private String cpsuri;
   private String explicitText;
   private String org;
   private   Vector    noticeNums = new Vector();

   /**
    * String tag used for the explicit text, as passed to ASN1Any;
    * -1 until identified.
    */
   private int  expTxtTag[];

   public PolicyQualifier() {
     selected = -1;
     expTxtTag = new int[1];
     expTxtTag[0] = -1;
   }

   /**
    * Sets CPSURI to given <code>String</code> parameter. It does not check
    * whether given string is valid URL string. Even though given URL string
    * is invalid, it sets it as-is without exception.
    * @param uri CPS URI string as It is.
    */
   public void setCPSURI(String uri) {
     selected = CPS;
     cpsuri = uri;
   }

   /**
    * Sets CPSURI to given <code>URL</code> object.
    * @param uri CPS URI string as <code>URL</code> object.
    */
   public void setCPSURI(URL uri) {
     selected = CPS;
     cpsuri   = uri.toString();
   }

   /**
    * Sets UserNotice to given parameters. It just copys parameters into
    * internal fields. It does not check whether the given string parameter
    * has valid size according to the RFC.
    */
   public void setUserNotice(String explicitText,
                             String organization,
                             Vector noticeNumbers) {
     selected  = UserNotice;
     this.explicitText = explicitText == null ?
       null : new String(explicitText);
     org   = organization == null ? null : new String(organization);
     noticeNums.removeAllElements();
     if (noticeNumbers != null)
       for (int i=0; i<noticeNumbers.size(); i++)
         noticeNums.addElement(noticeNumbers.elementAt(i));
   }

   /**
    * Get the qualifier information type, either CPS or UserNotice. If this
    * object does not contain any qualifier information, it returns -1.
    */
   public int getQulifierInfoType() {
     return selected;
   }

   /**
    * Get CPS URI string. It checks qualifier information field only.
    * @return null if no CPS exists.
    */
   public String getCPSURI() {
     if (cpsuri == null) return null;
     else return new String(cpsuri);
   }

   /**
    * Get URL object that contains CPS URI.
    * @return null if no CPS exists.
    */
   public URL getCPSURIAsURL() throws MalformedURLException {
     if (cpsuri == null) return null;
     else return new URL(cpsuri);
   }

   /**
    * Get internally held explicit text.
    * @return Explicit text. null if ExplicitText does not exist.
    */
   public String getExplicitText() {
     if (explicitText == null) return null;
     else return new String(explicitText);
   }

   /**
    * Get Organization field of UserNotice qualifier
    * @return String organization. null if does not exist.
    */
   public String getOrganization() {
     if (org == null) return null;
     else return new String(org);
   }

   /**
    * Get Notice Numbers field of UserNotice qualifier.
    * If there is no Notice Numbers field, it returns null.
    */
   public int[] getNoticeReferences() {
     if (noticeNums.size() == 0) return null;
     int[] nums = new int[noticeNums.size()];
     for (int i=0; i<noticeNums.size(); i++)
       nums[i] = ((Integer)noticeNums.elementAt(i)).intValue();
     return nums;
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      if (selected < 0) /* <-- Qualifier is not in PolicyInfo object */
         return;

      int qualifierSeq = enc.encodeSequence();
      enc.encodeObjectIdentifier(oids[selected]);
      if (selected == CPS)
         enc.encodeIA5String(cpsuri);
      else {
         /* Encode UserNotice
          * UserNotice ::= SEQUENCE {
          *   noticeRef      NoticeReference OPTIONAL, -- < we are here.
          *   explicitText   DisplayText OPTIONAL    -- < we are here.
          * }
          */
         int  userNoticeSeq = enc.encodeSequence();

        if (org != null && noticeNums.size() > 0) {
         /* NoticeReference ::= SEQUENCE {
          *   organization    DisplayText,
          *   noticeNumbers   SEQUNECE OF INTEGER
          * }
          * DisplayText ::= CHOICE {
          *   visibleString   VisibleString,
          *   bmpString       BMPString,
          *   utf8String      UTF8String }
          * So we can do following in case:
          */
          int   noticeRefSeq = enc.encodeSequence();
            enc.encodeUTF8String(org);
            int  noticeNumSeq = enc.encodeSequenceOf();
              for (int i=0; i<noticeNums.size(); i++)
                enc.encodeInteger(((Integer)noticeNums.elementAt(i)).intValue());
            enc.endOf(noticeNumSeq);
          enc.endOf(noticeRefSeq);
        }
        if (explicitText != null) { /* explicitText is not null */
           /* ASN1Any has special feature for encoding String using identified type
              If explicitTextTag is not yet known about String, as following code
              does, we can let ASN1Any identify the type. */
           if (expTxtTag[0]<0) {
             int    idxTag = ASN1StringFactory.identifyStringTag(explicitText);
             if (idxTag == 19
                 || idxTag == 18)
             expTxtTag[0] = 26;
           }
           ASN1Any.encodeAsString(enc, explicitText, expTxtTag[0]);
         }
         enc.endOf(userNoticeSeq);
      }
      enc.endOf(qualifierSeq);
   }

   public void decode(ASN1Decoder dec) throws ASN1Exception {
      int   qualifierSq, index, userNoticeSeq, noticeRefSeq,
            noticeNumSeq;

      ASN1OID qualifierType;

      /* Initialize data */
      cpsuri = null;
      explicitText = null;
      org    = null;
      noticeNums.removeAllElements();

      /* Decode PolicyQualifier */
      qualifierSq = dec.decodeSequence();
      qualifierType = dec.decodeObjectIdentifier();
      if (qualifierType.equals(oids[CPS])) {  /* CPSURI is selected */
         selected = CPS;
         cpsuri = dec.decodeIA5String();
      } else if (qualifierType.equals(oids[UserNotice])) { /* UserNotice */
         selected = UserNotice;
         userNoticeSeq = dec.decodeSequence();
         if (!dec.nextIsOptional(16)) {

         /* noticeRef */
         noticeRefSeq = dec.decodeSequence();
            org = dec.decodeUTF8String();
            noticeNumSeq = dec.decodeSequenceOf();
               while (!dec.endOf(noticeNumSeq)) {
               index = dec.decodeIntegerAsInt();
               noticeNums.addElement(new Integer(index));
               }
            dec.endOf(noticeRefSeq);
         }
         if (!dec.endOf(userNoticeSeq)) { /* has explicitText parameter */
           explicitText = ASN1Any.decodeAsString(dec, expTxtTag);
           dec.endOf(userNoticeSeq);
         }
      } else {
        selected = -1; /* Strange Oid, skip it */
        dec.skipNextTag();
      }
      dec.endOf(qualifierSq);
   }

   public void toString(StringBuffer sb, int level) {
      if (selected == CPS) {
        StringUtil.indent(sb, level); sb.append("CPS : "); sb.append(cpsuri); sb.append('\n');
      } else {
        StringUtil.indent(sb, level); sb.append("User Notice :\n");
        if (org != null) {
          StringUtil.indent(sb, level+1); sb.append("Organization : ");
          sb.append(org); sb.append('\n');
          if (noticeNums.size() > 0) {
            StringUtil.indent(sb, level+1); sb.append("Notice Numbers : ");
            for (int i=0; i<noticeNums.size(); i++) {
               Integer no = (Integer)noticeNums.elementAt(i);
               sb.append(Integer.toString(no.intValue()));
               if (i < noticeNums.size()-1) sb.append(", ");
            }
            sb.append('\n');
          }
        }
        if (explicitText != null) {
          StringUtil.indent(sb, level+1); sb.append("Explicit Text : ");
          sb.append(explicitText); sb.append('\n');
        }
      }
    }
    public String toString () {
      StringBuffer sb =  new StringBuffer(80); toString(sb, 0);
      return new String(sb);
    }
}
