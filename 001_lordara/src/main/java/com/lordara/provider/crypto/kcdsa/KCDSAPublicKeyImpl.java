/*
 * Represents a KCDSA public key as the integer Y with domain parameters p, q and g, and converts
 * it to and from an X.509 PublicKeyInfo. The byte-array constructor checks the algorithm
 * identifier, rebuilds a KCDSAParameterSpec from the encoded parameters and reads Y from the
 * public key bytes. getEncoded fills the PublicKeyInfo with the identifier, the parameters and the
 * DER-encoded Y, then caches the result by clearing modified.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPublicKeyImpl implements KCDSAPublicKey
{
	private PublicKeyInfo kinfo;
	private KCDSAParameterSpec spec;
	private BigInteger Y;

	/**
	 * While false, getEncoded returns kinfo's encoding as it is; the constructors that supply key
	 * values set it true.
	 */
	private boolean modified = false;

	/**
	 * Constructor
	 */
	public KCDSAPublicKeyImpl() 
	{
		kinfo = new PublicKeyInfo();
	}

	public KCDSAPublicKeyImpl(BigInteger Y, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException
	{
		this.Y = Y;
		spec = new KCDSAParameterSpec(p, q, g);
		kinfo = new PublicKeyInfo();
		modified = true;
	}

	public KCDSAPublicKeyImpl(byte[] key) throws InvalidKeyException
	{
		try
		{
			kinfo = new PublicKeyInfo(key);

			if(!kinfo.getAlg().equals("1.2.410.200004.1.21"))
			throw new InvalidKeyException("this algorithm is not KCDSA");

			AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA");
			params.init(kinfo.getAlgParameter());
			spec = (KCDSAParameterSpec)params.getParameterSpec(cspecKCDSA == null
					? (cspecKCDSA = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec"))
					: cspecKCDSA);

			// The public key bytes hold a single DER INTEGER Y, not the two-integer sequence used
			// by the private key.
			BERDecoder oin = new DERDecoder(kinfo.getPublicKeyAsByteArray());
			Y = oin.decodeInteger();
			modified = true;
		} catch(Exception e) {
			// Any failure, including the identifier check above, is rethrown as
			// InvalidKeyException carrying only the message.
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public KCDSAParams getParams() {
		return spec;
	}

	public BigInteger getY() {
		return Y;
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded()
	{
		try
		{
			if(!modified)
			return kinfo.getEncoded();

			// Parameters are encoded through the named provider, whereas the byte-array
			// constructor decodes them with whichever provider the platform ranks first.
			AlgorithmParameters p = AlgorithmParameters.getInstance("KCDSA", "Lordara");
			p.init(spec);

			kinfo.setAlgName("1.2.410.200004.1.21");
			kinfo.setAlgParameter(p.getEncoded());

			DEREncoder oout = new DEREncoder();
			oout.encodeInteger(Y);
			byte[] keyVal = oout.toByteArray();
			kinfo.setPublicKey(keyVal);
			byte[] encoded = kinfo.getEncoded();

			modified = false;
			return encoded;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ==================================클래스 동적 획득용 함수 ================================//
	static Class cspecKCDSA;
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
