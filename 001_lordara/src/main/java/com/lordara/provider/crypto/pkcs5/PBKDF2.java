package com.lordara.provider.crypto.pkcs5;

import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements PBKDF2 function. <br>
 * Defined in PKCS#5 V2.0.
 */
public class PBKDF2 extends PBKDF {
	protected Mac mac = null;

    /**
     * Constructor of PBKDF2
     * @param key The password
     * @param spec The salt and the number of hash count
     * @param mac A MAC instance
     * @param dkLen The desired length of the derived key.
     */
    public PBKDF2(	PBEKey key, 
	        		PBEParameterSpec spec,
	        		Mac mac, 
	        		int dkLen
	        ) 
    {

        setSalt(spec.getSalt());
        setIterationCount(spec.getIterationCount());
        setDerivedKeyLength(dkLen);
		setMac(mac);
	    setPassword(key);
	}

    /**
     * Constructor of PBKDF2
     * Uses default HmacSHA1
     * @param key The password
     * @param spec The salt and the number of hash count
     * @param dkLen The desired length of the derived key.
	 * @throws NoSuchAlgorithmException
     */
   public PBKDF2(	PBEKey key, 
	        		PBEParameterSpec spec,
	        		int dkLen
	        ) throws NoSuchAlgorithmException 
    {
        setSalt(spec.getSalt());
        setIterationCount(spec.getIterationCount());
        setDerivedKeyLength(dkLen);

		Mac hmac = Mac.getInstance("HMACwithSHA1");
		setMac(hmac);
	    setPassword(key);
	}

	/**
	 * Sets Message Authentication Code algorithm
	 * @param mac a Message Authentication Code instance
	 */
	public void setMac(Mac mac) {
		this.mac = mac;
	}
	
	/**
	 * PBKDF2 processing.
	 * @return the processed byte array.
	 * @see com.lordara.provider.crypto.pkcs5.PBKDF#process()
	 */    
	public byte[] process() {
		int hLen = mac.getMacLength();
		int rest = dkLen%hLen;
		int c = dkLen/hLen;
		
		if (rest != 0)
			c++;

		byte[] dk = new byte[dkLen];
		byte[] tmpdk = new byte[hLen];
		
		HMACKey hk = new HMACKey(password);

		for(int j=0;j<c;j++) {
			try {
				mac.init(hk);
			} catch (InvalidKeyException e1) {}
			mac.update(salt);
			// block index, big-endian
			byte[] tmp = new byte[4];

			tmp[3] = (byte)((j+1)&0xff);
			tmp[2] = (byte)((j+1&0xff00)>>8);
			tmp[1] = (byte)((j+1&0xff0000)>>16);
			tmp[0] = (byte)((j+1&0xff000000)>>24);
			tmp = mac.doFinal(tmp);
			System.arraycopy(tmp, 0, tmpdk, 0, hLen);

			for(int i = 1; i < iterationCount; i++) {
				try {
					mac.init(hk);
				} catch (InvalidKeyException e) {}
				tmp = mac.doFinal(tmp);

				for(int k=0; k<hLen; k++) 
					tmpdk[k] = (byte)(tmpdk[k]^tmp[k]);
			}

			if (j+1 == c)
				System.arraycopy(tmpdk, 0, dk, hLen*j, dkLen - hLen*j);
			else
				System.arraycopy(tmpdk, 0, dk, hLen*j, hLen);
		}

		return dk;
	}
}
