package com.lordara.provider.crypto.cipher;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/*
 * 본 클래스는 RSA 알고리즘 중에서 평문 압축을 하지 않는 RSA 알고리즘을 수행하기 위한 클래스이다. 
 * 패딩 방식은  PKCS#1 v1.5 와 OAEP, 그리고 패딩이 없는 NoPadding 방식만을 지원한다. 
 * */
public class RSA extends CipherSpi {
  // padding mode
  public static final int PKCS1Padding = 0;
  public static final int OAEPPadding  = 1;
  public static final int NoPadding  = 2;

  public static final String HASH_ALG = "SHA1";          // for OAEP padding hash algorithm
  /**
   * Must match the output length of HASH_ALG; SHA-1 produces 20 bytes.
   */
  public static final int hLen = 20;                     // for OAEP padding mode, length of hash(output of HASH_ALG)

  /**
   * 11 = 0x00, block type, at least 8 padding bytes, 0x00 separator.
   */
  public static final int PKCS1PAD_LEN = 11;           // for PKCS#1 v1.5 padding mode, length of padding header

  /**
   * Stays 0 until a key is set, so block and output sizes are meaningless before init.
   */
  int keySize = 0;             // key size in bytes

  protected int cipherMode;   // ENCRYPT_MODE or DECRYPT_MODE
  int padding = PKCS1Padding;
  protected SecureRandom random;
  private static final BigInteger ONE = BigInteger.valueOf(1L);

  /**
   * RSA instance를 생성한다.
   */
  public RSA() {
    try {
      /**
       * 평문압축을 시도하지 않기 때문에 PKCS1Padding 기본 설정 해도 무방함.
       */
      engineSetPadding("PKCS1Padding");
      engineSetMode("ECB");
    } catch(javax.crypto.NoSuchPaddingException e) {
    } catch(java.security.NoSuchAlgorithmException e) {
    }
  }

  public Key key;

  protected byte[] bufferedData;
  protected int bufferedLength;

  protected void checkBufferedData() {
    // The buffer is reallocated, and any buffered bytes dropped, whenever the block size changes,
    // such as after re-init with another mode, padding or key.
    if (bufferedData == null || bufferedData.length != engineGetBlockSize()) {
      bufferedData = new byte[engineGetBlockSize()];
      bufferedLength = 0;
    }
  }

  protected int getBufferedDataLength() {
    checkBufferedData();
    return bufferedLength;
  }

  protected void getBufferedData(byte[] buffer, int offset) {
    checkBufferedData();
    System.arraycopy(bufferedData, 0, buffer, offset, bufferedLength);
    // Reading the buffered data also empties it.
    bufferedLength = 0;
  }

  protected int addToBufferedData(byte[] data, int offset, int length) {
    checkBufferedData();
    // Callers must keep length within the space left. engineUpdate only adds a tail shorter than
    // one block, after emptying the buffer.
    System.arraycopy(data, offset, bufferedData, bufferedLength, length);
    bufferedLength += length;
    return bufferedLength;
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    // An empty mode string is treated the same as ECB.
    if (!mode.equals("ECB") && !mode.equals("")) {
      throw new NoSuchAlgorithmException("RSA only uses ECB mode. Cannot use: " + mode);
    }
  }

  protected void setKey(Key key) {
    int bits = 0;
    if (key instanceof RSAPublicKey) {
      // cipherMode must already be set when this runs; engineInit assigns it before calling
      // setKey. OAEP is allowed only for public-key encryption and private-key decryption.
      if (this.padding == OAEPPadding && this.cipherMode == Cipher.DECRYPT_MODE) {
        throw new IllegalArgumentException("can't Decrypt by public key on OAEPPadding");
      }
      bits = ((RSAPublicKey)key).getModulus().bitLength();
    }
    else if (key instanceof RSAPrivateKey) {
      if (this.padding == OAEPPadding && this.cipherMode == Cipher.ENCRYPT_MODE) {
        throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");
      }
      bits = ((RSAPrivateKey)key).getModulus().bitLength();
    }
    else if (key instanceof RSAPrivateCrtKey) {
      if (this.padding == OAEPPadding && this.cipherMode == Cipher.ENCRYPT_MODE) {
        throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");
      }
      bits = ((RSAPrivateCrtKey)key).getModulus().bitLength();
    }
    // Rounds up to whole bytes: a 1024-bit modulus gives 128, and a 1025-bit modulus gives 129.
    keySize = (bits + 7) / 8;
    this.key = key;
  }

  protected void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException
  {
    if (padding.equals("PKCS1Padding"))
      this.padding = PKCS1Padding;
    else if (padding.equals("OAEPPadding"))
      this.padding = OAEPPadding;
    else if (padding.equals("NoPadding"))
      this.padding = NoPadding;
    // Note: No padding is not part of PKCS#1 v2. It is included for hack.
    else
      throw new javax.crypto.NoSuchPaddingException("Unsupported padding " + padding);
  }

  
  /**
   * 한번에  RSA 알고리즘의 암호화 혹은 복호화를 수행할 데이터의 최대 길이를 반환한다.
   */
  protected int engineGetBlockSize() {
	  
	 // PKCS#1 v1.5 padding mode
    if (padding == PKCS1Padding) {
      /** 복호화 시에는 한번에 처리할 암호문의 길이가 key size와 같다. */
      if (cipherMode == Cipher.DECRYPT_MODE) return keySize;
     
      // 암호화 시에는 PKCS#1 v1.5 패딩 헤더 길이를 뺀 만큼의 평문을 한번에 처리한다.
      return keySize - PKCS1PAD_LEN;

    }
    else if (padding == OAEPPadding) {
      // 복호화 시에는 key size, 암호화 시에는 OAEP 패딩 헤더 길이를 뺀 만큼을 한번에 처리한다.
      if (cipherMode == Cipher.DECRYPT_MODE) return keySize;
      // For a 2048-bit key: 256 - 2 - 40 = 214 bytes of plaintext per block.
      return keySize - 2 - 2 * hLen;
    }
    // Note: No padding for hack. It is not incorporated in PKCS#1 v2. Moreover, this cannot guarantee confidentiality under chosen plaintext attack
    else if (padding == NoPadding){
      return keySize;
    }
    
    return keySize;
  }
  
  
  /**
   * 평문을 키사이즈 만큼의 배수로 패딩을 추가한 후 공개키, 비밀키로 암복호화 후 결과로 나오는 암복호 데이터의 통상길이를 계산한다. 
   */
  protected int engineGetOutputSize(int inputLength) {
    int bSize = engineGetBlockSize();
    int padSize = 0;
    // Bytes left in the buffer from earlier updates count toward the size.
    int processingSize = inputLength + getBufferedDataLength();

    
    // 패딩 헤더의 길이
    if (padding == PKCS1Padding)
      padSize = PKCS1PAD_LEN;
    else if (padding == OAEPPadding)
      padSize = 2 + 2 * hLen;

    // Note: Long RSA의 알고리즘은 키사이즈 보다 큰 경우 해당 키사이즈만큼으로 RSA 알고리즘을 수행하고 키 사이즈 값만큼 각 결과값을 붙인 값을 최종 결과값으로 만들어 낸다.
    // DECRYPT_MODE에서는 entry block size만큼 RSA 알고리즘을 수행한 결과 값의 길이의 총합이 최종 결과값의 길이가 된다. 
    if (cipherMode == Cipher.DECRYPT_MODE)           // key size * (the number of entry block)
      return ((processingSize / bSize) * (bSize - padSize));
    else                                       // key size * (the number of output block)
      return ((processingSize + bSize - 1) / bSize) * keySize;
  }

  /**
   * RSA 알고리즘은 IV를 사용하지 않기 때문에 항상 null 값을 리턴한다.
   */
  protected byte[] engineGetIV() {
    // RSA in ECB uses no IV.
    return null;
  }

  /**
   * RSA 알고리즘은 알고리즘 파라미터를 사용하지 않기 때문에 항상 null 값을 리턴한다.
   */
  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  /**
   * 암복호화 알고리즘을 생성자에 설정된 알고리즘(RSA)으로 초기화 하고 둘 중 하나의 mode(ENCRYPT_MODE or DECRYPT_MODE)로 설정한다.
   */
  @Override
  protected void engineInit(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException
  {
    try {
      engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    }
    catch (InvalidAlgorithmParameterException e) {
      throw new InvalidKeyException("InvalidAlgorithmParameterException: " + e.getMessage());
    }
  }

  /**
   * 암복호화 알고리즘을 생성자에 설정된 알고리즘(RSA)으로 초기화 하고 둘 중 하나의 mode(ENCRYPT_MODE or DECRYPT_MODE)로 설정한다.
   */
  @Override
  protected void engineInit(int i, Key key, AlgorithmParameters params,
                            SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException {
    // The passed parameters are not used; RSA here takes none.
    engineInit(i, key, (AlgorithmParameterSpec)null, random);
  }

  
  /**
   * 입력받은 파라미터를 이용하여 RSA 알고리즘을 초기화 한다.
   */
  @Override
  protected void engineInit(int cipherMode, Key key,
                            AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    this.cipherMode = cipherMode;
    this.random = random;
    this.key = key;
    setKey(key);
  }

  /** 
   * 입력받은 키에 따라 한 블록에 패딩을 적용하고 RSA 암호화를 수행한다.
   */
  protected final int encryptBlock(byte[] in, int offset, int length, byte[] out, int outOffset)
      throws javax.crypto.IllegalBlockSizeException {
    BigInteger encryptedValue;
    BigInteger n, e;
    byte[] paddedData = null;

    // for RSA algo. input parameter size < key modulus size
    if (key instanceof RSAPublicKey) {		// 공개키로 암호화하는경우에는 OAEP Padding & PKCS#1 v1.5 Padding & NoPadding 적용
      if (padding == PKCS1Padding)
        paddedData = EME_PKCS1v1_5Encode(in, offset, length, keySize - 1);
      else if (padding == OAEPPadding)
        paddedData = EME_OAEPEncode(in, offset, length, null, keySize - 1);
      // Note: No padding for hack. It is not incorporated in PKCS#1 v2. Moreover, this cannot guarantee confidentiality under chosen plaintext attack
      else if (padding == NoPadding){
        paddedData = new byte[length];
        System.arraycopy(in, offset, paddedData, 0, length);
      }

      n = ((RSAPublicKey)key).getModulus();
      e = ((RSAPublicKey)key).getPublicExponent();
    }
    else { 			// 개인키로 암호화 하는 경우에는 PKCS#1 v1.5 Padding 과 NoPadding 만 적용.
      // With a private key only PKCS1Padding (block type 1) and NoPadding are encoded. OAEP with a
      // private key is rejected in setKey at init.
      if (padding == PKCS1Padding)
        paddedData = EMSA_PKCS1v1_0Encode(in, offset, length, keySize - 1);
      else if (padding == NoPadding){
        paddedData = new byte[length];
        System.arraycopy(in, offset, paddedData, 0, length);
      }

      n = ((RSAPrivateKey)key).getModulus();
      e = ((RSAPrivateKey)key).getPrivateExponent();
    }

    // Signum 1 reads the bytes as an unsigned big-endian number.
    BigInteger pData = new BigInteger(1, paddedData);

    if (key instanceof RSAPrivateCrtKey)
      encryptedValue = crtProcess(pData);
    else
      encryptedValue = pData.modPow(e, n);

    // toByteArray gives the shortest two's-complement form. It can be one byte longer than keySize
    // because of a sign byte, or shorter when the value has leading zero bytes.
    byte[] encryptedData = encryptedValue.toByteArray();    // encrypted data is integer format

    // A sign byte makes the array keySize + 1 long, so only the last keySize bytes are copied.
    if (encryptedData.length > keySize) {        // bigint padding (dubbed negative num.)
      System.arraycopy(encryptedData, encryptedData.length - keySize, out, outOffset, keySize);          
      return keySize;
    }

  // Left-pads short results with zeros so every output block is exactly keySize bytes and
  // decryptBlock's length check holds.
  for(int i=outOffset; i<outOffset + keySize- encryptedData.length ; i++)
      out[i] = 0;
    System.arraycopy(encryptedData, 0, out, outOffset + keySize - encryptedData.length, encryptedData.length);

    return keySize;
  }

  /**
   * 입력받은 키에 따라 한 블록에 RSA 복호화를 수행하고 패딩을 제거한다.
   */
  protected final int decryptBlock(byte[] in, int offset, int length, byte[] out, int outOffset)
      throws IllegalBlockSizeException, BadPaddingException {
    // Each ciphertext block must be exactly keySize bytes.
    if (length != keySize)
      throw new IllegalBlockSizeException("Check input length before performing RSA!!!!");
    // Raw RSA decryption is the same modular exponentiation with the key's exponent, so the
    // encrypt path is reused after the length check.
    if (padding == NoPadding)         // raw RSA: the key's exponent on a key-size block, as encryptBlock does it
      return encryptBlock(in, offset, length, out, outOffset);

    BigInteger n, e;
    if (key instanceof RSAPublicKey){					// 공개키로 복호화 하는 경우
      n = ((RSAPublicKey)key).getModulus();
      e = ((RSAPublicKey)key).getPublicExponent();
    }
    else{										// 개인키로 복호화 하는 경우
      n = ((RSAPrivateKey)key).getModulus();
      e = ((RSAPrivateKey)key).getPrivateExponent();
    }

    byte[] data = new byte[length];
    System.arraycopy(in, offset, data, 0, length);

    BigInteger eData = new BigInteger(1, data);

    BigInteger decryptedValue;
    if (key instanceof RSAPrivateCrtKey)        //개인키가 RSAPrivateCrtKey의 instance의 경우 crt process 수행
      decryptedValue = crtProcess(eData);
    else
      decryptedValue = eData.modPow(e, n);

    // toByteArray drops leading zero bytes, so the encoded block's 0x00 header byte is gone here.
    // That is why the PKCS#1 decoders below expect the block-type byte at index 0 rather than
    // index 1.
    byte[] decryptedData = decryptedValue.toByteArray();

    if (key instanceof RSAPublicKey){					//공개키로 복호화 하는경우에는 PKCS#1 v1.5 Padding & NoPadding만 적용하고 OAEP Padding은 적용 불가하게함.
      if (padding == PKCS1Padding){
        data = EMSA_PKCS1v1_0Decode(decryptedData, 0, decryptedData.length);
        System.arraycopy(data, 0, out, outOffset, data.length);
      }
     
      // Note: No padding for hack. It is not incorporated in PKCS#1 v2. Moreover, this cannot guarantee confidentiality under chosen plaintext attack
      else if (padding == NoPadding){
        System.arraycopy(decryptedData, 0, out, outOffset, decryptedData.length);
      }
      
      else{
        // Reached only with OAEP, which setKey already rejects for a public key in decrypt mode.
        throw new IllegalArgumentException("inappropriate key:"+this.key.toString());
      }
      
    }
    else{										// 개인키로 복호화 하는경우에는 OAEP Padding & PKCS#1 v1.5 Padding & NoPadding의 패딩에 따라 데이터 디코딩 작업 수행
      if (padding == PKCS1Padding){
        data = EME_PKCS1v1_5Decode(decryptedData, 0, decryptedData.length);
        System.arraycopy(data, 0, out, outOffset,data.length);
      }
      else if (padding == NoPadding){
        System.arraycopy(decryptedData, 0, out, outOffset,decryptedData.length);
        return decryptedData.length;
      }
      else if(padding== OAEPPadding) {
      // Leading zeros lost in toByteArray are restored by right-aligning into keySize - 1 bytes. A
      // longer array keeps its trailing keySize - 1 bytes.
      byte[] paddedData = new byte[keySize - 1];                  //decrypted data length must be equal to keysize - 1
      if (keySize - 1 - decryptedData.length > 0)
        System.arraycopy(decryptedData, 0, paddedData, 
                        paddedData.length - decryptedData.length, decryptedData.length);
      else
        System.arraycopy(decryptedData, decryptedData.length - paddedData.length, paddedData, 0, paddedData.length);
      data = EME_OAEPDecode(paddedData, 0, paddedData.length, null);
      System.arraycopy(data, 0, out, outOffset, data.length);
     }
      else{
      throw new IllegalArgumentException("inappropriate key:"+this.key.toString());
      }
    }
    return data.length;
  }

  /**
  * PKCS#1 v1.5 의 Encoding Padding 수행 
  */
  private final byte[] EME_PKCS1v1_5Encode(byte[] msg, int ofs, int mLen, int keyLen)
  throws javax.crypto.IllegalBlockSizeException
  {
    // for short plaintext, compose padding data : 11 bytes
    if (mLen > (keyLen - 10)) { //0x00,0x02,PS(최소 8),0x00 헤더가 11.
      throw new IllegalBlockSizeException("EME_PKCS1v1_5Encode: message too long");
     }
  
    // EM is keySize bytes and starts with 0x00, so its integer value stays below the modulus.
    byte[] EM    = new byte[keyLen + 1];
  
    // generate random padding bytes
    Random rand = new SecureRandom();
    rand.nextBytes(EM);
  
    // make PS values non-zero
    for (int i = 2; i < keyLen - mLen; i++)
    EM[i] |= 0x01;
  
    EM[0] = (byte)0x00;
    EM[1] = (byte)0x02;
  
    // set zero byte after PS value
    EM[keyLen - mLen] = (byte)0x00;
    
    //패딩 헤더 설정후 msg 값을 padding이 추가된 배열에 복사한다.
    // shift M to EM for padding
    System.arraycopy(msg, ofs, EM, (EM.length - mLen), mLen);
  
    return EM;
  }
  
  
  /**
	  * PKCS#1 v1.5 의 Decoding Padding 수행 
	  */
  private final byte[] EME_PKCS1v1_5Decode(byte[] EM, int ofs, int emLen)
    throws BadPaddingException
  {
    if ((emLen - 1) < 10) {
      throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: length");
    }
    if (EM[0] != 0x02) {
      throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x02");
    }
  
    int k;
    // The scan starts at EM[0], which was just checked to be non-zero, so the first zero found is
    // the separator.
    for (k = ofs; k < emLen; k++) {
      if (EM[k] == 0x00)
        break;
    }
    if (emLen == k) {
        throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
    }
  
    k += 1; // to skip 0x00
  
    byte[] ret = new byte[(emLen - k)];
    System.arraycopy(EM, ofs + k, ret, 0, ret.length);
    return ret;
  }
  
  
  /**
    * PKCS#1 v1.5 의 block type 1 (0xFF) Encoding Padding 수행.
    */
  private final byte[] EMSA_PKCS1v1_0Encode(byte[] msg, int ofs, int mLen, int keyLen)
  {
    if (mLen > (keyLen - 10)) {									
      throw new RuntimeException(" EME_PKCS1v1_5Encode: message too long");
    }
  
    byte EM[] = new byte[keyLen + 1];
  
    // Block type 1 padding is a run of 0xFF bytes with no randomness, so equal input gives equal
    // output.
    for (int i = 2; i < keyLen - mLen; i++) {
      EM[i] = (byte)0xFF; 
    }
    EM[0] = (byte)0x00;
    EM[1] = (byte)0x01;
  
    EM[keyLen - mLen] = (byte)0x00;
  
    System.arraycopy(msg, ofs, EM, (EM.length - mLen), mLen);
  
    return EM;
  }

  /**
  * PKCS#1 v1.5 의 block type 1 Decoding Padding 수행 
  */
  private final byte[] EMSA_PKCS1v1_0Decode(byte[] EM, int ofs, int emLen)
  throws BadPaddingException
  {
    if ((emLen - 1) < 10) {
      throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(1)");
    }
    if (EM[0] != 0x01) {
      throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(2)");
    }
    int k;
    for (k = ofs; k < emLen; k++) {
      if (EM[k] == 0x00)
        break;
    }
    if (emLen == k) {
      throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
    }
  
    k += 1; // to skip 0x00
  
    byte[] ret = new byte[(emLen - k)];
    System.arraycopy(EM, ofs + k, ret, 0, ret.length);
    return ret;
  }

  
  /**
    * PKCS#1 v2. 의 OAEP Encoding Padding 수행.
    */
  private final byte[] EME_OAEPEncode(byte[] msg, int ofs, int mLen, byte[] L, int kLen)
  {
    // message must fit in k - 2hLen - 1 bytes (hLen: output length of digest algorithm)
    if (mLen > (kLen - 2 * hLen - 1)) {
      throw new RuntimeException(" OAEPEncode:message too long");
    } if (kLen < (2 * hLen + 1) ) {
      throw new RuntimeException(" OAEPEncode:key size too small");
     }
  
    //generate padding length
    byte[] PS = new byte[kLen - mLen - (2 * hLen) - 1];
  
    for (int i = 0; i < PS.length; i++)
      PS[i] = (byte)0x00;
    byte[] DB = new byte[kLen + 1];
  
    try {
      // Encoding and decoding must hash the label with the same SHA-1 algorithm, or the lHash
      // comparison fails.
      MessageDigest md = MessageDigest.getInstance("SHA1", "Lordara");
      //default value is empty string
      if (L == null) {                 
        // A null label means the hash of empty input. Encoder and decoder both pass null, so their
        // lHash values agree.
        md.update("".getBytes());
    }
    else {
        md.update(L);
      }
      // compute lHash
      byte[] lHash = md.digest();
  
      // copy lHash into DB
      System.arraycopy(lHash, 0, DB, 1 + hLen, hLen);
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  
    // generate seed and comput DBMask to get maskedDB
    byte[] seed = new byte[hLen];
    if (random == null)
      random = new SecureRandom();
    random.nextBytes(seed);
  
    // concatenate msg and PS
    DB[0] = (byte)0x00; // first 1byte is 0x00

    System.arraycopy(seed, 0, DB, 1, seed.length);
    System.arraycopy(PS, 0, DB, 1 + hLen + hLen, PS.length);
    DB[1 + hLen + hLen + PS.length] = (byte)0x01; //set 0x01 on the (1+hLen+hLen+PS.length+1)byte 

    System.arraycopy(msg, ofs, DB, 2 + hLen + hLen + PS.length, mLen);
  
    byte[] dbMask = MGF1(seed, 0, seed.length, kLen - hLen);
    byteXor(DB, 1 + hLen, dbMask, 0, DB, 1 + hLen, dbMask.length);
  
    byte[] maskedSeed = MGF1(DB, 1 + hLen, kLen - hLen, hLen);
    byteXor(DB, 1, maskedSeed, 0, DB, 1, maskedSeed.length);
  
    return DB;
  }
  
  /**
    * PKCS#1 v2. 의 OAEP Decoding Padding 수행.
    */
  private final byte[] EME_OAEPDecode(byte[] DB, int ofs, int kLen, byte[] L)
    throws  BadPaddingException
  {
    if (kLen < 2 * hLen + 1) // k must be large than 2hLen+1 for at least lHash and PS
      throw new BadPaddingException(" OAEPDecode:decoding error:length");
    byte[] seedMask = MGF1(DB, ofs+hLen, (kLen - hLen), hLen);
    byte[] seed = new byte[seedMask.length];
    byteXor(DB, ofs, seedMask, 0, seed, 0, seed.length);
  
    byte[] dbMask = MGF1(seed, 0, seed.length, (kLen - hLen));
    byte[] paddedDB = new byte[kLen - hLen];
    byteXor(DB, ofs+hLen, dbMask, 0, paddedDB, 0, paddedDB.length);
  
    byte[] lHashDash = null;
  
    try {
      MessageDigest md = MessageDigest.getInstance(HASH_ALG);
      if (L == null)                   // default value is empty string
          md.update("".getBytes());
      else {
        md.update(L);
      }
      lHashDash = md.digest();
    }
    catch (Exception e) {
      throw new RuntimeException("SHA1is not installed");
    }
  
  
    if (byteEqual(lHashDash, 0, paddedDB, 0, (lHashDash.length)) == false)
      throw new BadPaddingException(" OAEPDecode:decoding error:hash value");
  
    // decompose paddedDB, Message
    int k;
    // After lHash come zero bytes of PS; the first 0x01 after them marks the start of the message.
    for (k = hLen; k < paddedDB.length; k++) {
      if (paddedDB[k] == 0x01)
        break;
    }
  
    byte[] ret = new byte[(paddedDB.length - k - 1)];
  
    System.arraycopy(paddedDB, k + 1, ret, 0, ret.length);
  
    return ret;
  }
 
  private static final boolean byteEqual(byte[] buf1, int offset1, byte[] buf2, int offset2, int len)
  {
    for (int i = 0; i < len; i++) {
      if (buf1[i] != buf2[i])
        return false;
    }
  
    return true;
  }
  
  private static final void byteXor(byte[] buff1, int ofs1, byte[] buff2, int ofs2, byte[] xorRet, int retOfs, int len)
  {
    for (int i = 0; i < len; i++) {
      xorRet[retOfs+i] = (byte)((buff1[ofs1 + i] ^ buff2[ofs2 + i]) & 0xFF);
    }
  }
  
  /**
    * MGF1 mask generation function (SHA1) writing the mask into the given buffer.
    */
 public static final void MGF1(byte[] seed, int ofs, int seedLen, byte[] mask, int maskOfs, int maskLen)
  {
    int tmplen = 0;
    byte[] C = new byte[4];
  
    // 1. check mask buffer length
    if (mask.length < maskOfs + maskLen)
      throw new RuntimeException("MGF1: too small mask");
  
    // 2. make hash object
    MessageDigest md = null;

    // The counter is hashed as 4 big-endian bytes after the seed. Each round adds hLen bytes and
    // the last is truncated, so maskLen 50 takes 20 + 20 + 10.
    for (int counter = 0; tmplen < maskLen; counter++) {
      C[0] = (byte)((counter >> 24) & 0x000000FF);
      C[1] = (byte)((counter >> 16) & 0x000000FF);
      C[2] = (byte)((counter >> 8) & 0x000000FF);
      C[3] = (byte)(counter & 0x000000FF);

      try {
          md = MessageDigest.getInstance("SHA1"); 
          md.update(seed, ofs, seedLen);
          md.update(C);
      }
      catch (Exception e) {
          throw new RuntimeException("SHA1 is not installed");
      }
      byte[] hashVal = md.digest();
  
      if ((tmplen + hLen) <= maskLen) {
        System.arraycopy(hashVal, 0, mask, tmplen + maskOfs, hLen);
        tmplen += hLen;
      } else {
        System.arraycopy(hashVal, 0, mask, tmplen + maskOfs, maskLen - tmplen);
        tmplen = maskLen;
      }
    }
  }
  
  public static byte[] MGF1(byte[] msg, int ofs, int mLen, int maxLen) {
    // Returns a fresh mask of exactly maxLen bytes.
    byte[] z = new byte[maxLen];
    MGF1(msg, ofs, mLen, z, 0, maxLen);
    return z;
  }

  
  /**
   * 한번에 입력받은 데이터를 암호화 또는 복호화 한다.
   * (단, engineDoFinal이 마지막으로 호출되고 난 이후에는 engineUpdate 호출되지 않는다.)
   */
  @Override
  protected byte[] engineUpdate(byte[] input, int ofs, int len) {
    // Sized from the estimate, then trimmed to the bytes actually written.
    byte[] output = new byte[engineGetOutputSize(len)];
    int l = 0;
    try {
      l = engineUpdate(input, ofs, len, output, 0);
    }
    catch (javax.crypto.ShortBufferException e) {
      // ShortBufferException is wrapped because this overload declares no checked exceptions.
      throw new RuntimeException(e.getMessage(), e);
    }
    if (l < output.length) {
      byte[] r = new byte[l];
      System.arraycopy(output, 0, r, 0, l);
      output = r;
    }
    return output;
  }

  /**
   * 버퍼에 남은 데이터와 입력받은 데이터 중 완전한 블록들을 암호화 또는 복호화 하여 결과 버퍼에 저장한다.
   * (단, engineDoFinal이 마지막으로 호출되고 난 이후에는 engineUpdate 호출되지 않는다.)
   */
  @Override
  protected int engineUpdate(byte[] in, int inOfs, int len, byte[] out, int outOfs)
      throws javax.crypto.ShortBufferException {

    int totalLen = getBufferedDataLength() + len;
    byte[] buf = new byte[totalLen];
    getBufferedData(buf, 0);
    System.arraycopy(in, inOfs, buf, totalLen - len, len);
    in = buf;
    inOfs = 0;
    len = in.length;
    int blockSize = engineGetBlockSize();
    // Only whole blocks are processed here; the tail is buffered for the next update or for
    // doFinal.
    int remain = len % blockSize;
    int workSize = len - remain;

    int resultSize = 0;

    try {
      if (cipherMode == Cipher.ENCRYPT_MODE) {
        for (int i = 0; i < workSize; i += blockSize) {
          resultSize += encryptBlock(in, i, blockSize, out, outOfs + resultSize);
        }
      }
      else if (cipherMode == Cipher.DECRYPT_MODE) {
        for (int i = 0; i < workSize; i += blockSize) {
          resultSize += decryptBlock(in, i, blockSize, out, outOfs + resultSize);
        }
      }
    }
    catch (javax.crypto.IllegalBlockSizeException e) {
      // Block and padding errors are rethrown as ShortBufferException because this signature
      // declares no other checked exceptions.
      throw new javax.crypto.ShortBufferException(e.getMessage());
    }
    catch (javax.crypto.BadPaddingException e) {
      throw new javax.crypto.ShortBufferException(e.getMessage());
    }
    addToBufferedData(in, workSize, remain);
    return resultSize;
  }

  /**
   * 한번에 입력받은 데이터를 암호화 또는 복호화한다.
   */
  @Override
  protected byte[] engineDoFinal(byte[] input, int inputOffset,
                                 int inputLength) throws IllegalBlockSizeException,
                                 BadPaddingException {

    // Decryption output can be shorter than the estimate, so the array is trimmed to the actual
    // length.
    byte[] output = new byte[engineGetOutputSize(inputLength)];
    int l = engineDoFinal(input, inputOffset, inputLength, output, 0);
    if (l < output.length) {
      byte[] r = new byte[l];
      System.arraycopy(output, 0, r, 0, l);
      output = r;
    }
    return output;
  }

  
  /**
   * 한번에 입력받은 데이터를 암호화 또는 복호화 한다.
   */
  @Override
  protected int engineDoFinal(byte[] input, int inputOffset,
			      int inputLength, byte[] output, int outputOffset)
      throws IllegalBlockSizeException, javax.crypto.BadPaddingException {

    // load buffered data to input data
    int totalLen = getBufferedDataLength() + inputLength;
    byte[] buf = new byte[totalLen];
    int blockSize = engineGetBlockSize();

    getBufferedData(buf, 0);
    if (inputLength > 0)
      System.arraycopy(input, inputOffset, buf, totalLen - inputLength,
		       inputLength);
    input = buf;
    inputOffset = 0;
    inputLength = input.length;

    int resultSize = 0;

    if (cipherMode == Cipher.ENCRYPT_MODE) {
      // remain is always 1..blockSize for non-empty input. With blockSize 117, 234 bytes give
      // remain 117: one block in the loop and one after it. Empty input gives remain 0, so one
      // block holding only padding is produced.
      int remain = (input.length - 1) % blockSize + 1;   // the last block, whole or not, is encrypted after the loop
      int i;
      for (i = 0; i < input.length - remain; i += blockSize) {
        resultSize += encryptBlock(input, i, blockSize, output,
                                   outputOffset + resultSize);
    }

      resultSize += encryptBlock(input, i, remain, output,
                                 outputOffset + resultSize);
    } else if (cipherMode == Cipher.DECRYPT_MODE) {
       // The input is processed as consecutive keySize blocks.
       for (int i = 0; i < input.length; i += blockSize) {
        resultSize += decryptBlock(input, i, blockSize, output,
                                   outputOffset + resultSize);
    }
    }
    return resultSize;
  }

  private final BigInteger crtProcess(BigInteger eData) {
    RSAPrivateCrtKey keys = (RSAPrivateCrtKey)key;
    BigInteger d = keys.getPrivateExponent();
    BigInteger p = keys.getPrimeP();
    BigInteger q = keys.getPrimeQ();
    BigInteger dp = keys.getPrimeExponentP();
    BigInteger dq = keys.getPrimeExponentQ();
    BigInteger qInv = keys.getCrtCoefficient();
    BigInteger v1 = eData.mod(p).modPow(d.mod(p.subtract(ONE)), p);
    BigInteger v2 = eData.mod(q).modPow(d.mod(q.subtract(ONE)), q);
    // When the residues are equal, the recombination term is zero, so v2 is already the result.
    if (v1.equals(v2)) {
      return v2;
    } else {
      // Recombines the two residues: v2 + q * (qInv * (v1 - v2) mod p) is the value below p*q that
      // equals v1 mod p and v2 mod q. This needs qInv to be the inverse of q mod p.
      return q.multiply(v1.subtract(v2).mod(p).multiply(qInv).mod(p)).add(v2);
    }
  }
}
