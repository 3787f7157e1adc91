/*
 * STAND-IN for the proprietary crypto SDK "CryptoSDKv20" (not available). Written from its only
 * caller, EwcCrypto: it keeps the text frame EwcCrypto handles (hex of "--BEGIN CIPHER--" "1111"
 * <int32 plain length> "00000000" <body> "00" "--END CIPHER--") and does real encryption in the body:
 * random IV(16) + AES-128/CBC/PKCS5 + HMAC-SHA256 (first 16 bytes) over header, IV and cipher text.
 * The AES and MAC keys are the two halves of SHA-256(key string, UTF-8). Frames of the real SDK
 * cannot be read by it.
 */
package com.melvarix.common.encrypt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoSDKv20
{
	/** 잘못된 인자 또는 출력 버퍼 부족 */
	public static final int ERR_ARGUMENT = -1;
	/** 암호문 형식(frame, hex)이 아님 */
	public static final int ERR_FORMAT = -2;
	/** 무결성 검증 실패 (다른 키 또는 손상된 암호문) */
	public static final int ERR_VERIFY = -3;
	/** 암호 라이브러리 오류 */
	public static final int ERR_CRYPTO = -4;

	private static final byte[] BEGIN = "--BEGIN CIPHER--".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] VERSION = "1111".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] RESERVED = "00000000".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] END = "00--END CIPHER--".getBytes(StandardCharsets.US_ASCII);
	private static final int HEADER = BEGIN.length + VERSION.length + 4 + RESERVED.length;
	private static final int IV = 16, TAG = 16;
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * plain[off..off+len) 를 암호화해서 out[outOff..] 에 hex 문자로 쓴다.
	 * @param type 암호화 방식 (EwcCrypto는 1만 쓴다)
	 * @return 쓴 바이트 수, 오류면 음수
	 */
	public static int MemEncryptV20(byte[] plain, int off, int len, byte[] out, int outOff, String key, int type)
	{
		if (plain == null || out == null || key == null || off < 0 || len < 0 || off + len > plain.length)
			return ERR_ARGUMENT;
		try
		{
			byte[][] keys = keys(key);
			byte[] iv = new byte[IV];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
			byte[] ct = cipher.doFinal(plain, off, len);

			ByteBuffer frame = ByteBuffer.allocate(HEADER + IV + ct.length + TAG + END.length);
			frame.put(BEGIN).put(VERSION).putInt(len).put(RESERVED).put(iv).put(ct);
			frame.put(tag(keys[1], frame.array(), frame.position())).put(END);

			byte[] bytes = frame.array();
			if (outOff < 0 || outOff + bytes.length * 2 > out.length)
				return ERR_ARGUMENT;
			for (int i = 0; i < bytes.length; i++)
			{
				out[outOff + i * 2] = (byte) HEX[(bytes[i] >> 4) & 0x0f];
				out[outOff + i * 2 + 1] = (byte) HEX[bytes[i] & 0x0f];
			}
			return bytes.length * 2;
		}
		catch (GeneralSecurityException ex)
		{
			return ERR_CRYPTO;
		}
	}

	/**
	 * in[off..off+len) 의 hex 암호문을 복호화해서 plain[plainOff..] 에 쓴다.
	 * @return 평문 길이, 오류면 음수
	 */
	public static int MemDecryptV20(byte[] in, int off, int len, byte[] plain, int plainOff, String key)
	{
		if (in == null || plain == null || key == null || off < 0 || len < 0 || off + len > in.length)
			return ERR_ARGUMENT;
		if (len % 2 != 0)
			return ERR_FORMAT;
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int hi = Character.digit(in[off + i * 2], 16), lo = Character.digit(in[off + i * 2 + 1], 16);
			if (hi < 0 || lo < 0)
				return ERR_FORMAT;
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		int ctLen = bytes.length - HEADER - IV - TAG - END.length;
		if (ctLen < 16 || ctLen % 16 != 0
				|| !Arrays.equals(Arrays.copyOfRange(bytes, 0, BEGIN.length), BEGIN)
				|| !Arrays.equals(Arrays.copyOfRange(bytes, bytes.length - END.length, bytes.length), END))
			return ERR_FORMAT;
		try
		{
			byte[][] keys = keys(key);
			int macAt = HEADER + IV + ctLen;
			if (!MessageDigest.isEqual(tag(keys[1], bytes, macAt), Arrays.copyOfRange(bytes, macAt, macAt + TAG)))
				return ERR_VERIFY;
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(bytes, HEADER, IV));
			byte[] pt = cipher.doFinal(bytes, HEADER + IV, ctLen);
			if (pt.length != ByteBuffer.wrap(bytes, BEGIN.length + VERSION.length, 4).getInt())
				return ERR_FORMAT;
			if (plainOff < 0 || plainOff + pt.length > plain.length)
				return ERR_ARGUMENT;
			System.arraycopy(pt, 0, plain, plainOff, pt.length);
			return pt.length;
		}
		catch (GeneralSecurityException ex)
		{
			return ERR_CRYPTO;
		}
	}

	private static byte[][] keys(String key) throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new byte[][] { Arrays.copyOfRange(digest, 0, 16), Arrays.copyOfRange(digest, 16, 32) };
	}

	private static byte[] tag(byte[] macKey, byte[] data, int len) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
		mac.update(data, 0, len);
		return Arrays.copyOf(mac.doFinal(), TAG);
	}
}
