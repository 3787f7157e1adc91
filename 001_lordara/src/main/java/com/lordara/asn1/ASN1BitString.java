package com.lordara.asn1;

import java.io.Serializable;

/**
 * Implementation of ASN.1 BIT STRING value.
 *
 */

public class ASN1BitString implements Serializable {
    private int unused = 0;
    private byte[] value = null;

    private static final byte[] BITMASKS = { (byte)0x80, (byte)0x40,
					     (byte)0x20, (byte)0x10,
					     (byte)0x08, (byte)0x04,
					     (byte)0x02, (byte)0x01,
    };

    private static final byte[] CLEARMASKS = { (byte)0xff, (byte)0xfe,
					       (byte)0xfc, (byte)0xf8,
					       (byte)0xf0, (byte)0xe0,
					       (byte)0xc0, (byte)0x80, 0x00,
    };

    /**
     * Create an empty ASN1BitString.
     */
    public ASN1BitString() {
    }

    /**
     * Create an ASN1 BitString as specified boolean array.
     * @param bitArray array of boolean bits.
     */
    public ASN1BitString(boolean[] bitArray) {
	setFromBooleanArray(bitArray);
    }

    /**
     * Create an ASN1 BitString as specified boolean array.
     * @param bitArray array of boolean bits.
     * @param trim     remove trailing false bits.
     */
    public ASN1BitString(boolean[] bitArray, boolean trim) {
	setFromBooleanArray(bitArray, trim);
    }

    /**
     * Create an ASN1 BitString as specified unused bits and bit string.
     * @param unusedBits # of unused bits.
     * @param bytes byte array for the bit data.
     */
    public ASN1BitString(int unusedBits, byte[] bytes) {
	this.unused = unusedBits;
	this.value = (byte[])bytes.clone();
    }

    /**
     * Set the bit string as specified the byte array.
     * @param bitArray bit array for ASN1BitString.
     */
    public void setByteArray(byte[] bitArray) {
	// Unlike the byte-array constructor, this keeps the caller's array, so later changes by either
	// side are shared. The unused count is left unchanged.
	this.value = bitArray;
    }

    /**
     * Set the number of Unused bits
     * @param newUnused number of unused bits.
     */
    public void setUnusedBits(int newUnused) {
	unused = newUnused;
    }

    /**
     * Get the number of Unused bits
     * @return unused number of unused bits.
     */
    public int getUnusedBits() {
	return unused;
    }

    /**
     * Get the bit strings as byte arrays
     * @return value bit array for ASN1BitString.
     */
    public byte[] getAsByteArray() {
	if ((value != null) && (unused > 0)) {
	    byte b = value[value.length-1];
	    // Clears the padding bits in the stored array itself, not in a copy. With 3 unused bits
	    // the mask is 0xf8, which keeps the top five bits; a count of 8 clears the whole last
	    // byte.
	    value[value.length-1] = (byte)(b & CLEARMASKS[unused]);
	}

	return (value);
    }

    /**
     * Get the bit strings as boolean arrays
     * @return value bit array for ASN1BitString.
     */
    public boolean[] getAsBooleanArray() {
	if (value == null)
	    return null;

	int i, j;
	int b = 0;

	// Bits are read most significant first; 2 bytes with 3 unused give 13 booleans.
	boolean[] bitArray = new boolean[value.length*8-unused];

	for (i=j=0; i<bitArray.length; i++) {
	    bitArray[i] = ((byte)(value[j] & BITMASKS[b]) != 0);
	    // Prepares the byte and bit position for bit i+1.
	    j = (i+1) / 8;
	    b = (i+1) % 8;
	}

	return (bitArray);
    }

    /**
     * Set the bit string as specified the boolean array.
     * @param bitArray bit array for ASN1BitString.
     */
    public void setFromBooleanArray(boolean[] bitArray) {
	setFromBooleanArray(bitArray, false);
    }

    /**
     * Set the bit string as specified the boolean array.
     * @param bitArray bit array for ASN1BitString.
     * @param trim     remove trailing false bits.
     */
    public void setFromBooleanArray(boolean[] bitArray, boolean trim) {
	int len = bitArray.length;

	if (trim) { // remove trailing false bits.
	    // Trimming stops at the last true bit; an all-false array yields an empty byte array with
	    // no unused bits.
	    while (len > 0 && !bitArray[len - 1])
		len--;
	}

	int size = len / 8;

	if (len % 8 == 0)
	    unused = 0;
	else {
	    size++;
	    // Padding sits at the low end of the last byte; 13 bits take 2 bytes with 3 unused.
	    unused = 8 - (len % 8);
	}

	byte[] bytes = new byte[size];
	if (size > 0)
	    bytes[size-1] = (byte)0;
	int i, j;
	int b = 0;

	for (i=j=0; i<len; i++) {
	    if (bitArray[i])
		bytes[j] |= BITMASKS[b];
	    else
		bytes[j] &= ~BITMASKS[b];

	    j = (i+1) / 8;
	    b = (i+1) % 8;
	}

	value = bytes;
    }
}
