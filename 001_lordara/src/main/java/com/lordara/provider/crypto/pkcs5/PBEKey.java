package com.lordara.provider.crypto.pkcs5;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * The internal represent class for password of PBE(Password based Encryption) family.
 */
public class PBEKey implements SecretKey, Externalizable {
	private byte[] key;
	
	/**
	 * The default constructor for external serialization.
	 */
	public PBEKey() {
	}
	
	/**
	 * Creates a PBEKey object from the given password.
	 */	
	public PBEKey(byte[] password) {
		key = (byte[])password.clone();
	}

	/**
	 * Gets this key's algorithm name, "PBE".
	 * @return The keys algorithm name in String.
	 * @see java.security.Key#getAlgorithm
	 */
	public String getAlgorithm() {
		return "PBE";
	}

	/**
	 * Gets a string indicating the key's encoded format, "RAW".
	 * @return The keys format
	 * @see java.security.Key#getFormat
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Gets the key storage of password, in internal format.
	 * @return The keys encoded
	 * @see java.security.Key#getEncoded
	 */	
	public byte[] getEncoded() {
		return (byte[])key.clone();
	}

	/**
	 * Saves data to objectput stream. See the Java Serialization specification for further information on
	 * Externalizable.
	 * @param out the object output stream to write to
	 * @throws IOException It is thrown from java.io.ObjectOutput when an I/O error occurs
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.write((byte)key.length);
		out.write(key);
	}
	
	 /**
	  * Restores data from an objectinput stream. See the Java Serialization specification for further
	  * information on Externalizable.
	  * @param in the object input stream to read from
	  * @throws IOException It is thrown from java.io.ObjectInput when an I/O error occurs.
	  */
	 public void readExternal(ObjectInput in) throws IOException {
		int len = in.read();
		key = new byte[len];
		in.readFully(key,0,len);
	}

}
