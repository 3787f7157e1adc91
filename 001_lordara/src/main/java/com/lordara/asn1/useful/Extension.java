package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.DERDecoder;
import com.lordara.util.Hex;

/**
 * The ASN.1 Extension type implementation.
 * <PRE>
 * <B>RFC 2459 4.2</B>
 * <I>The Extension structure is the ASN.1 Sequence used to hold
 * one extension.  Its fields are:
 * <PRE><BLOCKQUOTE>
 * <B>Extension</B> ::= <B>SEQUENCE {</B>
 *    <B>extnId</B>         OBJECT IDENTIFIER,
 *    <B>critical</B>       BOOLEAN <B>DEFAULT FALSE</B>,
 *    <B>extnValue</B>      OCTET STRING
 * <B>}</B>
 * </BLOCKQUOTE></PRE></I>
 * </PRE>
 * The <CODE>Extension</CODE> is the super class of all
 * the extensions, including private extensions.
 */
public class Extension extends ASN1Object
{
    protected ASN1OID extId = new ASN1OID();
    protected boolean critical = false;
    protected byte[] extVal = null;
    private byte[] wrappedVal = null;
 
    public Extension() {
    }

    public Extension(byte[] encoded) throws ASN1Exception
    {
        decode(new DERDecoder(encoded));
        // The clone keeps the cached encoding from changing if the caller later reuses the input
        // array.
        this.encoded = (byte[]) encoded.clone();
        // The state has just been read from encoded, so it is not marked changed.
        modified = false;
    }

    public void decode(ASN1Decoder d) throws ASN1Exception
    {
        int x = d.decodeSequence();
        extId = d.decodeObjectIdentifier();
        // critical is an optional BOOLEAN (tag 1)
        if (d.nextIsOptional(1)) {
            // An absent critical field takes its DEFAULT of false.
            critical = false;
        } else {
            critical = d.decodeBoolean();
        }
        extVal = d.decodeAnyAsByteArray();
        d.endOf(x);
        decodeExtValue0();
    }

    /*========== Method for Extension ========== */
    public void encode(ASN1Encoder c) throws ASN1Exception
    {
        // When a subclass returns true here, the extension contributes no bytes at all.
        if (shouldOmitted())
            return;
        if (modified || extVal == null) encodeExtValue0();
        int x = c.encodeSequence();
        c.encodeObjectIdentifier(extId);
    	if (critical) {
    	    // DER leaves out a DEFAULT value, so critical is written only when it is true.
    	    c.encodeBoolean(critical);
    	}
    	c.encodeAny(extVal);
        c.endOf(x);
    }

    public boolean isCritical() {
        return critical;
    }

    public String getExtName() {
        return extId.getName();
    }

    public String getExtOID() {
        return extId.get();
    }

    /**
     *  <CODE>getExtValue</CODE> returns extension value as byte array.
     *  Returned byte are extension value encoded by DER rule.
     *  extension value should be understood considering extension id.
     */
    public byte[] getExtValue() {
        // make DER encoded Extension value
        if (modified || extVal == null) {
            try {
                encodeExtValue0();
            } catch (Exception e) {
                // If encoding fails, null is returned instead of an exception.
                extVal = null;
            }
        }
        return extVal;
    }

    public void setCritical(boolean crit) {
        modified = true;
        critical = crit;
    }
    
    public void setExtensionID(String oid) {
        modified = true;
        extId.set(oid);
    }

    public void setExtension(byte[] val) {
        modified = true;
        // val must be the inner value, because the next encode wraps it in an OCTET STRING. The
        // array is stored as given.
        extVal = val;
    }

    /**
     *  <CODE>encodeExtValue0</CODE> encodes extension value
     *  using protected method <CODE>encodeExtValue</CODE> and
     *  hides difference of formatting extension value.
     */
    protected void encodeExtValue0() throws ASN1Exception {
        // make DER encoded Extension value
        encodeExtValue();
        // A subclass's encodeExtValue that leaves extVal untouched returns the same array this
        // method wrapped earlier. The identity check stops that array from being wrapped in a
        // second OCTET STRING.
        if (extVal != null && extVal == wrappedVal) {
            // value is already held in its OCTET STRING form
            modified = false;
            return;
        }
        //
        // wrap in OCTET STRING
        //
        int len = extVal.length;
        byte[] b;
        if (len < 128) {
            b = new byte[2+len];
            b[0] = 0x04;
            b[1] = (byte) len;
            System.arraycopy(extVal, 0, b, 2, len);
        } else {
            byte[] lb = new byte[4];
            
            lb[0] = (byte) (len >>> 24);
            lb[1] = (byte) ((len >>> 16) & 0xff);
            lb[2] = (byte) ((len >>> 8) & 0xff);
            lb[3] = (byte) (len & 0xff);
            
            int sc;

            if (len > 255) {
                if (len > 65535) {
                    if (len > 16777215) {
                        sc = 4;
                    } else {
                        sc = 3;
                    }
                } else {
                    sc = 2;
                }
            } else {
                sc = 1;
            }
            
            b = new byte[2+sc+extVal.length];
            b[0] = 0x04;
            // This is the DER long form: the high bit plus the count of length bytes that follow.
            // It applies only when len is 128 or more.
            b[1] = (byte) (sc | 0x80);
            // lb is big-endian, so copying from 4-sc keeps only the low sc bytes. For example, len
            // 300 gives sc 2 and the header 04 82 01 2C.
            System.arraycopy(lb, 4-sc, b, 2, sc);
            System.arraycopy(extVal, 0, b, 2+sc, extVal.length);
        }
        extVal = b;
        wrappedVal = b;
        modified = false;
    }


    /**
     *  <CODE>decodeExtValue0</CODE> removes OCTET tag and length
     *  of extension value, temporarily writes the inner value
     *  to member variable extVal and
     *  calls protected method <CODE>decodeExtValue()</CODE>,
     *  thereby hides difference of decoding extension value.
     *  Afterwards extVal holds the OCTET STRING encoding again.
     *  <PRE>
     *  Extension ::= SEQUENCE {
     *     extnID      OBJECT IDENTIFIER,
     *     critical    BOOLEAN DEFAULT FALSE,
     *  -- contains the DER encoding of an ASN.1 value
     *  -- corresponding to the extension type identified
     *  -- by extnID
     *     extnValue   OCTET STRING }
     *  </PRE>
     */
    protected void decodeExtValue0() throws ASN1Exception {
        //
        // try to decode OCTET STRING tag & length
        //
        byte[] b = extVal;
        if (b == null || b.length < 2) {
            throw new ASN1Exception("Invalid extension value encoding");
        }
        if ( (b[1] & 0x80) == 0 ) {   // short length
            int len = b[1] & 0x7f;
            // In the short form, exactly len bytes are copied and any trailing bytes are ignored.
            if (len > b.length - 2) {
                throw new ASN1Exception("Invalid extension value length");
            }
            extVal = new byte[len];
            System.arraycopy(b, 2, extVal, 0, extVal.length);
        } else {
            int lengthOfLength = b[1] & 0x7f;
            if (lengthOfLength > b.length - 2) {
                throw new ASN1Exception("Invalid extension value length");
            }
            // In the long form, the inner value is taken as every byte after the length octets,
            // not the encoded length. For example, 304 bytes with lengthOfLength 2 leave 304-1-2-1
            // = 300.
            extVal = new byte[b.length - 1 - lengthOfLength - 1];
            System.arraycopy(b, 2+lengthOfLength, extVal, 0, extVal.length);
        }
        decodeExtValue();
        // extVal holds the unwrapped value only while decodeExtValue runs. It then returns to the
        // OCTET STRING form that encode and getExtValue expect.
        extVal = b;
        // Recording the wrapped array lets a later encodeExtValue0 recognise it and skip wrapping
        // it again.
        wrappedVal = b;
        modified = false;
    }

    /*========== Abstract methods for Extension classes ========== */

    /**
     *  <CODE>encodeExtValue</CODE> is a protected method
     *  to be implemented if needed
     */
    protected void encodeExtValue() throws ASN1Exception {
    }

    /**
     *  <CODE>decodeExtValue</CODE> is a protected method
     *  that is specific to the extension type
     */
    protected void decodeExtValue() throws ASN1Exception {
    }

    /**
     *  <CODE>shouldOmitted</CODE> checks that this extension
     *  should be concerned.
     */
    protected boolean shouldOmitted() {
        return false;
    }

    /*========== Some useful static and commonly used methods ========== */
    
    /**
     *  <CODE>indent</CODE> is an internal method for printing debug
     *  information.
     */
    protected void indent(StringBuffer buf, int indentLevel) {
    	for (int k = 0; k < indentLevel; k++)
    	    buf.append("    ");
    }

    public void toString(StringBuffer buf, int indentLevel) {
        indent(buf, indentLevel);
        buf.append("X509v3 "); buf.append(extId.get());
        buf.append(':'); if (critical) buf.append(" critical"); buf.append("\n");
        // If you know the details of extension, Override this method
        // and print the extension value in decoded format
        if (extVal == null) {
            indent(buf, indentLevel + 1);
            buf.append("<null>\n");
        } else {
            // skip the OCTET STRING tag and length
            int tag = -1;
            int offset = extVal.length;
            if (extVal.length >= 2) {
                if ( (extVal[1] & 0x80) == 0 ) {    // one byte length long
                    offset = 2;
                } else {    // multiple bytes
                    offset = 2 + (extVal[1] & 0x7f);
                }
            }
            // If the tag and length cover the whole value, tag stays -1 and the value is printed
            // as a hex dump.
            if (offset < extVal.length) {
                tag = extVal[offset] & 0xff;
            }
            String s = null;
            // String-typed values are printed as text. Anything else, or a string that fails to
            // decode, is printed as a hex dump of the whole wrapped value.
            if (tag >= 0 && ASN1StringFactory.isString(tag)) {
                try {
                    s = ASN1Any.decodeAsString(new DERDecoder(extVal, offset,
                            extVal.length - offset));
                    indent(buf, indentLevel+1);
                } catch (ASN1Exception aex) {
                    s = Hex.prettyDump(extVal, 48, ' ', indentLevel+1);
                }
            } else {
                s = Hex.prettyDump(extVal, 48, ' ', indentLevel+1);
            }
            buf.append(s);
            buf.append('\n');
        }
    }

    public final String toString(int indentLevel) {
        StringBuffer buf = new StringBuffer(80);
        toString(buf, indentLevel);
        return new String(buf);
    }

    public final String toString() {
        return toString(0);
    }
}
