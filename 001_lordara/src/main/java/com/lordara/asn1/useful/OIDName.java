package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

/**
 * New GeneralNameInterface class for OID.
 */
public class OIDName implements GeneralNameInterface
{
    ASN1OID oid;

    /**
     * Construct Null OIDName
     */
    public OIDName()
    {
    }

    /**
     * Construct OIDName object by decoding with the given ASN.1 decoder.
     */
    OIDName(ASN1Decoder dec) throws ASN1Exception
    {
	decode(dec);
    }

    /**
     * Construct OIDName from String.
     * @param oidStr String must be a valid ASN.1 OID or a dot form.
     */
    public OIDName(String oidStr)
    {
	oid = new ASN1OID(oidStr);
    }

    /**
     * Construct OIDName from ASN1OID.
     * @param oid ASN1OID instance.
     */
    public OIDName(ASN1OID oid)
    {
	this.oid = oid;
    }

    /**
     * Returns the name type of a registered ID (8).
     */
    public int getType()
    {
      return 8;
    }

   /**
     * Returns this object's name as String value.
     */
    public String getName()
    {
      return (oid.get());
    }

    /**
     * Returns OID.
     */
    public ASN1OID getOID()
    {
	return (oid);
    }

    /**
     * Return a hash code value for this name. This is equals to
     * OID String. hashCode().
     */
    public int hashCode()
    {
	return oid.get().hashCode();
    }

    /**
     * Check equality of two objects.
     */
    public boolean equals(Object obj)
    {
	if (this == obj)
	    return true;
	if (obj instanceof OIDName)
	    return (oid.equals(((OIDName) obj).oid));
	else if (obj instanceof ASN1OID)
	    return (oid.equals((ASN1OID) obj));
	else if (obj instanceof String)
	{
	    String s = (String) obj;

	    if (ASN1OID.isOID(s))
	      return (oid.equals(s));

	    s = OIDDictionary.getOIDbyName(s);
	    return (s != null) ? this.oid.equals(s) : false;
	}

	return false;
    }

    /**
     * Compares this Name to another, to determine if it falls
     * under a particular constraint (OIDName).
     */
    public int constrains(GeneralNameInterface constraint)
	throws UnsupportedOperationException
    {
	int constraintType;

	if (constraint == null)
	    constraintType = -1;
	else if (constraint.getType() != 8)	// not a registered ID
	{
	    constraintType = -1;
	}
	else if (equals((OIDName) constraint))
	    constraintType = 0;
	else
	    throw (new UnsupportedOperationException(
		"Narrowing, widening and matching are not " +
		"supported for OIDName"));

	return (constraintType);
    }

    /**
     * Return the width of OIDName subtree.
     */
    public int subtreeDepth() throws UnsupportedOperationException
    {
	throw (new UnsupportedOperationException(
	    "subtreeDepth() not defined for OIDName"));
    }

    /**
     * Returns the OID of this OIDName in dot form.
     */
    public String toString()
    {
	return toString(false, false);
    }

    /**
     * Returns a string representation of the OIDName.
     */
    public String toString(boolean oidFormat)
    {
	return toString(oidFormat, false);
    }

    /**
     * Returns the OID in dot form, prefixed with "RID: " if requested.
     */
    public String toString(boolean oidFormat, boolean includePrefix)
    {
	String str;

	str = oid.get();

	if (includePrefix)
	    str = "RID: " + str;

	return str;
    }

    // ASN.1 Encoding
    /**
     * Encodes object into ASN.1 byte array.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	enc.encodeObjectIdentifier(oid);
    }

    /**
     * Decodes ASN.1 byte array to generate OIDName.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	oid = dec.decodeObjectIdentifier();
    }
}
