package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This implements ASN1 X.500 Name and X.500 DistinguishedName.
 * <pre><code>
 * Name ::= CHOICE { RDNSequnece }
 * RDNSequnece ::= SEQUECE OF RDN
 * </code></pre>
 */
public class Name implements ASN1Type, Principal, Cloneable, GeneralNameInterface
{
    // Constants for naming rule
    public final static String RFC1779		= "RFC1779";
    public final static String RFC2253		= "RFC2253";
    public final static String CANONICAL	= "CANONICAL";

    // OIDs for DNs
    public final static ASN1OID CN = new ASN1OID("2.5.4.3");			// common name
    public final static ASN1OID SURNAME = new ASN1OID("2.5.4.4");		// surname
    public final static ASN1OID SERIAL = new ASN1OID("2.5.4.5");		// serial number
    public final static ASN1OID C = new ASN1OID("2.5.4.6");			// country
    public final static ASN1OID L = new ASN1OID("2.5.4.7");			// locality
    public final static ASN1OID ST = new ASN1OID("2.5.4.8");			// state or province
    public final static ASN1OID STREET = new ASN1OID("2.5.4.9");		// street
    public final static ASN1OID O = new ASN1OID("2.5.4.10");			// organization
    public final static ASN1OID OU = new ASN1OID("2.5.4.11");			// organization unit
    public final static ASN1OID T = new ASN1OID("2.5.4.12");			// title
    public final static ASN1OID GIVENNAME = new ASN1OID("2.5.4.42");	// given name
    public final static ASN1OID INITIALS = new ASN1OID("2.5.4.43");		// initials
    public final static ASN1OID GENERATION = new ASN1OID("2.5.4.44");	// generation
    public final static ASN1OID DNQ = new ASN1OID("2.5.4.46");			// dn qualifier
    public final static ASN1OID EMAIL = new ASN1OID("1.2.840.113549.1.9.1");	// email
    public final static ASN1OID UID = new ASN1OID("0.9.2342.19200300.100.1.1");	// uid
    public final static ASN1OID MAIL = new ASN1OID("0.9.2342.19200300.100.1.3");
    public final static ASN1OID DC = new ASN1OID("0.9.2342.19200300.100.1.25");	// domain component

    // types of supported String
    public final static String WHOLE_TO_UTF8 = "WHOLE_TO_UTF8";
    public final static String DIRECTORY_STRING_TO_UTF8 = "DIRECTORY_STRING_TO_UTF8";

    // member data
    Vector rdns;

    boolean dnMod;
    String dn;
    boolean rfc1779Mod;
    String rfc1779dn;
    boolean rfc2253Mod;
    String rfc2253dn;
    boolean cannMod;
    String cannon;

    //-----------------------------------------
    // Constructors and initialization
    //-----------------------------------------
    /**
     * Constructs a Name with nothing in it
     */
    public Name()
    {
	rdns = new Vector(8);
    }

    /**
     * Initialize Name by decoding the given ASN.1 Name
     */
    Name(ASN1Decoder dec) throws ASN1Exception
    {
	rdns = new Vector(8);
	decode(dec);
    }

    /**
     * Initialize Name by parsing the given name string
     */
    public Name(String name) throws IllegalArgumentException
    {
	rdns = new Vector(8);
	set(name);
    }

    /**
     * Initialize Name by parsing the ASN.1 Name encoded in the given
     * byte array.
     */
    public Name(byte[] encoded) throws ASN1Exception
    {
	rdns = new Vector(8);
	decode(new DERDecoder(encoded));
    }

    /**
     * Returns a deep clone of this object.
     */
    public Object clone()
    {
	Name newName = new Name();

	for (int iii=0; iii<rdns.size(); iii++)
	    newName.add((RDN) (((RDN) rdns.elementAt(iii)).clone()));
	return newName;
    }

    /**
     * Sets flags which indicate that this Name class instance is
     * modified. Actual string representation will be generated on
     * demand.
     */
    private void invalidate()
    {
	dnMod = true;
	rfc1779Mod = true;
	rfc2253Mod = true;
	cannMod = true;
    }

    /**
     * Sets the default encoding rule used to generate a string
     * representation
     */
    public void setEncodingRule(String rule)
    {
	for (int iii=0; iii<rdns.size(); iii++)
	    ((RDN) rdns.elementAt(iii)).setEncodingRule(rule);

	invalidate();
    }

    //-----------------------------------------
    // Methods to generate new name based on
    // this name instance
    //-----------------------------------------
    /**
     * Gets the parent of this Name
     */
    public Name getParent()
    {
	Name superName = new Name();

	if (rdns.size() == 1)
	    return null;

	for (int iii=0; iii<rdns.size()-1; iii++)
	    superName.add((RDN) ((RDN) rdns.elementAt(iii)).clone());

	return superName;
    }

    /**
     * Gets the prefix of this Name which contains
     * RDNs from 0 to <u>num - 1</u>
     * @param num The last matched RDN component from here
     * @return A new Name with 0 to num-1 number of RDN
     */
    public Name getPrefix(int num) throws ArrayIndexOutOfBoundsException
    {
	if ((num < 0) || (num > rdns.size()))
	    throw new ArrayIndexOutOfBoundsException();

	Name prefix = new Name();

	for (int iii=0; iii < num; iii++)
	    prefix.add((RDN) ((RDN) rdns.elementAt(iii)).clone());

	return prefix;
    }

    /**
     * Gets the suffix of this Name which contains
     * RDNs from <u>from</u> to the last of this number <u>size() - 1</u>
     * @param from The last matched RDN component from here
     * @return A new Name with 'from' to size()-1 number of RDN
     */
    public Name getSuffix(int from) throws ArrayIndexOutOfBoundsException
    {
	if ((from < 0) || (from > rdns.size()))
	    throw new ArrayIndexOutOfBoundsException();

	Name suffix = new Name();

	for (int iii=from; iii < rdns.size(); iii++)
	    suffix.add((RDN) ((RDN) rdns.elementAt(iii)).clone());

	return suffix;
    }

    /**
     * Checks DN is null or not.
     */
    public boolean isNullDN()
    {
	return rdns.size() <= 0;
    }

    /**
     * Removes all RDN of this Name
     */
    public void clear()
    {
	rdns.removeAllElements();
	invalidate();
    }

    /**
     * Gets list of elements
     */
    public Enumeration elements()
    {
	return rdns.elements();
    }

    /**
     * Gets the number of RDNs of this Name
     */
    public int size()
    {
	return rdns.size();
    }

    //-----------------------------------------
    // Encode and decode stuff
    //-----------------------------------------
    /**
     * Appends the given RDN to this Name
     */
    public void add(RDN rdn)
    {
	rdns.addElement(rdn);
	invalidate();
    }

    /**
     * Gets the DER encoded binary of this
     */
    public byte[] getEncoded()
    {
	try
	{
	    DEREncoder e = new DEREncoder();
	    encode(e);
	    return e.toByteArray();
	}
	catch (ASN1Exception e)
	{
	    return null;
	}
    }

    /**
     * Decodes the given ASN.1/DER encoded data.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	int e;
	RDN rdn;

	rdns.removeAllElements();
	e = dec.decodeSequenceOf();

	while (dec.endOf(e) == false)
	{
	    rdn = new RDN();
	    rdn.decode(dec);
	    rdns.addElement(rdn);
	}

	invalidate();
    }

    /**
     * Encodes this Name as ASN.1/DER.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	int e;

	e = enc.encodeSequenceOf();

	Enumeration en = rdns.elements();
	while (en.hasMoreElements())
	    ((RDN) en.nextElement()).encode(enc);

	enc.endOf(e);
    }

    //-----------------------------------------
    // To String methods
    //-----------------------------------------
    /**
     * Returns the distinguished name as a string.
     */
    public String getName()
    {
	return toString();
    }

    /**
     * Returns the RFC2253 name as a string.
     */
    public String getRFC2253Name()
    {
	if (!rfc2253Mod && rfc2253dn != null)
	    return rfc2253dn;

	if (rdns.size() == 0)
	{
	    rfc2253dn = "";
	    return rfc2253dn;
	}

	StringBuffer buf = new StringBuffer(80);
	RDN rdn;

	for (int iii=rdns.size()-1; iii>=0; iii--)
	{
	    rdn = (RDN) rdns.elementAt(iii);
	    buf.append(rdn.toRFC2253String());

	    if (iii > 0)
		buf.append(',');
	}

	rfc2253dn = new String(buf);
	rfc2253Mod = false;

	return rfc2253dn;
    }

    /**
     * Returns the RFC2253 canonicalized name as a string.
     */
    public String getRFC2253CanonicalName()
    {
	if (!cannMod && cannon != null)
	    return cannon;

	if (rdns.size() == 0)
	{
	    cannon = "";
	    return cannon;
	}

	StringBuffer buf = new StringBuffer(80);
	RDN rdn;

	for (int iii=rdns.size()-1; iii>=0; iii--)
	{
	    rdn = (RDN) rdns.elementAt(iii);
	    buf.append(rdn.toRFC2253CanonicalString());

	    if (iii > 0)
		buf.append(',');
	}

	cannon = new String(buf);
	cannMod = false;

	return cannon;
    }

    /**
     * Returns the RFC1779 name as a string.
     */
    public String getRFC1779Name()
    {
	if (!rfc1779Mod && rfc1779dn != null)
	    return rfc1779dn;

	if (rdns.size() == 0)
	{
	    rfc1779dn = "";
	    return rfc1779dn;
	}

	StringBuffer buf = new StringBuffer(80);
	RDN rdn;

	for (int iii=rdns.size()-1; iii>=0; iii--)
	{
	    rdn = (RDN) rdns.elementAt(iii);
	    buf.append(rdn.toRFC1779String());

	    if (iii > 0)
		buf.append(',');
	}

	rfc1779dn = new String(buf);
	rfc1779Mod = false;

	return rfc1779dn;
    }

    /**
     * Returns the distinguished name in the preferred way
     */
    public String toString()
    {
	if (!dnMod && dn != null)
	    return dn;

	if (rdns.size() == 0)
	{
	    dn = "";
	    return dn;
	}

	StringBuffer buf = new StringBuffer(80);
	RDN rdn;

	for (int iii=rdns.size()-1; iii>=0; iii--)
	{
	    rdn = (RDN) rdns.elementAt(iii);
	    buf.append(rdn.toString());

	    if (iii > 0)
		buf.append(',');
	}

	dn = new String(buf);
	dnMod = false;

	return dn;
    }

    //-----------------------------------------
    // Comparison and sets
    //-----------------------------------------
    /**
     * Check equality of two objects. If the object is not a Name
     * or string of Name, return false.
     */
    public boolean equals(Object anObject)
    {
	Name aName;

	if (anObject instanceof Name)
	    return equals((Name) anObject);
	else if (anObject instanceof String)
	{
	    try
	    {
		aName = new Name((String) anObject);
		return equals(aName);
	    }
	    catch (Exception e)
	    {
		return false;
	    }
	}
	else if (anObject instanceof Principal)
	{
	    try
	    {
		aName = new Name(((Principal) anObject).toString());
		return equals(aName);
	    }
	    catch (Exception e)
	    {
		return false;
	    }
	}
	else if (anObject instanceof GeneralName)
	{
	    GeneralName gn = (GeneralName) anObject;

	    // 4 is the directory name type
	    if (gn.getType() != 4)
		return false;

	    return equals((Name) gn.getGeneralNameInterface());
	}
	else
	    return false;
    }

    /**
     * Check equality of two Name objects.
     */
    public synchronized boolean equals(Name anObject)
    {
	if (this == anObject)
	    return true;

	if (anObject == null)
	    return false;

	if (rdns.size() == 0)
	    return anObject.isNullDN();

	if (rdns.size() != anObject.size())
	    return false;

	RDN rdn1, rdn2;

	for (int iii=0; iii<rdns.size(); iii++)
	{
	    rdn1 = (RDN) rdns.elementAt(iii);
	    rdn2 = (RDN) anObject.get(iii);

	    if (rdn1.equals(rdn2) == false)
		return false;
	}

	return true;
    }

    /**
     * Makes Name object from input string in order to give
     * convenience to create DN object.
     */
    public void set(String str)
	throws IllegalArgumentException
    {
	int			i, ePos;
	boolean			bOpenQuote = false;
	Vector			vtRdns = new Vector(8);
	String			strRdn;

	try
	{
	    ePos = 0;
		
	    for (i=0; i<str.length(); i++)
	    {
		if (str.charAt(i) == '\\')	// escape
		{
		    i++;
		    continue;
		}
		else if (str.charAt(i) == '\"') // quote toggles mode
		{
		    bOpenQuote = !bOpenQuote;
		    continue;
		}
		else if (str.charAt(i) == ',' || str.charAt(i) == ';' )
		{
		    if (!bOpenQuote)
		    {
			strRdn = str.substring(ePos, i).trim();

			if (strRdn.length() == 0)
			{
			    throw new IOException("There's empty RDN in \""
						  + str + "\"");
			}

			vtRdns.addElement(new RDN(strRdn));
			ePos = i+1;
		    }
		    // else, it is quoted. escape need.
		}
	    }

	    // is there any remained RDN?
	    if (ePos < str.length())
	    {
		strRdn = str.substring(ePos).trim();

		if (strRdn.length() == 0)
		{
		    throw new IOException("There's empty RDN in \""
					  + str + "\"");
		}
		vtRdns.addElement(new RDN(strRdn));
	    }
		
	    // preparing ...
	    RDN	tmpRdn;
		
	    rdns = new Vector(vtRdns.size()+2);
		
	    for (i=vtRdns.size()-1; i>=0; i--)
	    {
		tmpRdn = (RDN) vtRdns.elementAt(i);
		rdns.addElement(tmpRdn);
	    }
	    invalidate();
	}
	catch (Exception e)
	{
	    throw new IllegalArgumentException(e.toString());
	}
    }

    /**
     * Gets a last RDN of a DN in the less significant value point of view.
     */
    public RDN getLastRDN()
    {
	return (RDN) rdns.lastElement();
    }

    /**
     * Gets an RDN at a specified position.
     */
    public RDN get(int position)
    {
	return ((RDN) rdns.elementAt(position));
    }

    /**
     * Gets an array of AVA values for a specified AttributeType within the
     * name, collected from every RDN.<p>
     * RDN ::= SET OF AVA<br>
     * Name ::= SEQUNCE OF RDN<br>
     * @param		attrType Attribute type (OID or name) whose value of AVA will be retrieved.
     * @return		Attribute values; an empty array if there is none, or
     *			null if the attribute type is unknown.
     */
    public String[] get(String attrType)
    {
	String oid = attrType;
	String[] v;
	Vector vtValues = new Vector(2);
	AVA ava;
	Enumeration rdnEnum;

	//OID checking
	if (!ASN1OID.isOID(oid))
	    // to support longhand descriptors
	    oid = OIDDictionary.getOIDbyName(oid);

	if (oid == null)
	    return null;

	rdnEnum = rdns.elements();

	while (rdnEnum.hasMoreElements())
	{
	    Enumeration avaEnum = ((RDN) rdnEnum.nextElement()).elements();

	    while (avaEnum.hasMoreElements())
	    {
		ava = (AVA) avaEnum.nextElement();

		if (oid.equals(ava.getType()))
		    vtValues.addElement(ava.getValue());
	    }
	}

	if (vtValues.size() == 0)
	    return (new String[0]);
	else
	{
	    v = new String[vtValues.size()];
	    
	    for (int iii=vtValues.size()-1; iii>=0; iii--)
		v[iii] = (String) vtValues.elementAt(iii);
	    
	    return v;
	}
    }

    /**
     * Returns a hash code value for this name.
     */
    public int hashCode()
    {
	return getRFC2253CanonicalName().hashCode();
      }

    /** 
     * Returns the name type of a directory name (4).
     */
    public int getType()
    {
	return 4;
    }

    /**
     * Compares this Name to another, to determine if it falls
     * under a given constraint (DNName).
     */
    public int constrains(GeneralNameInterface constraint)
	throws UnsupportedOperationException
    {
	int		constraintType;

	if (constraint == null)
	    constraintType = -1;
	else if (constraint.getType() != 4)	// not a directory name
	{
	    if (constraint.getType() == 1)	// RFC822 name
	    {
		// Get email from DN
		String[] emails = get("1.2.840.113549.1.9.1");
		constraintType = -1;
		
		if (emails.length > 0)
		{
		    RFC822Name		rfc822Name;
		    
		    try
		    {
			rfc822Name = new RFC822Name(emails[0]);
		    }
		    catch (java.lang.IllegalArgumentException e)
		    {
			return constraintType;
		    }
		    constraintType = rfc822Name.constrains(
			(RFC822Name) constraint);
		}
	    }
	    else
	    {
		constraintType = -1;
	    }
	} 
	else if (((Name) constraint).equals(this))
	    constraintType = 0;
	else if (((Name) constraint).isNullDN())
	    constraintType = 2;
	else if (this.isNullDN())
	    constraintType = 1;
	else if (((Name) constraint).isWithinSubtree(this))
	    constraintType = 1;
	else if (this.isWithinSubtree((Name) constraint))
	    constraintType = 2;
	else
	    constraintType = 3;
	return constraintType;
    }

    private synchronized boolean isWithinSubtree(Name other)
    {
	if (this == other)
	    return true;
	
	if (other == null)
	    return false;
	
	if (other.isNullDN())
	    return true;
	
	if (this.isNullDN())
	    return false;
	
	if (this.size() < other.size())
	    return false;

	RDN rdn1, rdn2;

	for (int iii=0; iii<other.size(); iii++)
	{
	    rdn1 = (RDN) other.get(iii);
	    rdn2 = (RDN) get(iii);

	    if (rdn2.equals(rdn1) == false)
		return false;
	}

	return true;
    }
	    
    /**
     * Return the width of Name sub tree
     */
    public int subtreeDepth() throws UnsupportedOperationException
    {
	if (isNullDN())
	    return 0;
	else
	    return size();
    }

    /**
     * Returns a string representation of the Name.
     */
    public String toString(boolean fullName)
    {
	return toString(fullName, false);
    }

    /**
     * Returns a string representation of the Name.
     */
    public String toString(boolean fullName, boolean includePrefix)
    {
	String str;

	if (fullName)
	    str = getRFC2253CanonicalName();
	else
	    str = toString();

	if (includePrefix)
	    str = "DirectoryName: " + str;

	return str;
    }

    /**
     * Gives the largest (most-specific) common name of this Name with
     * another Name, made of the leading RDNs both names share.
     * Returns null if either name is null or empty, or if the first
     * RDNs already differ.
     */
    public Name commonAncestor(Name other)
    {
	if (other == null || other.isNullDN() || isNullDN())
	    return null;

	int	thisSize, otherSize;
	int	i;

	otherSize = other.size();
	thisSize = size();

	if ((otherSize == 0) || (thisSize == 0))
	    return null;

	int count = ((thisSize < otherSize) ? thisSize : otherSize);

	for (i=0; i<count; i++)
	{
	    if (get(i).equals(other.get(i)) == false)
		break;
	}

	if ((i == 0) && count != 0)	// no same rdn
	    return null;
	else
	{
	    try
	    {
	      return getPrefix(i);
	    }
	    catch (Exception e) // impossible but no harm
	    {
	      return null;
	    }
	}
    }
}
