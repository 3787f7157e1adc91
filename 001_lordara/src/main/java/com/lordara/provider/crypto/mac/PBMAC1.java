/*
 * Computes a PBMAC1 message authentication code by deriving a key from a password with PBKDF2.
 * Every MAC operation is then delegated to a platform Mac for the algorithm named in the
 * parameters. engineInit must run first, because it builds delegationMac, and the update, doFinal,
 * reset and length methods all forward to it.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBMAC1 extends MacSpi
{
	Mac delegationMac;

    protected int engineGetMacLength()
    {
        return delegationMac.getMacLength();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec param)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Both the key and the parameters are type-checked, and either mismatch is reported as
        // InvalidKeyException.
        if(!(key instanceof PBEKey))
            throw new InvalidKeyException("PBEKey is needed");
        if(!(param instanceof PBMAC1ParameterSpec))
            throw new InvalidKeyException("PBMAC1ParameterSpec is needed");

        PBMAC1ParameterSpec pbmacparam = (PBMAC1ParameterSpec) param;
        PBEParameterSpec pbeparam = pbmacparam.getPBEParameterSpec();
        AlgorithmParameterSpec macparam = pbmacparam.getMacParameterSpec();
        int dklen = pbmacparam.getDkLen();
        String algoName = pbmacparam.getAlgorithm();

        try
        {
            // PBKDF2 derives dklen bytes from the password using the salt and iteration count
            // carried by the PBE parameters.
            PBKDF2 pbkdf2 = new PBKDF2((PBEKey)key, pbeparam, dklen);
            byte[] keyValue = pbkdf2.process();
            SecretKeySpec keyspec = new SecretKeySpec(keyValue, algoName);
            // The derived bytes pass through the SecretKeyFactory for algoName, so that algorithm
            // needs both a factory and a Mac registered.
            SecretKey skey = SecretKeyFactory.getInstance(algoName)
                                             .generateSecret(keyspec);

            delegationMac = Mac.getInstance(algoName);
            if(macparam == null)
                delegationMac.init(skey);
            else
                delegationMac.init(skey, macparam);

        }
        catch(NoSuchAlgorithmException e)
        {
            // A missing factory or Mac for algoName, or a rejected key spec, becomes
            // InvalidAlgorithmParameterException.
            throw new InvalidAlgorithmParameterException(e.toString());
        }
        catch(InvalidKeySpecException e)
        {
            throw new InvalidAlgorithmParameterException(e.toString());
        }
    }

    protected void engineUpdate(byte input)
    {
        delegationMac.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len)
    {
        delegationMac.update(input, offset, len);
    }

    protected byte[] engineDoFinal()
    {
        return delegationMac.doFinal();
    }

    protected void engineReset()
    {
        delegationMac.reset();
    }
}
