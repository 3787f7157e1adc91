/*
 * STAND-IN for the Hana bank message cipher, whose algorithm and key are not in this
 * source. It encrypts the way CSP does, SEED/OFB/NoPadding of the Lordara provider,
 * so the result has the length of the input; key and IV are fixed here and must be
 * the same at the host (the MRS host stand-in uses this class).
 */
package com.lordara.cs.hanabank;

import com.lordara.cs.SessionException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.SeedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

public class HanaCipher {

	public static final String alg = "SEED/OFB/NoPadding";
	private static final byte[] KEY = "HANA MRS SEEDKEY".getBytes();
	private static final byte[] IV = "LORDARA INICRYPT".getBytes();

	public HanaCipher() {
		LordaraProvider.addAsProvider();
	}

	public byte[] encrypt(byte[] data) throws SessionException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws SessionException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws SessionException {
		try {
			SecretKey key = SecretKeyFactory.getInstance("SEED", "Lordara").generateSecret(new SeedKeySpec(KEY));
			Cipher cipher = Cipher.getInstance(alg, "Lordara");
			cipher.init(mode, key, new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new SessionException("[HanaCipher] " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt"), e);
		}
	}
}
