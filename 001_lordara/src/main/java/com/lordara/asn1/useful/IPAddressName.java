/*
 * Represents an iPAddress general name as a byte array that is either a bare address or an address
 * followed by an equal-length mask. It decides whether one address or subnet contains another for
 * name-constraint checks. The string constructor accepts literal addresses and a mask written as
 * an address literal or a prefix length. encode and decode move the bytes as an octet string.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.util.ArrayComparator;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * iPAddress: 4 or 16 octets of address, or 8 or 32 octets of address and mask
 * in a name constraint. The string form is "address" or "address/mask", the
 * mask dotted or as a prefix length.
 */
public class IPAddressName implements GeneralNameInterface
{
	byte[] address;

	IPAddressName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public IPAddressName(InetAddress addr)
	{
		address = addr.getAddress();
	}

	public IPAddressName(String name) throws IllegalArgumentException
	{
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("IPAddressName may not be null or empty");
		int slash = name.indexOf('/');
		byte[] addr = parse(slash < 0 ? name : name.substring(0, slash));
		if (slash < 0)
		{
			address = addr;
			return;
		}
		String m = name.substring(slash + 1);
		byte[] mask;
		if (m.indexOf('.') < 0 && m.indexOf(':') < 0)
		{
			int bits = Integer.parseInt(m);
			if (bits < 0 || bits > addr.length * 8)
				throw new IllegalArgumentException("Invalid prefix length : " + name);
			mask = new byte[addr.length];
			for (int i = 0; i < bits; i++)
				mask[i / 8] |= (byte)(0x80 >>> (i % 8));
		}
		else
			mask = parse(m);
		// Rejects a mask of the other address family, such as an IPv6 mask after an IPv4 address.
		if (mask.length != addr.length)
			throw new IllegalArgumentException("Invalid mask : " + name);
		address = new byte[addr.length * 2];
		System.arraycopy(addr, 0, address, 0, addr.length);
		System.arraycopy(mask, 0, address, addr.length, mask.length);
	}

	// parses a literal address only, never looks up a host name
	private static byte[] parse(String s) throws IllegalArgumentException
	{
		if (!s.matches("[0-9.]+") && s.indexOf(':') < 0)
			throw new IllegalArgumentException("Not an IP address : " + s);
		try
		{
			return InetAddress.getByName(s).getAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Invalid IP address : " + s);
		}
	}

	public int getType() {
		return 7;
	}

	public boolean equals(Object o)
	{
		return (o instanceof IPAddressName) && ArrayComparator.equals(address, ((IPAddressName)o).address);
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(address);
	}

	private boolean isSubnet()
	{
		return address.length == 8 || address.length == 32;
	}

	// whether the address or subnet b lies within the subnet a
	private static boolean within(byte[] a, byte[] b)
	{
		int n = a.length / 2;
		// b must be either a bare address of half a's length or a subnet of the same length as a;
		// anything else is never within.
		if (b.length != n && b.length != a.length)
			return false;
		for (int i = 0; i < n; i++)
		{
			if (b.length == a.length && (a[n + i] & ~b[n + i]) != 0)	// b's mask is wider
				return false;
			if (((a[i] ^ b[i]) & a[n + i]) != 0)
				return false;
		}
		return true;
	}

	public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
	{
		if (inputName == null || inputName.getType() != 7)
			return -1;

		byte[] other = ((IPAddressName)inputName).address;
		if (ArrayComparator.equals(address, other))
			return 0;
		if (isSubnet() && within(address, other))
			return 1;
		if (((IPAddressName)inputName).isSubnet() && within(other, address))
			return 2;
		return 3;
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("subtreeDepth() not defined for IPAddressName");
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean canonicalString, boolean prettyDump) {
		String rtn;
		try
		{
			int n = isSubnet() ? address.length / 2 : address.length;
			byte[] a = new byte[n];
			System.arraycopy(address, 0, a, 0, n);
			rtn = InetAddress.getByAddress(a).getHostAddress();
			if (isSubnet())
			{
				System.arraycopy(address, n, a, 0, n);
				rtn += "/" + InetAddress.getByAddress(a).getHostAddress();
			}
		}
		catch (UnknownHostException e)
		{
			// Falls back to hex when a length is not a valid address length, for example a decoded
			// octet string of 5 bytes.
			rtn = com.lordara.util.Hex.dumpHex(address);
		}
		return prettyDump ? "IPAddress: " + rtn : rtn;
	}

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		e.encodeOctetString(address);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		// No length check is made here, so a decoded value of any length is kept; isSubnet is true
		// only for 8 or 32 bytes.
		address = d.decodeOctetString();
	}
}
