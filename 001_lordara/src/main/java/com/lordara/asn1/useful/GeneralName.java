package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/*
        GeneralName ::= CHOICE {
             otherName                       [0]     AnotherName,
             rfc822Name                      [1]     IA5String,
             dNSName                         [2]     IA5String,
             x400Address                     [3]     ORAddress,
             directoryName                   [4]     Name,
             ediPartyName                    [5]     EDIPartyName,
             uniformResourceIdentifier       [6]     IA5String,
             iPAddress                       [7]     OCTET STRING,
             registeredID                    [8]     OBJECT IDENTIFIER}
*/

/**
 * A GeneralName wraps one of <CODE>GeneralNameInterface</CODE> instances.
 * A GeneralName belongs to one of following types.
 * <UL>
 * <LI>OtherName (AnotherName)
 * <LI>RFC822Name
 * <LI>DNSName
 * <LI>X400Address
 * <LI>DirectoryName (Name)
 * <LI>EdiPartyName (EDIPartyName)
 * <LI>URIName
 * <LI>IPAddressName
 * <LI>OIDName(registered ID)
 * </UL>
 * A GeneralName may use some methods of the wrapped <CODE>GeneralNameInterface</CODE>, e.g.
 * <CODE>hashCode, equals, setFromString, toString</CODE>. In this case, result of these methods
 * are the same with methods in the wrapped <CODE>GeneralNameInterface</CODE>.
 *
 * @see GeneralNameInterface
 */
public class GeneralName implements ASN1Type {
    // only one of the following type must set at any time.
    GeneralNameInterface name;

    private static final byte[] NULL_DN = {(byte) 0xa4, 2, 0x30, 0};

    public static final int NullDN = -1;
    public static final int otherName = 0;
    public static final int rfc822Name = 1;
    public static final int dNSName = 2;
    public static final int x400Address = 3;
    public static final int directoryName = 4;
    public static final int ediPartyName = 5;
    public static final int URI = 6;
    public static final int IP = 7;
    public static final int RID = 8;
    private static final int[] taglist = { 0xa0, 0x81, 0x82, 0xa3, 0xa4,
            0xa5, 0x86, 0x87, 0x88 };


    public GeneralName() {
        // leave inner pointers null.
    }

    public GeneralName(GeneralNameInterface n) {
        set(n);
    }

    /**
     * <CODE>GeneralName</CODE> made from String representation.
     * The format of string is following.
     * <PRE>
     * &lt;General Name type&gt;:&lt;value&gt;
     * </PRE>
     * Option prefix and value should be as follows.
     * <TABLE>
     * <TR><TH>Prefix<TH>Type<TH>Value
     * <TR><TD>MAIL:<TD>RFC822Name<TD><I>e-mail address</I>
     * <TR><TD>URI:<TD>URIName<TD><I>URL</I>
     * <TR><TD>DNS:<TD>DNSName<TD><I>hostname</I>
     * <TR><TD>DN:<TD>Name<TD><I>distinguished name</I>
     * <TR><TD>IP:<TD>IPAddressName<TD><I>IP address</I>
     * <TR><TD>RID:<TD>OIDName<TD><I>registered ID, or dotted decimal notation of registered ID</I>
     * </TABLE>
     * 
     */
    public GeneralName(String namestr) {
        setFromString(namestr);
    }
    
    public void setNull() {
        name = null;
    }

    public boolean isNullName() {
        return (name == null);
    }

    public int getType() {
        if (name != null)
            return name.getType();
        else
            return -1;
    }
    
    public GeneralNameInterface getGeneralNameInterface() {
        return name;
    }

    public void set(GeneralNameInterface n) {
        name = n;
    }
    
    public void set(ASN1OID oid) {
        name = new OIDName(oid);
    }

    public void set(InetAddress addr) {
        name = new IPAddressName(addr);
    }

    public void set(URL url) {
        name = new URIName(url.toString());
    }

    public void set(int type, String name)
        throws IllegalArgumentException
    {
        switch (type) {
        case rfc822Name:
            this.name = new RFC822Name(name);
            break;
        case dNSName:
            this.name = new DNSName(name);
            break;
        case directoryName:
            this.name = new Name(name);
            break;
        case URI:
            this.name = new URIName(name);
            break;
        case IP:
            this.name = new IPAddressName(name);
            break;
        case RID:
            this.name = new OIDName(name);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns hashcode as the <CODE>GeneralNameInterface</CODE>.
     */
    public int hashCode()
    {
        if (name == null)
            return(0);
        return(name.hashCode());
    }

    public void decode(ASN1Decoder x) throws ASN1Exception {
        int type = x.decodeChoice(taglist);
        if (type == taglist[otherName]) {
            x.nextIsImplicit(type);
            name = new AnotherName(x);
        } else if (type == taglist[rfc822Name]) {
            x.nextIsImplicit(type);
            name = new RFC822Name(x);
        } else if (type == taglist[dNSName]) {
            x.nextIsImplicit(type);
            name = new DNSName(x);
        } else if (type == taglist[x400Address]) {
            x.nextIsImplicit(type);
            name = new X400Address(x);
        } else if (type == taglist[directoryName]) {
            // type = directoryName
                
            Name n = new Name();
            int xx = x.decodeExplicit(taglist[directoryName]);
            n.decode(x);
            x.endOf(xx);
            name = n;

            // interprete NullDN.
            if (n.isNullDN())
                name = null;
        } else if (type == taglist[ediPartyName]) {
            x.nextIsImplicit(type);
            name = new EDIPartyName(x);
        } else if (type == taglist[URI]) {
            x.nextIsImplicit(type);
            name = new URIName(x);
        } else if (type == taglist[IP]) {
            x.nextIsImplicit(type);
            name = new IPAddressName(x);
        } else if (type == taglist[RID]) {
            x.nextIsImplicit(type);
            name = new OIDName(x);
        }
    }

    public void encode(ASN1Encoder x) throws ASN1Exception {
        if (name == null) {
            x.encodeAny(NULL_DN);
        } else {
            if (name.getType() == directoryName) {
                int xx = x.encodeExplicit(taglist[directoryName]);
                name.encode(x);
                x.endOf(xx);
            } else {
                x.nextIsImplicit(taglist[name.getType()]);
                name.encode(x);
            }
        }
    }

    /**
     * Returns a boolean value indicating whether two generalNames are identical.
     */
    public boolean equals(Object o) {
        if (this == o)
            return(true);
        boolean eq = false;
        if (o instanceof GeneralName) {
            GeneralName tmp = (GeneralName)o;
            if (name == null) {
                if (tmp.name == null) {
                    eq = true;
                } else {
                    return(false);
                }
            } else {
                if (tmp.name == null)
                    return(false);

                try {
                // 0 means an exact match
                eq = (name.constrains(tmp.name) == 0);
                } catch (UnsupportedOperationException x) {
                    eq = false;
                }
            }
        } else if (o instanceof GeneralNameInterface) {
            GeneralNameInterface itf = (GeneralNameInterface) o;
            if (name == null) {
                if (itf == null)
                    eq = true;
                else
                    return(false);
            } else {
                if (itf == null)
                    return(false);

                try {
                eq = (name.constrains(itf) == 0);
                } catch (UnsupportedOperationException x) {
                    eq = false;
                }
            }
        }
        return(eq);
    }

    /**
     * <CODE>GeneralName</CODE> made from String representation.
     * The format of string is following.
     * <PRE>
     * &lt;General Name type&gt;:&lt;value&gt;
     * </PRE>
     * Option prefix and value should be as follows.
     * <TABLE>
     * <TR><TH>Prefix<TH>Type<TH>Value
     * <TR><TD>MAIL:<TD>RFC822Name<TD><I>e-mail address</I>
     * <TR><TD>URI:<TD>URIName<TD><I>URL</I>
     * <TR><TD>DNS:<TD>DNSName<TD><I>hostname</I>
     * <TR><TD>DN:<TD>Name<TD><I>distinguished name</I>
     * <TR><TD>IP:<TD>IPAddressName<TD><I>IP address</I>
     * <TR><TD>RID:<TD>OIDName<TD><I>registered ID, or dotted decimal notation of registered ID</I>
     * </TABLE>
     *
     * @param namestr    GeneralName String
     *
     * @exception IllegalArgumentException  given string cannot be recognized
     */
    public void setFromString(String namestr)
        throws IllegalArgumentException
    {
        String bak;

	namestr = namestr.trim();
        bak = namestr;
        if (namestr.length() == 0)
            throw new IllegalArgumentException("Zero length string");

        if (namestr.startsWith("MAIL:")) {
            bak = namestr.substring(namestr.indexOf("MAIL:") + 5);
            bak = bak.trim();
            name = new RFC822Name(bak);
        } else if (namestr.startsWith("URI:")) {
            bak = namestr.substring(namestr.indexOf("URI:") + 4);
            bak = bak.trim();
            name = new URIName(bak);
        } else if (namestr.startsWith("DN:")) {
            bak = namestr.substring(namestr.indexOf("DN:") + 3);
            bak = bak.trim();
            name = new Name(bak);
        } else if (namestr.startsWith("IP:")) {
            bak = namestr.substring(namestr.indexOf("IP:") + 3);
            bak = bak.trim();
            name = new IPAddressName(bak);
        } else if (namestr.startsWith("DNS:")) {
            bak = namestr.substring(namestr.indexOf("DNS:") + 4);
            bak = bak.trim();
            name = new DNSName(bak);
        } else if (namestr.startsWith("RID:")) {
            bak = namestr.substring(namestr.indexOf("RID:") + 4);
            bak = bak.trim();
            name = new OIDName(bak);
        } else {
            throw new IllegalArgumentException("Unsupported GeneralName type & value : "+namestr);
        }
    }

    public String toString() {
        return(toString(false));
    }

    /**
     * Returns a printable form of content of this GeneralName.
     *
     * @param inclType  <CODE>true</CODE> if type information should be included at the front.
     * @param portable  <CODE>true</CODE> if printed string should be able to be parsed.
     */
    public String toString(boolean inclType, boolean portable) {
        String ret = null;

        if (name == null)
            ret = "<NULL NAME>";
        else
            ret = name.toString(inclType, portable);
        return(ret);
    }

    public String toString(boolean inclType) {
        return(toString(inclType, false));
    }
}
