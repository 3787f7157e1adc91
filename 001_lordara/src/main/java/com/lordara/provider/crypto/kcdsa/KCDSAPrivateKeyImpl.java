/*
 * Represents a KCDSA private key as the integers X and Y together with the domain parameters p, q
 * and g, and converts it to and from a PKCS#8 PrivateKeyInfo. The byte-array constructor parses
 * the envelope and checks its algorithm identifier. It then turns the encoded parameters into a
 * KCDSAParameterSpec and reads X and Y from the inner key octets. getEncoded builds the envelope
 * from these fields once, then returns the cached PrivateKeyInfo encoding, governed by the
 * modified flag.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPrivateKeyImpl implements KCDSAPrivateKey
{
	private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
	private KCDSAParameterSpec spec;
	private BigInteger X;
	private BigInteger Y;
	/**
	 * Starts true so the first getEncoded call builds the encoding from X, Y and spec.
	 */
	private boolean modified = true;

	/**
	 *  Constructor
	 */
	public KCDSAPrivateKeyImpl()
	{
	}

	public KCDSAPrivateKeyImpl(BigInteger X, BigInteger Y, 
	BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException
	{
		this.X = X;
		this.Y = Y;
		spec = new KCDSAParameterSpec(p, q, g);
	}

	public KCDSAPrivateKeyImpl(byte[] key) throws InvalidKeyException
	{
		try {
			pkinfo = new PrivateKeyInfo(key);

			if(!pkinfo.getAlgorithm().equals("1.2.410.200004.1.21"))
			throw new InvalidKeyException("this algorithm is not KCDSA");

			AlgorithmParameters p = AlgorithmParameters.getInstance("KCDSA");
			p.init(pkinfo.getParameters());
			spec = (KCDSAParameterSpec)p.getParameterSpec(cspecKCDSA == null
					? (cspecKCDSA = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec"))
					: cspecKCDSA);

			// The key octets hold a SEQUENCE of two INTEGERs, X first and then Y, the same order
			// getEncoded writes them.
			BERDecoder oin = new DERDecoder(pkinfo.getPrivateKey());
			int tag = oin.decodeSequence();
			X = oin.decodeInteger();
			Y = oin.decodeInteger();
			oin.endOf(tag);
			modified = true;
		} catch(Exception e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public KCDSAParams getParams() {
		return spec;
	}
	
	public BigInteger getX() {
		return X;
	}
		
	public BigInteger getY() {
		return Y;
	}

	public String getAlgorithm() {
		return "KCDSA";
	}
	
	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		try {
			if(!modified)
			return pkinfo.getEncoded();

			AlgorithmParameters p = AlgorithmParameters.getInstance("KCDSA", "Lordara");
			p.init(spec);
			pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.410.200004.1.21", p.getEncoded()));

			DEREncoder oout = new DEREncoder();
			int tag = oout.encodeSequence();
			oout.encodeInteger(X);
			oout.encodeInteger(Y);
			oout.endOf(tag);
			byte[] keyVal = oout.toByteArray();

			pkinfo.setPrivateKey(keyVal);
			byte[] b = pkinfo.getEncoded();

			// X, Y and spec have no setters, so the cached encoding stays current. If an exception
			// skips this line, null is returned and the next call rebuilds.
			modified = false;
			return b;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ==================================클래스 동적 획득용 함수 ================================//
	static Class cspecKCDSA;
	/**
	 * Rethrows as NoClassDefFoundError so the cached lookups need no checked handling.
	 */
	static Class classForName(String s)
	{
	    try
	    {
	        return Class.forName(s);
	    }

	    catch(ClassNotFoundException classnotfoundexception)
	    {
	        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	}

}
