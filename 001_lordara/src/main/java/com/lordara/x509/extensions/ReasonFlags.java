package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.util.StringTokenizer;

/**
 * ReasonFlags value of CRL entry extension 'CRLReason'.
 */

public class ReasonFlags implements ASN1Type {
    /** ReasonFlags value of 'unused'. */
    public final static int UNUSED = 0;
    /** ReasonFlags value of 'keyCompromise'. */
    public final static int KEY_COMPROMISE = 1;
    /** ReasonFlags value of 'cACompromise'. */
    public final static int CA_COMPROMISE = 2;
    /** ReasonFlags value of 'affiliationChanged'. */
    public final static int AFFILIATION_CHANGED = 3;
    /** ReasonFlags value of 'superseded'. */
    public final static int SUPERSEDED = 4;
    /** ReasonFlags value of 'cessationOfOperation'. */
    public final static int CESSATION_OF_OPERATION = 5;
    /** ReasonFlags value of 'certificateHold'. */
    public final static int CERTIFICATE_HOLD = 6;
    /** ReasonFlags value of 'privilegeWithdrawn'. */
    public final static int PRIVILEGE_WITHDRAWN = 7;
    /** ReasonFlags value of 'aACompromise'. */
    public final static int AA_COMPROMISE = 8;

    /**
     * One flag per reason code, indexed by the constants above (0 to 8). decode() may replace this
     * with an array of another length.
     */
    private boolean[] flags = new boolean[9];

    /** Creates an instance. */
    public ReasonFlags() {
	clear();
    }

    /** Removes all reason flags. */
    public void clear() {
	for (int i = 0; i < flags.length; i++) {
	    flags[i] = false;
	}
    }

    /** Is there any reason flags. */
    public boolean isClean() {
	for (int i = 0; i < flags.length; i++) {
	    if (flags[i]) {
		return false;
	    }
	}
	return true;
    }

    /** Unsets the reason flag at the specified reason code. */
    public void unset(int rfPos) {
	// Grows the array so any non-negative code can be stored. A negative code throws
	// ArrayIndexOutOfBoundsException.
	if (rfPos >= flags.length) {
	    boolean[] tmp = new boolean[rfPos + 1];
	    System.arraycopy(flags, 0, tmp, 0, flags.length);
	    for (int i = flags.length; i < rfPos; i++) {
		tmp[i] = false;

	    }
	    flags = tmp;
	}
	flags[rfPos] = false;
    }

    /** Sets a reason flag at the specified reason code. */
    public void set(int rfPos) {
	if (rfPos >= flags.length) {
	    boolean[] tmp = new boolean[rfPos + 1];
	    System.arraycopy(flags, 0, tmp, 0, flags.length);
	    for (int i = flags.length; i < rfPos; i++) {
		tmp[i] = false;

	    }
	    flags = tmp;
	}
	flags[rfPos] = true;
    }

    /** Returns whether the flag at the specified reason code is set.
	The following table shows the relation between
	flag positions and flags,
	<PRE>
	index    0          1                 2               3              4
	flag     UNUSED     KEY_COMPROMISE    CA_COMPROMISE   AFFILIATION_   SUPERSEDED
	                                                       CHANGED
	 and
	index    5          6                 7               8
	flag     CESSATION_OF_   CERTIFICATE_HOLD  PRIVILEGE_    AA_COMPROMISE
             OPERATION                         WITHDRAWN
	</PRE>

    */
    public boolean isAReason(int rfPos) {
	// Codes past the end of the array read as unset. A negative code still throws.
	if (rfPos >= flags.length) {
	    /* don't throw exception */
	    return false;
	} else {
	    return flags[rfPos];
	}
    }

    /** Returns a flag array in ASN.1 bit string notation. */
    public boolean[] getReason() {
	return (boolean[]) flags.clone();
    }

    /** Returns a flag array in integer notation.
     * Most significant bit(MSB) of result reprents
     * {@link #UNUSED com.lordara.x509.extensions.ReasonFlags.UNUSED}.
     */
    public int getReasonAsInt() {
	int ret = 0;
	// Index 0 maps to bit 9 (0x0200) and index 8 to bit 1. For example, only KEY_COMPROMISE set
	// gives 0x0100. Indexes of 10 or more shift the mask to zero and add nothing.
	int mask = 0x0200;
	for (int i = 0; i < flags.length; i++) {
	    if (flags[i]) {
		ret |= mask;
	    }
	    mask = mask >>> 1;
	}
	return ret;
    }

    /** Returns the first reason flag.

	@return returns the first flag which was set, if no flag is set,
	return {@link #KEY_COMPROMISE}.
    */
    public int getFirstReason() {
	int ret;
	for (ret = 0; ret < flags.length; ret++) {
	    if (flags[ret]) {
		break;
	    }
	}
	// With no flag set, this returns KEY_COMPROMISE (1), not UNUSED.
	if (ret == flags.length) {
	    ret = 1;
	}
	return ret;
    }

    public void encode(ASN1Encoder p)
	throws ASN1Exception {
	ASN1BitString bs = new ASN1BitString();
	bs.setFromBooleanArray(flags, true);
	p.encodeBitString(bs);
    }

    public void decode(ASN1Decoder p)
	throws ASN1Exception {
	ASN1BitString bs = p.decodeBitString();
	// The array length follows the decoded bit string and may be shorter than 9.
	flags = bs.getAsBooleanArray();
    }

    /** Sets a reason flags from a string. */
    public void setReasons(String reasons) {
	// Tokens are split on whitespace and commas and matched case-insensitively. Unknown tokens are
	// ignored. unused, privilegeWithdrawn and aACompromise are not recognised here. A null
	// argument throws NullPointerException.
	StringTokenizer st = new StringTokenizer(reasons, "\t\n\r\f, ");

	// Parsing replaces the previous flags rather than adding to them.
	this.clear();
	while (st.hasMoreTokens()) {
	    String reason = st.nextToken().toLowerCase();
	    if (reason.equals("keycompromise")) {
		set(KEY_COMPROMISE);
	    } else if (reason.equals("cacompromise")) {
		set(CA_COMPROMISE);
	    } else if (reason.equals("affiliationchanged")) {
		set(AFFILIATION_CHANGED);
	    } else if (reason.equals("superseded")) {
		set(SUPERSEDED);
	    } else if (reason.equals("cessationofoperation")) {
		set(CESSATION_OF_OPERATION);
	    } else if (reason.equals("certificatehold")) {
		set(CERTIFICATE_HOLD);
	    }
	}
    }

    /** Returns the previously set reason flags for the string. */
    public String toString() {
	StringBuffer sb = new StringBuffer(80);
	// Pads to at least 9 entries so the fixed indexes below can be read after decode() left a
	// shorter array.
	boolean[] flags = new boolean[Math.max(AA_COMPROMISE + 1, this.flags.length)];
	System.arraycopy(this.flags, 0, flags, 0, this.flags.length);
	if (flags[UNUSED]) {
	    sb.append("Unused, ");
	}
	if (flags[KEY_COMPROMISE]) {
	    sb.append("Key Compromise, ");
	}
	if (flags[CA_COMPROMISE]) {
	    sb.append("CA Compromise, ");
	}
	if (flags[AFFILIATION_CHANGED]) {
	    sb.append("Affiliation Changed, ");
	}
	if (flags[SUPERSEDED]) {
	    sb.append("Superseded, ");
	}
	if (flags[CESSATION_OF_OPERATION]) {
	    sb.append("Cessation Of Operation, ");
	}
	if (flags[CERTIFICATE_HOLD]) {
	    sb.append("Cetificate Hold, ");
	}
	if (flags[PRIVILEGE_WITHDRAWN]) {
	    sb.append("Privilege Withdrawn, ");
	}
	if (flags[AA_COMPROMISE]) {
	    sb.append("AA Compromise");
	}
	// Drops the trailing ", ". For example, "Superseded, " becomes "Superseded". The AA Compromise
	// entry has no separator, so nothing is trimmed after it.
	if (sb.length() > 0 && sb.charAt(sb.length()-1) == ' ') {
	    sb.delete(sb.length()-2, sb.length());
	}
	return new String(sb);
    }

}
