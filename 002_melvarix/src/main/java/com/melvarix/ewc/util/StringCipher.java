package com.melvarix.ewc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 단방향 암호화를 제공하는 클래스이다.
 */
public abstract class StringCipher {
	static Log log = LogFactory.getLog(StringCipher.class);

	private static Hashtable ciphers = new Hashtable();

	/**
	 * 이름으로 등록된 <code>Cipher</code>를 리턴한다.
	 * 
	 * @param name 등록한 이름
	 * @return 등록된 <code>Cipher</code>
	 */
	public static StringCipher getCipher(String name) {
		return (StringCipher) ciphers.get(name);
	}

	/**
	 * 이름으로 <code>Cipher</code>를 등록한다.
	 * 
	 * @param name 등록할 이름
	 * @param cipher 이름을 부여받은 <code>Cipher</code>
	 * @return 같은 이름으로 이전에 등록되어 있던 <code>Cipher</code>, 없으면 <code>null</code>
	 */
	public static StringCipher putCipher(String name, StringCipher cipher) {
		return (StringCipher) ciphers.put(name, cipher);
	}

	/**
	 * 추상클래스인 <code>StringCipher</code>로 인스턴스를
	 * 생성한다.
	 */
	protected StringCipher() {
	}

	/**
	 * 문자열을 암호화한다.<br>
	 * 서브클래스에서 실제 암호화의 알고리즘을 구현한다.
	 * 
	 * @param str 암호화할 문자열
	 * @return 암호화된 결과
	 */
	public abstract String encrypt(String str) throws NoSuchAlgorithmException;

	/**
	 * 암호문을 복호화 한다.<br>
	 * 본 메소드는 {@link #encrypt(String)}로 암호화한
	 * 결과를 다시 복호화하기 위해 정의된 것이다.<br>
	 * 서브 클래스에서 실제 복호화 루틴을 구현한다.
	 * 
	 * @param str 암호
	 * @return 복호화 된 결과
	 */
	public abstract String decrypt(String str) throws NoSuchAlgorithmException;

	/**
	 * 암호화 결과를 비교한다.
	 * 
	 * @param encryptedStr 암호화 된 문자열
	 * @param str 비교대상 문자열
	 * @return 일치되면 <code>true</code>, 불일치하면 <code>false</code>
	 */
	public boolean authenticate(String encryptedStr, String str) throws NoSuchAlgorithmException {
		return encryptedStr.equals(encrypt(str));
	}

	/**
	 * <code>MessageDigest</code>를 이용하여
	 * 단방향 암호화를 지원하는 <code>StringCipher</code>
	 */
	static class MessageDigestStringCipher extends StringCipher {
		private static final int LEN_SALT = 12; // 96 bits

		private String algorithm;

		/**
		 * MD5 알고리즘을 사용하는 인스턴스를 생성한다.
		 */
		public MessageDigestStringCipher() {
			this("MD5");
		}

		/**
		 * 보안 암호화 표준 중 특정한 것을 선택하여 
		 * 예를 들면 SHA1@하여 인스턴스를 생성한다.
		 * 
		 * @param algorithm 암호화 알고리즘
		 */
		public MessageDigestStringCipher(String algorithm) {
			this.algorithm = algorithm;
		}

		/**
		 * 문자열을 암호화한다.<br>
		 * 복호화는 지원하지 않는다.
		 */
		public String encrypt(String str) throws NoSuchAlgorithmException {
			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(str.getBytes());
			byte[] digest = md.digest();
			String digestStr = new String(digest, StandardCharsets.ISO_8859_1); // 한 바이트를 한 문자로

			// 디버그 메시지 출력
			StringBuffer buffer = new StringBuffer(128);

			buffer.append('[');
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				buffer.append(digest[i]);
			}
			buffer.append("]");
			log.debug("digest = '" + digestStr + "' " + buffer);

			return digestStr;
		}

		/**
		 * 암호문을 복호화한다.<br>
		 * 지원하지 않는다.
		 * 
		 * @throws UnsupportedOperationException 단방향 암호화에서는 지원이 안됨.
		 */
		public String decrypt(String str) throws NoSuchAlgorithmException {
			throw new UnsupportedOperationException("지원하지 않습니다.");
		}

		/**
		 * 문자열을 암호화한다.<br>
		 * 이 메소드는 솔트(salt)를 이용하는 암호화 알고리즘을 지원한다.
		 * 반드시 {@link #authenticateWithSalt(byte[], String)}와 함께 사용해야 한다.<br>
		 * 
		 * @param str 암호화할 문자열
		 * @return 암호화된 결과
		 */
		public byte[] encryptWithSalt(String str) throws NoSuchAlgorithmException {
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[LEN_SALT];
			byte[] digest;
			byte[] encryptedBytes;
			int digestLength;

			// 1) Random 으로 salt 생성
			random.nextBytes(salt);

			// 2) salt 와 plain 을 합쳐 알고리즘 적용
			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(salt);
			md.update(str.getBytes());
			digest = md.digest();

			// 3)salt와 digest 값을 합쳐 리턴시킴
			digestLength = digest.length;
			encryptedBytes = new byte[LEN_SALT + digestLength];
			System.arraycopy(salt, 0, encryptedBytes, 0, LEN_SALT);
			System.arraycopy(digest, 0, encryptedBytes, LEN_SALT, digestLength);

			return encryptedBytes;
		}

		/**
		 * 저장된 (salt+digest) 값과 원본 문자열을 비교한다.
		 * 이 메소드는 솔트(salt)를 이용하는 암호화 알고리즘을 지원한다.
		 * 반드시 {@link #encryptWithSalt(String)}로 생성된 암호문으로 인증해야 한다.
		 * 
		 * @param encryptedBytes 암호화된 바이트 배열
		 * @param str 원본 문자열
		 * @return 인증 여부
		 */
		public boolean authenticateWithSalt(byte[] encryptedBytes, String str) throws NoSuchAlgorithmException {
			byte[] salt = new byte[LEN_SALT];
			byte[] encryptedDigest;
			byte[] digest;
			int digestLength = encryptedBytes.length - LEN_SALT;

			// 1) digest 에서 salt 부분만 떼어냄.
			System.arraycopy(encryptedBytes, 0, salt, 0, LEN_SALT);

			// 2) str 과 salt 를 이용해 일방향 암호 생성
			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(salt);
			md.update(str.getBytes());
			digest = md.digest();

			// 3) 새로운 digest 와 이전 digest 값을 비교
			encryptedDigest = new byte[digestLength];
			System.arraycopy(encryptedBytes, LEN_SALT, encryptedDigest, 0, digestLength);
			return Arrays.equals(digest, encryptedDigest);
		}
	}
}
