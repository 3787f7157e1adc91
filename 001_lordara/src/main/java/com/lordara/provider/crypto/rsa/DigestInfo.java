/*
 * Models the ASN.1 DigestInfo SEQUENCE: a digest AlgorithmID followed by the digest as an OCTET
 * STRING. It can be built empty, from an algorithm name and digest bytes, or by DER-decoding
 * existing bytes. encode and decode handle the two fields in the same order.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

public class DigestInfo extends ASN1Object {

  private AlgorithmID digestAlg;
  private byte[] digest;

  public DigestInfo()
  {
     super();
     digestAlg = new AlgorithmID();
     digest = null;
  }

  public DigestInfo(String alg, byte[] dig)
  {
     super();
     digestAlg = new AlgorithmID();
     setDigestAlgorithm(alg);
     setDigest(dig);
  }

  public DigestInfo(byte[] data) throws ASN1Exception
  {
     super();
     digestAlg = new AlgorithmID();
	 try {
	     DERDecoder dec = new DERDecoder(data);
	     decode(dec);
	     // The input is cloned into encoded and modified is cleared, so a decoded object starts
	     // out matching the exact bytes it was read from.
	     encoded = (byte[])data.clone();
	     modified = false;
	 } catch (ASN1Exception ae) { throw ae; }
  }

  public void setDigestAlgorithm( String algo )
  {
    digestAlg.setAlgorithm(algo);
    // Clearing the parameter and turning omission off replaces whatever an earlier algorithm left
    // behind.
    digestAlg.setParameter(null);
    digestAlg.omitParameter(false);
  }

  public void setDigest (byte[] dig)
  {
     // The array is kept by reference, and modified marks the cached encoding as stale.
     modified = true;
     digest = dig;
  }

  public String getDigestAlgorithm()
  {
     return digestAlg.getAlgName();
  }

  public byte[] getDigest()
  {
     return digest;
  }

  public void encode(ASN1Encoder enc) throws ASN1Exception
  {
    	int seq = enc.encodeSequence();
    	digestAlg.encode(enc);
    	enc.encodeOctetString(digest);
    	enc.endOf(seq);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception
  {
    int seq = dec.decodeSequence();
    digestAlg.decode(dec);
    digest = dec.decodeOctetString();
    dec.endOf(seq);
  }

  /**
   * get DER encoded value of this DigestInfo
   * @return encoded data or null(if any error occurs during encoding)
   */
  public byte[] getEncoded ()
  {
    try {
      // Checked and unchecked exceptions alike are turned into null, so callers such as the RSA
      // signature code get null instead of an exception.
      return super.getEncoded();
    } catch (Exception ae) { return null; }
  }

}
