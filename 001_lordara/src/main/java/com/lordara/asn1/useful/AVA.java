package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Locale;

/**
 * A class to represent a single RFC2459 X500Names AttributeTypeAndValue object.
 * A single AVA is equivalent to a key-value pair, which is represented by
 * an object identifier string and an ASN1String type object.
 */
public class AVA
	extends ASN1Object
	implements Cloneable
{
	/**
	 * The object identifier of this AVA's name portion.
	 */
	protected ASN1OID type;

	/**
	 * The String value of this AVA.
	 */
	protected String value;

    /** 
     * The tagging implicitly followed for an encoded string.
     * This is an int array of length one.
     */
	protected int tag[];

    /** 
     * This is the binary value present in AVAs which
	 * contain an unparsable string.
     */
	protected byte binary[];

	/**
	 * Characters that must be escaped or quoted in a value.
	 */
	private static final String SPECIALS = ",+=\n<>#;";

	/**
	 * Hexadecimal digits.
	 */
	private static final String HEXASTRING = "0123456789ABCDEF";

	/**
	 * Table of tags depending on directory type
	 */
	static java.util.Properties typeTable = new java.util.Properties();
	
	/**
	 * Maps an attribute OID to the string kind passed to identifyStringTag. For types not listed
	 * here, the tag is chosen from the value alone.
	 */
	static
	{
		/*
		 * X.520 attribute types
		 */
		typeTable.setProperty("2.5.4.3",  "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.4",  "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.5",  "PRINTABLESTRING");
		typeTable.setProperty("2.5.4.6",  "PRINTABLESTRING");
		typeTable.setProperty("2.5.4.7",  "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.8",  "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.9",  "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.10", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.11", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.12", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.42", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.43", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.44", "DIRECTORYSTRING");
		typeTable.setProperty("2.5.4.46", "PRINTABLESTRING");

		/*
		 * PKCS#9 attribute types
		 */
		typeTable.setProperty("1.2.840.113549.1.9.1", "IA5STRING");
		typeTable.setProperty("1.2.840.113549.1.9.2", "PKCS9STRING");
		typeTable.setProperty("1.2.840.113549.1.9.8", "PKCS9DIRECTORYSTRING");

		/*
		 * Personal data attribute types
		 */
		typeTable.setProperty("1.3.6.1.5.5.7.9.2", "PKCS9DIRECTORYSTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.3", "PRINTABLESTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.4", "PRINTABLESTRING");
		typeTable.setProperty("1.3.6.1.5.5.7.9.5", "PRINTABLESTRING");

		/*
		 * LDAP attribute types
		 */
		typeTable.setProperty("0.9.2342.19200300.100.1.1",  "DIRECTORYSTRING");
		typeTable.setProperty("0.9.2342.19200300.100.1.3",  "IA5STRING");
		typeTable.setProperty("0.9.2342.19200300.100.1.25", "IA5STRING");
	}

	/**
	 * Creates an empty Attribute Type and Value pair. This is only used
	 * internally.
	 */
	public AVA()
	{
		// The value stays null until set or decode fills it. Encoding or printing before that
		// fails.
		this.type  = new ASN1OID();
		this.value = null;
		tag = new int[1];
		tag[0] = -1; // tag not yet determined
		this.modified = true;
	}

	/**
	 * Create an AVA from a String type.
	 * @param nv A string representation of the AVA.
	 */
	public AVA( String nv )
		throws IllegalArgumentException
	{
		this();
		set( nv );
	}

	/**
	 * Creates an AVA from the OID and value strings.
	 * @param oid the name of the AVA (typically entered as a dot seperated OID).
	 * @param value The value of the AVA, a string.
	 */
	public AVA( String oid, String value )
	{
		this.type  = new ASN1OID( oid );
		this.value = new String( value );
		this.tag = new int[1];
		tag[0] = -1; // tag not yet determined
		this.modified = true;
	}

    /**
     * Creates a clone of this object.
     * @return the clone of this object
     */
    public Object clone()
    {
		AVA retval = new AVA();

        retval.type  = (ASN1OID)type.clone();
		retval.value = (value != null ? new String( value ) : null);
		// The clone gets its own tag array, so setEncodingRule on one copy does not change the
		// other.
		retval.tag   = (int[])tag.clone();
		retval.binary = ( binary == null ? null : (byte[])binary.clone());
		retval.encoded = (encoded == null ? null : (byte[])encoded.clone());

		return retval;
     }

	/**
	 * Sets the encoding rules for this AVA. The intention of this is to give
	 * users control over the encoding of strings into ASN.1 independent of the
	 * decoded string. This is to handle some odd cases.
	 * <ul>
	 * <li>WHOLE_TO_UTF8 - This will cause all strings that we decode to be
	 * encoded as UTF8 regardless of what they were decoded as originally.</li>
	 * <li>DIRECTORY_STRING_TO_UTF8 - This will cause the all strings that
	 * maybe encoded as a Directory String to be encoded as UTF8 regardless
	 * of what they were decoded as originally.</li>
	 * </ul>
	 * @param rule The encoding rule to set.
	 */
	public void setEncodingRule( String rule )
	{
		// A null rule throws NullPointerException.
		if ( rule.equals("WHOLE_TO_UTF8") )
		{
			tag[0] = 12; // UTF8String
		}
		else if ( rule.equals("DIRECTORY_STRING_TO_UTF8") )
		{
			// Only types listed in typeTable as DIRECTORYSTRING or PKCS9DIRECTORYSTRING change.
			// Other types and unknown rule names leave the tag as it is.
			String expected = typeTable.getProperty( this.type.get() );
			if ( expected != null )
			{
				if ( expected.equals( "DIRECTORYSTRING" ) )
					tag[0] = 12; // UTF8String
				else if ( expected.equals( "PKCS9DIRECTORYSTRING" ) )
					tag[0] = 12; // UTF8String
			}
		}
	}

	/**
	 * Tries to identify the String tag if possible.
	 */
	private void checkCorrectTag()
		throws com.lordara.asn1.IllegalCharactersException
	{
		// Zero or less means not yet determined. A tag chosen earlier, or set by setEncodingRule,
		// is kept.
		if ( tag[0] <= 0 )
		{
			String expected = typeTable.getProperty( this.type.get() );
			if ( expected == null )
			{
				tag[0] = ASN1StringFactory.identifyStringTag( this.value );
			}
			else
			{
				tag[0] = ASN1StringFactory.identifyStringTag( expected, 
					this.value );
			}
		}
	}

	/**
	 * Decodes this AVA using the given decoder.
	 */
	public void decode( ASN1Decoder decoder )
		throws ASN1Exception
	{
		int sequenceLength = decoder.decodeSequence();
		type = decoder.decodeObjectIdentifier();
		
		// Values that are not string types are kept as raw bytes in binary.
		if ( ASN1StringFactory.isString(decoder.peekNextTag()) )
		{
			value = ASN1Any.decodeAsString( decoder, tag );
			binary = null;
		}
		else
		{
			binary = decoder.decodeAnyAsByteArray();
			value = null;
		}
		decoder.endOf( sequenceLength );
	} // decode

	/**
	 * Encodes this AVA using the given encoder.
	 * @param encoder The encoder to use
	 */
	public void encode( ASN1Encoder encoder )
		throws ASN1Exception
	{
		int sequenceLength = encoder.encodeSequence();
		encoder.encodeObjectIdentifier( type );
		// A binary value always takes precedence over the string value.
		if ( binary != null )
		{
			encoder.encodeAny( binary );
		}
		else
		{
			checkCorrectTag();
			ASN1Any.encodeAsString( encoder, value, tag[0] );
		}
		encoder.endOf( sequenceLength );
	}

	/**
	 * Returns the type name of this AVA.
	 * @return String The type name of this AVA.
	 */
	public String getTypeName()
	{
		return type.getName();
	}

	/**
	 * Returns the OID type of this AVA.
	 */
	public String getType()
	{
		return type.get();
	}

	/**
	 * Returns true if this AVA holds a binary value rather than a String,
	 * i.e. a value that could not be parsed or decoded as a string.
	 * @return True is this is a AVA that has a binary value.
	 */
	public boolean isBinary()
	{
		return (binary == null ? false : true);
	}

	/**
	 * Returns a copy of the String value of this AVA.
	 * @return String The value of this AVA.
	 */
	public String getValue()
	{
		// Only valid when isBinary is false, because new String(null) throws NullPointerException.
		return new String( value );
	}

	/**
	 * Returns the copy of the binary value of this AVA.
	 * @return the byte[] of the DER-encoded binary value.
	 */
	public byte[] getBinaryValue()
	{
		// Only valid when isBinary is true.
		return (byte[])binary.clone();
	}

	/**
	 * Compare this AVA with another AVA. 
	 */
	public boolean equals( AVA ava )
	{
		// Equality ignores case and collapses whitespace. For example, "CN=Bob  Smith" and "cn=bob
		// smith" both become "cn=bob smith".
		if ( ava == null ) return false;
		return this.toRFC2253CanonicalString().equals( 
			ava.toRFC2253CanonicalString() );
	}

	/**
	 * Compare this AVA with an Object.
	 */
	public boolean equals( Object obj )
	{
		if ( !(obj instanceof AVA) ) return false;
		return this.equals( (AVA)obj );
	}

	/**
	 * Parses a String representation of a single AVA into the AVA. This String
	 * should be of the RFC1779/RFC2253 format. This method should be able to
	 * handle inputs of both RFCs. For example, all the following forms
	 * are valid:
	 * <br>CN=Bob
	 * <br>DNQ=Smith
	 * <br>1.2.3.4 = Small AVA
	 * @param nv A string representation of the AVA.
	 */
	public void set( String nv )
		throws IllegalArgumentException
	{
		try
		{
			StringReader st = new StringReader( nv );
			StringBuffer sbuf = new StringBuffer( nv.length() );
			int res;
			char c;
			String attName;

			/*
			 * Read the attribute name
			 */
			loop1:
			while ( true )
			{
				res = st.read();
				// Input without '=' is rejected.
				if ( res == -1 )
					throw new IllegalArgumentException("Incorrect Value");

				c = (char)res;

				if (c == '=')
				{
					// The name is matched after upper-casing and trimming, so " cn =Bob" works.
					// The first '=' always ends the name.
					attName = sbuf.toString().toUpperCase().trim();
					if      (attName.equals("CN")) 
						         type = Name.CN;
					else if (attName.equals("OU"))
						         type = Name.OU;
					else if (attName.equals("O"))
							     type = Name.O;
					else if (attName.equals("C"))
							     type = Name.C;
					else if (attName.equals("DC"))
							     type = Name.DC;
					else if (attName.equals("SERIAL"))
							     type = Name.SERIAL;
					else if (attName.equals("SERIALNUMBER"))
							     type = Name.SERIAL;
					else if (attName.equals("UID"))
							     type = Name.UID;
					else if (attName.equals("L"))
							     type = Name.L;
					else if (attName.equals("S"))
							     type = Name.ST;
					else if (attName.equals("ST"))
							     type = Name.ST;
					else if (attName.equals("STREET"))
							     type = Name.STREET;
					else if (attName.equals("T"))
							     type = Name.T;
					else if (attName.equals("GIVENNAME"))
							     type = Name.GIVENNAME;
					else if ( attName.equals("INITIALS") )
							     type = Name.INITIALS;
					else if (attName.equals("GENERATION"))
							     type = Name.GENERATION;
					else if (attName.equals("DNQ"))
							     type = Name.DNQ;
					else if (attName.equals("DNQUALIFIER"))
							     type = Name.DNQ;
					else if (attName.equals("SURNAME"))
							     type = Name.SURNAME;
					else if (attName.equals("SN"))
							     type = Name.SURNAME;
					else if (attName.equals("MAIL"))
							     type = Name.MAIL;
					else if (attName.equals("EMAILADDRESS"))
							     type = Name.EMAIL;
					else if (attName.equals("EMAIL"))
							     type = Name.EMAIL;
					else if ( attName.startsWith( "OID." ) )
					{
						     // Removes the "OID." prefix. A non-numeric remainder is looked up in
						     // the dictionary in its upper-cased form.
						     String oidStr = attName.substring( 4 );
							     if ( ! ASN1OID.isOID( oidStr ) )
						     {
								 String name = OIDDictionary.getOIDbyName( oidStr );
								 if ( name == null )
								 {
									 throw new IllegalArgumentException(
										 "Invalid OID : " + oidStr );
								 }
								 else
								 {
									 oidStr = name;
								 }
						     }
						     type = new ASN1OID( oidStr );
					}
					else
					{
						if ( ! ASN1OID.isOID( attName ) )
						{
							String name = OIDDictionary.getOIDbyName( attName );
							if ( name == null )
							{
								throw new IllegalArgumentException(
									"Invalid OID : " + attName );
							}
							else
							{
								attName = name;
							}
						}
						type = new ASN1OID( attName );
					}
					break loop1;
				}
				sbuf.append(c);
			}

			sbuf = new StringBuffer();
			/*
			 * Eat white spaces
			 */
			while (true)
			{
				res = st.read();
				c = (char)res;
				if (( c != ' ') && ( c != '\n' ))
					break;
			}
			if (res == -1) 
				throw new IllegalArgumentException("Incorrect AVA");

			/*
			 * Read the value
			 */
			if (c == '#')
			{ /* BER representation */
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int hlen = 0;
				byte bval = 0;

				while (true)
				{
					res = st.read();
					c = (char)res;
					// The terminating separator is consumed and not pushed back. Any other non-hex
					// character, including a space, is rejected.
					if ((res == -1)
					    || (c=='+')
					    || (c==',')
					    || (c==';')
					    || (c=='>'))
							break;
					int index = HEXASTRING.indexOf(Character.toUpperCase(c));
					if (index == -1)
						throw new IllegalArgumentException
							("Invalid Hexa Digit : "+c);
					if ((hlen%2)==1) {
						// An odd hlen means the second digit of a pair, which completes the byte.
						// For example, "1A" gives 1*16+10 = 26.
						bval = (byte)(bval*16 + (byte)index);
						bos.write(bval);
					} else {
						bval = (byte)index;
					}
					hlen++;
				}
				if (hlen == 0) {
					throw new IllegalArgumentException("Zero hex digits");
				}
				if (hlen%2==1) {
					throw new IllegalArgumentException
						("Odd number of hex digits");
				}

				this.binary = bos.toByteArray();
				// The value is kept as a string only if the bytes decode as one. Otherwise binary
				// stays set and value is null, so getValue must not be called.
				try
				{
					BERDecoder b = new BERDecoder( this.binary );
					this.value = ASN1Any.decodeAsString( b, tag  );
					this.binary = null;
				}
				catch (ASN1Exception e)
				{
					this.value = null;
				}
			}
			else if (c == '"')
			{ /* Quoted string*/
				char term = '"';

				res = st.read();
				c = (char)res;
				if (res == -1)
					throw new IllegalArgumentException
						("String did not end in Quote");

				while (true)
				{
					if (c == term)
					{ // End of quotes.
						/*
						 * Eat white spaces
						 */
						while (true) 
						{
							res = st.read();
							c = (char)res;
							if ( (res == -1) 
							   || ((c != '\n') && (c != ' ')) )
								break;
						}
						// A quoted value must end the input. Unlike the unquoted form, no
						// separator may follow the closing quote.
						if (res != -1)
							throw new IllegalArgumentException
								("AVA had characters other than white space after terminating quote");
						break;
					}

					if (c == '\\')
					{ // Escape characters '\,', or '\"'
						res = st.read();
						c = (char)res;
						if (res == -1)
							throw new IllegalArgumentException
								("Quoted string did not end in quote");

						// An escaped backslash, quote or special character is kept literally
						// without its backslash.
						if (c == '\\' || c == '"' || 
							(SPECIALS.indexOf(c) >= 0))
							{
							}
						else
						{ /* hexa value escape */
							char c1 = Character.toUpperCase(c);
							if (HEXASTRING.indexOf(c1) < 0)
								throw new IllegalArgumentException
									("Invalid escaped character");
							res = st.read();
							c = (char)res;
							if (res == -1)
								throw new IllegalArgumentException
									("Quoted string did not end in quote");
							char c2 = Character.toUpperCase(c);
							if (HEXASTRING.indexOf(c2) < 0)
								throw new IllegalArgumentException
									("Invalid escaped character");

							// Each escaped pair yields one char, not a UTF-8 byte. For example,
							// "\41" gives 'A', and "\C3\A9" gives two chars.
							c =  (char)(
								HEXASTRING.indexOf(c1)*16 + 
								HEXASTRING.indexOf(c2));
						}
					}
					sbuf.append(c);

					res = st.read();
					c = (char)res;

					if (res == -1) {
						throw new IllegalArgumentException
							("String did not end in Quote");
					}
				}

				this.binary = null;
				this.value = sbuf.toString().trim();
			}
			else
			{ /* simple string */
				while( true )
				{
					if (c == '\\')
					{
						res = st.read();
						c = (char)res;
						if (res == -1)
							throw new IllegalArgumentException
								("Invalid escape character");
						if (c == '\\' || c == '"' || 
							(SPECIALS.indexOf(c) >= 0))
							{
							}
						else
						{ /* hexa value escape */
							char c1 = Character.toUpperCase(c);
							if (HEXASTRING.indexOf(c1) < 0)
								throw new IllegalArgumentException
									("Invalid escaped character");
							res = st.read();
							c = (char)res;
							if (res == -1)
								throw new IllegalArgumentException
									("Invalid escaped character");
							char c2 = Character.toUpperCase(c);
							if (HEXASTRING.indexOf(c2) < 0)
								throw new IllegalArgumentException
									("Invalid escaped character");

							c =  (char)(
								HEXASTRING.indexOf(c1)*16 + 
								HEXASTRING.indexOf(c2));
						}
					}

					sbuf.append(c);

					res = st.read();
					c = (char)res;
					/*
					 * Reached end of value
					 */
					if ((res == -1) || (c=='+') || (c==';') || (c==',') || (c=='>'))
					{
						break;
					}
				}
				this.binary = null;
				this.value  = sbuf.toString().trim();
			}
		}
		catch (java.io.IOException e)
		{
			throw new IllegalArgumentException("Illegal AVA : "+nv);
		}

		this.modified = true;
	} // set

	/**
	 * Returns the RFC1779 name of this attribute type, or "OID." followed
	 * by the dotted OID if it has no RFC1779 name.
	 */
	private String toRFC1779AttributeName()
	{
		String attName;

		if      (this.type.equals(Name.CN))      attName="CN";
		else if (this.type.equals(Name.L))       attName="L";
		else if (this.type.equals(Name.ST))      attName="ST";
		else if (this.type.equals(Name.O))       attName="O";
		else if (this.type.equals(Name.OU))      attName="OU";
		else if (this.type.equals(Name.C))       attName="C";
		else if (this.type.equals(Name.STREET))  attName="STREET";
		else attName="OID." + this.type.get();

		return attName;
	}

	/**
	 * Returns the RFC2253 name of this attribute type, or the dotted OID
	 * if it has no RFC2253 name.
	 */
	private String toRFC2253AttributeName()
	{
		String attName;

		if      (this.type.equals(Name.CN))      attName="CN";
		else if (this.type.equals(Name.L))       attName="L";
		else if (this.type.equals(Name.ST))      attName="ST";
		else if (this.type.equals(Name.O))       attName="O";
		else if (this.type.equals(Name.OU))      attName="OU";
		else if (this.type.equals(Name.C))       attName="C";
		else if (this.type.equals(Name.STREET))  attName="STREET";
		else if (this.type.equals(Name.DC))      attName="DC";
		else if (this.type.equals(Name.UID))     attName="UID";
		else attName=this.type.get();

		return attName;
	} // toRFC2253AttributeName

	/**
	 * Returns the name of this attribute type.
	 */
	private String toAttributeName()
	{
		String attName;

		attName = this.type.getName();

		return attName;
	} // toAttributeName

	/**
	 * Overrides the default java method.
	 * @return String The String representation of the AVA.
	 */
	public String toString()
	{
		// Uses type.getName(), so a name that is a dotted OID leads to the hex form.
		return toRFC2253String( toAttributeName() );
	}

	/**
	 * Returns the String encoding of this attribute according to the
	 * canonical forms defined in RFC2253
	 * @return the String representing this attribute
	 */
	public String toRFC2253CanonicalString()
	{
		StringBuffer b = new StringBuffer( 64 );
		char c;
		byte[] these_bytes = null;

		b.append( toRFC2253AttributeName() );
		b.append('=');

		// b holds only the name and '=' at this point, so charAt(0) is the first character of the
		// attribute name.
		if ( ( this.binary != null ) 
			|| ('0' <= b.charAt(0) && b.charAt(0) <= '9') )
		{
			/*
			 * Encode Hex DER of binary
			 */
			if ( this.binary == null )
			{
				DEREncoder der = new DEREncoder();

				try
				{
					checkCorrectTag();
					ASN1Any.encodeAsString( der, this.value, tag[0] );
					these_bytes = der.toByteArray();
				}
				catch ( ASN1Exception e )
				{
					throw new IllegalArgumentException(
						"Failed to encode String : " + this.value );
				}
			}
			else
			{
				these_bytes = this.binary;
			}
			b.append('#');

			for (int i=0; i<these_bytes.length; i++)
			{
				// A byte shifted with >>> is first sign-extended to int, so the mask is required.
				// For example, 0xA3 (-93) gives 'A' and then '3'.
				b.append(HEXASTRING.charAt((these_bytes[i] >>>  4) & 0xf));
				b.append(HEXASTRING.charAt((these_bytes[i] & 0xf)));
			}
		} // binary
		else
		{
			/*
			 * Encode String
			 */
			int j;
			char c1[] = this.value.toCharArray();
			int len = c1.length;
			int n1=0,  n2=0;
			boolean wasspace = false;

			/*
			 * Find the first non-space character
			 */
			for (n1=0; n1<len; n1++)
			{
				if ( !Character.isWhitespace( c1[n1] )) break;
			}

			/*
			 * Find the last non-space character
			 */
			for (n2=(len-1); n2 >= 0; n2--)
			{
				if ( !Character.isWhitespace( c1[n2] )) break;
			}

			/*
			 * Search for the character
			 */
			for (j=n1; j<=n2; j++)
			{
				c = c1[j];
				if ( !Character.isWhitespace( c ) )
				{
					wasspace = false;
					// The canonical form escapes only SPECIALS, unlike toRFC2253String, which also
					// escapes '\\' and '"'.
					if ( SPECIALS.indexOf(c) >= 0 )
					{
						b.append( "\\" );
					}
					b.append( c );
				}
				else
				{
					/*
					 * Keep only the first of a run of whitespace
					 */
					if ( !wasspace ) 
					{
						// Keeps only the first whitespace character of each run, so "a \t b"
						// becomes "a b".
						b.append(c);
						wasspace = true;
					}
				}
			}
		} // String
		// Upper-casing and then lower-casing with Locale.US folds characters that share an
		// upper-case form to one lower-case form, and avoids locale-specific mappings such as the
		// Turkish dotless i. The attribute name and the hex digits are folded too, so equals and
		// hashCode see one spelling.
		return b.toString().toUpperCase( Locale.US ).toLowerCase( Locale.US );
	} // toRFC2253CanonicalString

	/**
	 * Returns the string corresponding to this attribute type and value.
	 * The allowed attribute strictly follows the RFC2253 grammar.
	 * @return the String representing this attribute
	 */
	public String toRFC2253String()
	{
		return toRFC2253String( toRFC2253AttributeName() );
	}

	/**
	 * Returns the string corresponding to this attribute type and value,
	 * using the given attribute name.
	 * @return the String representing this attribute
	 */
	private String toRFC2253String( String attName )
	{
		StringBuffer b = new StringBuffer( 64 );
		int len, i, startNonspace, endNonspace;
		byte these_bytes[] = null;

		b.append( attName );
		b.append('=');

		// A name starting with a digit is a dotted OID with no short name, and its value is
		// written as '#' plus the hex DER bytes.
		if ( ( this.binary != null ) || ('0' <= b.charAt(0) && b.charAt(0) <= '9') )
		{
			/*
			 * Encode Hex DER of binary
			 */
			if ( this.binary == null )
			{
				DEREncoder der = new DEREncoder();

				try
				{
					checkCorrectTag();
					ASN1Any.encodeAsString( der, this.value, tag[0] );
					these_bytes = der.toByteArray();
				}
				catch ( ASN1Exception e )
				{
					throw new IllegalArgumentException(
						"Failed to encode String : " + this.value );
				}
			}
			else
			{
				these_bytes = this.binary;
			}

			b.append('#');
			for (i=0; i<these_bytes.length; i++)
			{
				b.append(HEXASTRING.charAt((these_bytes[i] >>>  4) & 0xf));
				b.append(HEXASTRING.charAt((these_bytes[i] & 0xf)));
			}
		} // binary
		else
		{
			/*
			 * Encode String
			 */
			char c;
			char c1[] = this.value.toCharArray();
			len = c1.length;

			/*
			 * Find the first non-space character
			 */
			for (startNonspace=0; startNonspace<len; startNonspace++)
			{
				// Only ' ' and '\r' count as space here, while the canonical form uses
				// Character.isWhitespace.
				if (c1[startNonspace] != ' ' 
					&& c1[startNonspace] != '\r') 
					break;
			}

			/*
			 * Find the last non-space character
			 */
			for (endNonspace=(len-1); endNonspace >= 0; endNonspace--)
			{
				if (c1[endNonspace] != ' ' && c1[endNonspace]!='\r')
					break;
			}

			/*
			 * Search for the character
			 */
			for (i=0; i<c1.length; i++)
			{
				c = c1[i];
				if (i >= startNonspace && i <= endNonspace)
				{
					if ( SPECIALS.indexOf(c) >= 0 || c == '\\' || c == '"' )
					{
						b.append('\\');
						b.append(c);
					}
					else
					{
						b.append(c);
					}
				}
				else
				{
					/*
					 * Leading or trailing space, hex escaped
					 */
					b.append('\\');
					// Only ' ' or '\r' reach this branch, so c >>> 4 is 2 or 0 and needs no mask.
					// ' ' becomes "\20" and '\r' becomes "\0D". An all-space value has every
					// character escaped this way.
					b.append(HEXASTRING.charAt((c >>>  4)));
					b.append(HEXASTRING.charAt((c & 0xf)));
				}
			}
		} // String

		return new String(b);
	} // toRFC2253String()

	/**
	 * Returns the string corresponding to this attribute type and value.
	 * Only characters defined in RFC1779 standard are output.
	 * @return the String representing this attribute
	 */
	public String toRFC1779String()
	{
		StringBuffer b = new StringBuffer( 64 );
		String attName;

		char c;
		int i, j, len;
		byte these_bytes[] = null;
		boolean bin = false;

		attName = toRFC1779AttributeName();
		// Types without an RFC1779 short name are written as OID.x.y.z=#hex.
		bin = attName.startsWith( "OID." );
		b.append( attName );
		b.append('=');

		if ( ( this.binary != null ) || bin )
		{
			/*
			 * Encode hex DER
			 */
			if ( this.binary == null )
			{
				DEREncoder der = new DEREncoder();

				try
				{
					checkCorrectTag();
					ASN1Any.encodeAsString( der, this.value, tag[0] );
					these_bytes = der.toByteArray();
				}
				catch ( ASN1Exception e )
				{
					throw new IllegalArgumentException(
						"Failed to encode String : " + this.value );
				}
			}
			else
			{
				these_bytes = this.binary;
			}

			b.append('#');
			for (i=0; i<these_bytes.length; i++)
			{
				b.append(HEXASTRING.charAt((these_bytes[i] >>>  4) & 0xf));
				b.append(HEXASTRING.charAt((these_bytes[i] & 0xf)));
			}
		} // binary
		else
		{
			/*
			 * Encode String
			 */
			boolean quote = false;

			/* See RFC 1779 */
			for (j=0; j<SPECIALS.length(); j++)
			{
				if (value.indexOf(SPECIALS.charAt(j)) >= 0)
				{
					quote = true;
					break;
				}
			}

			len = value.length()-1;
			// Quoting is also used for an empty value, which gives "", and for a value that starts
			// or ends with ' ' or '\n'.
			if (!quote &&
				(len < 0 || value.charAt(0) == ' ' 
				|| value.charAt(0) == '\n'
				|| value.charAt(len) == ' '
				|| value.charAt(len) == '\n'))
			{
				quote = true;
			}

			if (quote) b.append('"');

			for (j=0; j<value.length(); j++)
			{
				c = value.charAt(j);
				// Inside or outside quotes, only backslash and double quote are escaped.
				if (c == '\\' || c == '"')
					b.append('\\');
				b.append(c);
			}

			if (quote) b.append('"');
		} // String

		return new String(b);
	} // toRFC1779String

	/**
	 * Returns the hash code value for this object.
	 * @return The object's hash code
	 */
	public int hashCode()
	{
		// Built from the same canonical string as equals, so equal AVAs always hash alike. Like
		// equals, this throws IllegalArgumentException if the value cannot be DER-encoded.
		return this.toRFC2253CanonicalString().hashCode();
	}
}
