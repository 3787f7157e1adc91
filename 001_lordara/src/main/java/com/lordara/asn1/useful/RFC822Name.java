/*
 * Wraps a mail-address name that parseName checks, that is compared and hashed without regard to
 * letter case, and that is written and read as an ASN.1 IA5String. The public constructor accepts
 * the empty string unchecked, but decoding always validates. constrains compares two such names by
 * lowercase suffix matching and returns -1, 0, 1, 2 or 3. subtreeDepth counts one level for the
 * address, one for '@' and one for each dot in the domain.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class RFC822Name implements GeneralNameInterface
{
	String name;
	
	/**
	 * Used when reading from a decoder; decode validates, so an empty decoded name is rejected
	 * here.
	 */
	RFC822Name(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public RFC822Name(String name) throws IllegalArgumentException
	{
		// the empty string is accepted without parsing
		if (name == null || name.length() != 0) {
			// A null name reaches parseName and is rejected.
			parseName(name);
		}

		this.name = name;
	}

	public void parseName(String name) throws IllegalArgumentException
	{
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("RFC822Name may not be" +
											   " null or empty");

		// Without '@' indexOf gives -1, so the whole name is treated as the domain; only the first
		// '@' splits, so "a@b@c" yields "b@c".
		String domain = name.substring(name.indexOf('@') + 1);

		if (domain.length() == 0)
			throw new IllegalArgumentException("RFC822Name may not end " +
											   "with '@'");
		// Only a domain of exactly "." is rejected; ".com" passes.
		if (domain.startsWith(".") && (domain.length() == 1))
			throw new IllegalArgumentException("RFC822Name domain may not be just .");
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof RFC822Name) {
			RFC822Name name2 = (RFC822Name)o;

			// ignore case
			return name.equalsIgnoreCase(name2.name);
		}
		else if (o instanceof String) {
			return name.equalsIgnoreCase((String)o);
		}
		else {
			return false;
		}
	}

	public int getType() {
		return 1;
	}
	
	public String getName()
	{
		return name;
	}

	public int hashCode() {
	    // Upper-casing gives names that differ only in letter case the same hash.
	    return name.toUpperCase().hashCode();
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		int constraintType;
		// A null input or one of another type yields -1.
		if (inputName == null)
		{
			constraintType = -1;
		}
		else
		{
			if (inputName.getType() != 1)
			{
				constraintType = -1;
			}
			else
			{
				RFC822Name other = (RFC822Name)inputName;
				String otherName = other.getName().toLowerCase();
				String thisName = name.toLowerCase();

				// Normally, rfc822 name constraint applies to the whole domain
				// name. But if the constraint with .<domain> is provided, then
				// it applies to the sub domain just like DNSName.

				if (thisName.equals(otherName))
					constraintType = 0;
				else if (thisName.endsWith(otherName))
				{ // inputName is a suffix of this name
					if (otherName.length() == 0)
						constraintType = 2;
					else if (otherName.indexOf('@') != -1)
						constraintType = 3;
					else if (otherName.startsWith("."))
						constraintType = 2;
					else if (thisName.charAt(thisName.lastIndexOf(otherName)-1) == '@')
						constraintType = 2;
					else {
						constraintType = 3;
					}
							 
				}
				else if (otherName.endsWith(thisName))
				{ // this name is a suffix of inputName
					// Mirrors the branch above with the roles swapped, yielding 1 where that
					// branch yields 2.
					if (thisName.length() == 0)
						constraintType = 1;
					else if (thisName.indexOf('@') != -1)
						constraintType = 3;
					else if (thisName.startsWith("."))
						constraintType = 1;
					else if (otherName.charAt(otherName.lastIndexOf(thisName)-1) == '@')
						constraintType = 1;
					else {
						constraintType = 3;
					}
				}
				else
				{
					// Neither name is a suffix of the other.
					constraintType = 3;
				}
				
			}
		
		}
		return constraintType;
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		int depth = 1;
		String domain = name;
		int index = domain.lastIndexOf('@');
		
		if (index >= 0) {
		    depth++;
		    domain = domain.substring(index+1);
		}
		
		for (index=domain.length()-1; (index=domain.lastIndexOf('.', index)) >= 0; index--)
			depth++;
		return depth;
	}
	
	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString) {
		return toString(canonicalString, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn;

		if (canonicalString)
			rtn = name.toLowerCase();
		else
			rtn = name.toString();

		if (prettyDump)
			rtn = "RFC822Name: " + rtn;

		return rtn;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		e.encodeIA5String(name);
	}
	
	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		name = d.decodeIA5String();
		// Validation follows decoding, so a null or empty decoded name throws
		// IllegalArgumentException.
		parseName(name);
	}
}
