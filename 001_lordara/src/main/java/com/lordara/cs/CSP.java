package com.lordara.cs;

import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.plugin.exception.LordaraException;
import com.lordara.plugin.util.CertUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.SeedKeySpec;
import com.lordara.util.Base64Util;
import com.lordara.util.PEMOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * 서버와 보안 프로토콜을 수행하기 위한 라이브러리 클래스.
 * <p>
 * <code>encrypt(...)</code> 함수로 세션키로 암호화하고 서명한 전문을 생성하고,
 * <code>decrypt(...)</code> 함수로 받은 전문을 복호화하고 서명값을 검증한다.
 *
 */
public class CSP {

	/**
	 * Protocol Version
	 */
	String protocolVersion = "";

	/**
	 * Protocol Number
	 */
	String protocolNumber = "";

	//클라이언트 인증서
	private X509Certificate x509ClientCert;
	private X509Certificate x509ServerCert;
	private byte[] serverCertBytes = null;
	//Signed data generated in encrypt
	private byte[] clientSignedData = null;
	//Client cert read in decrypt
	private byte[] clientCert = null;
	//Client Signing data
	private byte[] signData = null;
	
	//복호화된 데이터
	private byte[] decryptedData = null;
	public static final String keyGenAlgStr = "SEED";
	public static final String sessionKeyEncryptAlg = "RSA";
	public static final String clientAuthSignAlg = "RSA";
	public static final String clientMDSignAlg = "SHA1withRSA";
    
    /**
     * Cipher Definition
     * <p>
     * SEED/OFB/NoPadding
     */
	public static final String alg = "SEED/OFB/NoPadding";
	private IvParameterSpec iv = new IvParameterSpec("LORDARA INICRYPT".getBytes());

	/**
	 * Consturcter
	 * <p>
	 * no parameter
	 */	
	public CSP() {
		protocolNumber = "0";
		protocolVersion = "1";
		// Add Lordara as provider
		LordaraProvider.addAsProvider();
	}
   
	/**
	 * Constructor
	 * <p>
	 * @param protocolNumber
	 * 		protocol number
	 * @param protocolVersion
	 * 		protocol version
	 */
	public CSP(String protocolNumber, String protocolVersion) {
	    this.protocolNumber = protocolNumber;
	    this.protocolVersion = protocolVersion;
		// Add Lordara as provider
	    LordaraProvider.addAsProvider();
	}


	/**
	 * Base64 인코딩된 전문을 복호화한다. 
	 * 클라이언트 인증서와 서명된 시간을 읽어 허용 시간 이내인지 확인하고, 서버 개인키로 세션키를 복호화한 뒤
	 * 세션키로 데이터를 복호화하고 클라이언트 인증서로 서명값을 검증한다.(서명 알고리즘은 SHA1withRSA)
	 * 
	 * @param ServerKeyPath Server Key file's Path
	 * @param ServerKeyPass Server Password[서버 인증서 비밀번호]
	 * @param Data Base64 encoded data
	 * @param serverDate 허용 시간(초)
	 * @return decrypted data
	 * @throws SessionException 서명 검증 중 오류
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public String decrypt(String ServerKeyPath, String ServerKeyPass, 
				String Data,
				String serverDate) throws SessionException, LordaraException {

        byte[] bogDecodeByte = null;
		
		try {         
        	bogDecodeByte = Base64Util.decode(Data.getBytes());
        } catch(Exception exception) 
        {
        }
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bogDecodeByte);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

		// 1. Read Client Cert & Client Date (인증서,날짜)
		byte[] clientEncodedSignedData = null;
		try {
			// 1.1. Read Client Certificate
			int clientCertLength = dataInputStream.readInt();
			clientCert = new byte[clientCertLength];
			dataInputStream.read(clientCert);
			
			// 1.2. Read Client Encoded Signed Data (signed client time)
			int dataLength = dataInputStream.readInt();
			clientEncodedSignedData = new byte[dataLength];
			dataInputStream.read(clientEncodedSignedData);
			
		} catch( Exception exeption ){
			throw new SessionException("[CSP:decrypt] It cannot read a client cert or signed time ", exeption);
		}
		
		
		// 2. Check allowed period of time to prevent replay	
		// 2.1 클라이언트 인증서 초기화.	
		try {
			x509ClientCert = CertUtil.loadCertificate(new String(clientCert) );
			x509ClientCert.checkValidity();
			// 2.2 클라이언트 인증 서명 값 확인 (인증서를 갖고 복호화)
			boolean verify = verifyClientAuthentication(clientEncodedSignedData, 
	        		serverDate, x509ClientCert);
			if(verify == false) 
			{
			    throw new LordaraException(
					"[CSP:verifyClientAuthentication false]:ClientData is not true");
			}
        } catch( Exception exeption ) {
            throw new SessionException("[CSP:decrypt] It cannot read a encrypted sessionkey data",
                       exeption);
		}
		byte[] encryptedSessionKeyData = null; 
		try {
			// 3. Read Encrypted sessionkey data
			int keyLength = dataInputStream.readInt();
			encryptedSessionKeyData = new byte[keyLength];
			dataInputStream.read(encryptedSessionKeyData);
	  
		} catch( Exception exeption ) {
		    throw new SessionException("[CSP:decrypt] It cannot read a encrypted sessionkey data",
						   exeption);
		}
	    
		// 5. Load Privatekey from file
		PrivateKey prvKey;
        SecretKey protKey = null;
        
        try {
            prvKey = loadPrivateKey(ServerKeyPath, ServerKeyPass);
            // Print privatekey is null
            if(prvKey == null) System.out.println("PrivateKey is null.");
        } catch(Exception pvkLoad) {
            pvkLoad.printStackTrace();
            throw new SessionException("[CSP:PrivateKey Load Error] It cannot load a Private Key",
                       pvkLoad);
        }
        //6.1 세션키 복호화(RSA)
        try {
            Cipher cipher = Cipher.getInstance(sessionKeyEncryptAlg);
            cipher.init(Cipher.DECRYPT_MODE, prvKey);
            byte[] pass = cipher.doFinal(encryptedSessionKeyData);

            SecretKeyFactory skf = null;
            skf = SecretKeyFactory.getInstance(keyGenAlgStr);
            protKey = skf.generateSecret(new SeedKeySpec(pass));

        } catch (NoSuchAlgorithmException nsaException) {
            throw new SessionException("[CSP:NoSuchAlgorithm Exception]:It cannot find a Algorithm",
                       nsaException);
        } catch (Exception rsaexception) {
            throw new SessionException("[CSP:RSA Decrypt Error]:It cannot decrypt a sessionkey with Private Key",
                       rsaexception);
        }
		
		byte[] encryptedData = null;
		try {
            // 6.2 Read Encrypted Data 
 			int keyLength = dataInputStream.readInt();
 			encryptedData = new byte[keyLength];
 			dataInputStream.read(encryptedData);
 	        signData = new byte[dataInputStream.readInt()];
 	        dataInputStream.read(signData);
 	   
		} catch (IOException ioexception) {
	 	       throw new SessionException("[CSP:decrypt]:It cannot read a encrypted data", ioexception);
		} catch (Exception exception) {
	 	       throw new SessionException("[CSP:decrypt]:It cannot read a encrypted data", exception);
		} finally {
            try {
        		byteArrayInputStream.close();
		    } catch (IOException ie) {
                throw new SessionException("[CSP:decrypt]:FileInputStream IOException", ie);
            } catch( Exception e ) {
            	throw new SessionException("[CSP:decrypt] FileInputStream Exception", e);
            }
        } 	       
        // 7. 데이타 복호화 
        try {
            Cipher cipher = Cipher.getInstance(alg);
            cipher.init(Cipher.DECRYPT_MODE, protKey,iv);
            decryptedData = cipher.doFinal(encryptedData);
        } catch (Exception se) {
            throw new SessionException(
                "[CSP:Session Key Decrypt Error]: It cannot decrypt a encryted data with sessionkey",
                se);
        }
        
        try {
            if (!isSignDataValid(signData,new String(clientCert),decryptedData)) {
                throw new LordaraException("[CSP:decrypt]:It must be wrong sign data");
            }
        } catch (Exception e) {
            throw new SessionException("[CSP:SignVerify Error]: It cannot verify sign data", e);
        }
        return new String(decryptedData);
	}
   
	/**
	 * 데이터를 세션키로 암호화하고 세션키를 인증서의 공개키로 암호화한 뒤, 
	 * 서버 인증서, 암호화된 서버 시간, 암호화된 세션키, 암호화된 데이터, 서명값을 각각 Int형 길이와 함께 기록하여 Base64 인코딩한다.
	 * 
	 * @param ClientCertPath Certificate file's Path (세션키 암호화용)
	 * @param ServerCertPath Server Certificate file's Path
	 * @param ServerKeyPath Server Key file's Path
	 * @param ServerKeyPass Server Password
	 * @param data 인코딩전 데이터
	 * @return return string
	 * @throws SessionException 서명 생성 중 오류
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public String encrypt(String ClientCertPath, String ServerCertPath, String ServerKeyPath,
						  String ServerKeyPass, String data)
		throws SessionException, LordaraException {
		return encrypt(ClientCertPath, ServerCertPath, ServerKeyPath,
					   ServerKeyPass, data.getBytes());
	}
	
	/**
	 * 데이터를 세션키로 암호화하고 세션키를 인증서의 공개키로 암호화한 뒤, 
	 * 서버 인증서, 암호화된 서버 시간, 암호화된 세션키, 암호화된 데이터, 서명값을 각각 Int형 길이와 함께 기록하여 Base64 인코딩한다.
	 * 
	 * @param ClientCertPath Certificate file's Path (세션키 암호화용)
	 * @param ServerCertPath Server Certificate file's Path
	 * @param ServerKeyPath Server Key file's Path
	 * @param ServerKeyPass Server Password
	 * @param data 인코딩전 데이터
	 * @param serverdate [ServerDate]
	 * @return return string
	 * @throws SessionException 서명 생성 중 오류
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public String encrypt(String ClientCertPath, String ServerCertPath, String ServerKeyPath,
						  String ServerKeyPass, String data,
						  String serverdate)
		throws SessionException, LordaraException {
		return encrypt(ClientCertPath, ServerCertPath, ServerKeyPath,
					   ServerKeyPass, data.getBytes(), serverdate);
	}

	/**
	 * 데이터를 세션키로 암호화하고 세션키를 인증서의 공개키로 암호화한 뒤, 
	 * 서버 인증서, 암호화된 서버 시간, 암호화된 세션키, 암호화된 데이터, 서명값을 각각 Int형 길이와 함께 기록하여 Base64 인코딩한다.
	 * 서버 시간으로는 "NOCLIENTAUTHENTICATION"을 사용한다.
	 * 
	 * @param ClientCertPath Certificate file's Path (세션키 암호화용)
	 * @param ServerCertPath Server Certificate file's Path
	 * @param ServerKeyPath Server Key file's Path
	 * @param ServerKeyPass Server Password
	 * @param data 인코딩전 데이터
	 * @return return string
	 * @throws SessionException 서명 생성 중 오류
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public String encrypt(String ClientCertPath, String ServerCertPath, String ServerKeyPath,
						  String ServerKeyPass, byte[] data)
		throws SessionException, LordaraException {
		return encrypt(ClientCertPath, ServerCertPath, ServerKeyPath,
					   ServerKeyPass, data, "NOCLIENTAUTHENTICATION");
	}
	
	/**
	 * 데이터를 세션키로 암호화하고 세션키를 인증서의 공개키로 암호화한 뒤, 
	 * 서버 인증서, 암호화된 서버 시간, 암호화된 세션키, 암호화된 데이터, 서명값을 각각 Int형 길이와 함께 기록하여 Base64 인코딩한다.
	 * 
	 * @param ClientCertPath Certificate file's Path (세션키 암호화용)
	 * @param ServerCertPath Server Certificate file's Path
	 * @param ServerKeyPath Server Key file's Path
	 * @param ServerKeyPass Server Password
	 * @param data 인코딩전 데이터
	 * @param serverdate [ServerDate]
	 * @return return string
	 * @throws SessionException 서명 생성 중 오류
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public String encrypt(String ClientCertPath, String ServerCertPath, String ServerKeyPath,
						  String ServerKeyPass, byte data[], String serverdate)
		throws SessionException, LordaraException {

		byte[] sha1 = { 
				(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06,
				(byte) 0x05, (byte) 0x2b, (byte) 0x0e, (byte) 0x03, (byte) 0x02,
				(byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14 };
		
		byte[] md5 = { 
				(byte) 0x30, (byte) 0x20, (byte) 0x30, (byte) 0x0c,
				(byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x86,
				(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d,
				(byte) 0x02, (byte) 0x05, (byte) 0x05, (byte) 0x00,
				(byte) 0x04, (byte) 0x10 };

	    byte[]  algDigest     =  null;
			
	    String      algMD         = null;
	    MessageDigest md            = null;

	    if(clientMDSignAlg.equals("SHA1withRSA")) {
			algDigest = sha1;
			algMD = "SHA1";
	    } else if(clientMDSignAlg.equals("MD5withRSA")) {
			algDigest = md5;
			algMD = "MD5";
	    } else {
			throw new LordaraException(
				"[CSP:Encrypt]NoSuchAlgorithmException:It cannot support this Algorithm"
				+ clientMDSignAlg);
	    }

		// 1. make Session key 
		SecretKey protKey = makeSessionKey();
		Cipher cipher = null;
		// 2. encrypt plain text with session key
		byte[] encryptedData = null;
		int encrytData_Length = 0;

		try {
			cipher = Cipher.getInstance(alg);
			cipher.init(Cipher.ENCRYPT_MODE, protKey,iv);
			encryptedData = cipher.doFinal(data);
			encrytData_Length = encryptedData.length;
			
		} catch (Exception se) {
			throw new SessionException(
					"[CSP:SessionKey encrypt Error] It cannot encrypt a plain Text with session key",
					se);
		}
	
		// 3. Encrypt session key with public key 
		byte[] encodedSessionKey = null;
		int encrytKeyData_Length = 0;

		try {
			Certificate base  = loadCertificate(ClientCertPath);
	    		cipher = Cipher.getInstance(sessionKeyEncryptAlg);
			cipher.init(Cipher.ENCRYPT_MODE, base.getPublicKey());
			encodedSessionKey = cipher.doFinal(protKey.getEncoded());
			encrytKeyData_Length = encodedSessionKey.length;
			
		} catch (Exception se) {
			throw new SessionException(
					"[CSP:PublicKey encrypt Error] It cannot encrypt a session key with public key",
					se);
		}
		
		// 4. ServerTime 암호화 및 Sign Data Generation
	   
		byte[] digest           = null;
		byte[] serverTimebytes  = null;
		byte[] tobeSignedData   = null;
		PrivateKey pKey                 = null;	

		if(serverdate == null || serverdate.equals(""))
		{
		throw new LordaraException("[CSP:encrypt]: ServerTime is null. Please check the server time");
		}

		try {
		    md = MessageDigest.getInstance(algMD);
		    digest = md.digest(data);
		} catch (Exception nsae) {
		    throw new LordaraException("[CSP:Encrypt:MessageDigest]NoSuchAlgorithmException:It cannot support this Algorithm"+ algMD);
		}

		tobeSignedData = new byte[digest.length + algDigest.length];

		for(int i = 0; i < algDigest.length; i++)
		{
			tobeSignedData[i] = algDigest[i];    
		}

		for(int j = 0; j < digest.length; j++)
		{
			tobeSignedData[j + algDigest.length] = digest[j];            
		}
		
		
		pKey = loadPrivateKey(ServerKeyPath, ServerKeyPass);
		try {	
			cipher = Cipher.getInstance(clientAuthSignAlg);
			cipher.init(Cipher.ENCRYPT_MODE, pKey);
			//ClientAuth.l. Encrypted ServerTime
			serverTimebytes = cipher.doFinal(serverdate.getBytes());
			//ClientAuth.2. Signed Data
			clientSignedData = cipher.doFinal(tobeSignedData);

			serverCertBytes = readCertFromFile(ServerCertPath);
		
		} catch (Exception e) {
			throw new SessionException(
				"[CSP:PublicKey encrypt Error] It cannot encrypt a session key with public key",
				e);
		}

		try {
			x509ServerCert = CertUtil.loadCertificate( new String(serverCertBytes) );
		} catch (Exception e) {
			throw new SessionException("[CSP:encrypt]: It cannot read a encrypted cert data", e);
        }

        
       // 5. Write Server Cert, Encrypted Server Time, Session Key, Data and Signed Data
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        
        try {
    		byteArrayOutputStream = new ByteArrayOutputStream();

    		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    		// [ServerCerts]
    		dataOutputStream.writeInt(serverCertBytes.length); // ServerCertificat Length
    		dataOutputStream.write(serverCertBytes);  // PEM certificate bytes
            // [Encrypted Challenge]
            dataOutputStream.writeInt(serverTimebytes.length);    //Challenged Data [Server Time]
            dataOutputStream.write(serverTimebytes);
            // [SessionKey]
            dataOutputStream.writeInt(encrytKeyData_Length);
            dataOutputStream.write(encodedSessionKey);
            // [Encrypted Size]
            dataOutputStream.writeInt(encrytData_Length);  // Encrypted data length
            dataOutputStream.write(encryptedData);    // Encrypted data bytes
            // [SignedData]
            dataOutputStream.writeInt(clientSignedData.length);    //Signed Data Byte Length
            dataOutputStream.write(clientSignedData);     //Signed Data
            
            dataOutputStream.flush();
            
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new SessionException("[CSP:encrypt] Stream Error", e);
        } finally {
           try {
        	   byteArrayOutputStream.close();
		    } catch (IOException ie) {
                throw new SessionException("[CSP:encrypt] ByteArrayOutputStream IOException", ie);
            } catch (Exception e) {
            	throw new SessionException("[CSP:encrypt] ByteArrayOutputStream Exception", e);
            }
        }
        String encodedString = null;
        try {
        	encodedString = new String(Base64Util.encode(result));
        } catch( Exception exception ){
        	
        }
        return encodedString;
	} //end encrypt 

	/**
	 * 클라이언트 인증서를 반환한다.
	 * @return return string
	 */
	public String getClientCert() {
		return new String(clientCert);
	}

	/**
	 * 클라이언트 인증서 일련번호를 반환한다.
	 * @return serial number of client certificate
	 */
	public String getClientCertSerial() {
		String csdSerial = x509ClientCert.getSerialNumber().toString(10).toUpperCase();

		if(csdSerial.length() % 2 ==1) csdSerial = "0" + csdSerial;
		return csdSerial;
	}

	/**
	 * encrypt 중에 생성된 서명 데이터를 반환한다.
	 * @return return byte array
	 */
	public byte[] getClientSignedData() {
		return clientSignedData;
	}

	/**
	 * 사용자 인증 후 복호화된 데이터를 반환한다.
	 * @return return byte array
	 */
	public byte[] getData() {
		return decryptedData;
	}

	/**
	 * 서버 인증서 일련번호를 반환한다.
	 * @return serial number of server certificate
	 */
	public String getServerCertSerial() {
		String csdSerial = x509ServerCert.getSerialNumber().toString(10).toUpperCase();

		if(csdSerial.length() % 2 ==1) csdSerial = "0" + csdSerial;
		return csdSerial;
	}

	/**
	 * 사용자가 서명한 데이터를 반환한다.
	 * @return return byte array
	 */
	public byte[] getSignData() {
		return signData;
	}

	/**
	 * 사용자 서명을 검증한다.
	 * @return whether signature is valid
	 * @throws LordaraException PKI관련 LordaraException
	 */
	public boolean isSignDataValid() throws LordaraException {
		PublicKey certPublicKey = x509ClientCert.getPublicKey();
		try {
			if(!this.verifySignature(signData, certPublicKey, decryptedData))
		    {
				throw new LordaraException(
				"[CSP:verifySignData false]:It must be wrong or forged data");
		    }
		} catch(Exception se) {
		    throw new SessionException("[CSP:verifySigndata false] It cannot check a signed data",
		    						   se);
		}
		return true;
	}

	/**
	 * 특정 사용자의 서명을 검증한다.
	 * @param encodedSignData
	 * 		encoded sign data
	 * @param encodedClientCert
	 * 		encoded client certificate
	 * @param decryptedData
	 * 		decrypted data
	 * @return whether signature is valid
	 * @throws LordaraException PKI관련 LordaraException
	 * @throws SessionException 서명검증 중 오류
	 */
	public boolean isSignDataValid(byte[] encodedSignData, String encodedClientCert, byte[] decryptedData)
		throws LordaraException, SessionException {

		X509Certificate X509Cert = CertUtil.loadCertificate(encodedClientCert);
		return verifySignature(encodedSignData,X509Cert.getPublicKey(),decryptedData,"SHA1withRSA");
	}

	/**
	 * 특정 사용자의 서명을 검증한다.
	 * @param encodedSignData
	 * 		encoded sign data
	 * @param encodedClientCert
	 * 		encoded client certificate
	 * @param decryptedData
	 * 		decrypted data
	 * @param hashAlgorithm
	 * 		signature algorithm
	 * @return whether signature is valid
	 * @throws LordaraException PKI관련 LordaraException
	 * @throws SessionException 서명검증 중 오류
	 */
	public boolean isSignDataValid(byte[] encodedSignData, String encodedClientCert, 
		byte[] decryptedData,		String hashAlgorithm) throws LordaraException, SessionException {
		X509Certificate X509Cert = CertUtil.loadCertificate(encodedClientCert);
		return verifySignature(encodedSignData,X509Cert.getPublicKey(),decryptedData,hashAlgorithm);
	}

	// file I/O
	private X509Certificate loadCertificate(String CertFileName) throws SessionException {
		
		X509Certificate encodedCert = null;
		FileInputStream fis = null;
	       
	    try {
	    	fis = new FileInputStream(CertFileName);
	    	DataInputStream dis = new DataInputStream(fis);
	    	byte[] bytes = new byte[dis.available()];
	    	dis.readFully(bytes);
	    	
	    	ByteArrayInputStream bis2 = new ByteArrayInputStream(bytes);
	    	
	    	CertificateFactory certfactory = CertificateFactory.getInstance("X.509", "Lordara");
		    encodedCert = (X509Certificate)certfactory.generateCertificate(bis2);
		
	    } catch (Exception e) {		    
		    e.printStackTrace();
	    } finally {
	    	try {
	    		fis.close();
			} catch (IOException ie) {
	    		ie.printStackTrace();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }       
		return encodedCert;
	}
	
	private PrivateKey loadPrivateKey(String keyFileName,String key) throws SessionException{
		
		FileInputStream fis = null;
		PrivateKey privateKey = null; 
		try 
		{
			byte[] encodedPrivateKeyByte;
		    fis = new FileInputStream(keyFileName);
		    encodedPrivateKeyByte = new byte[fis.available()];
			fis.read(encodedPrivateKeyByte);
		    //return private key
		    privateKey = 
		    (new EncryptedPrivateKeyInfo(encodedPrivateKeyByte)).decrypt(new PBEKeySpec(key.toCharArray()));
				
			} catch (Exception exception){
				throw new SessionException("[CSP:loadPrivateKey]:It cannot load a Private Key",exception);
			} finally {
				try{
					fis.close();
				} catch (IOException ie) {
					throw new SessionException("[CSP:loadPrivateKey]:FileInputStream IOException" , ie);
			    } catch (Exception e){
			    	throw new SessionException("[CSP:loadPrivateKey]:FileInputStream Exception" , e);
			    } 
		    }
		    return privateKey;
		}
	
	private SecretKey makeSessionKey() throws SessionException {
		SecretKey protKey = null;
		try {
			protKey = KeyGenerator.getInstance(keyGenAlgStr).generateKey();
		} catch (Exception exception) {
		    throw new SessionException("[CSP:makeSessionKey Error]It cannot create a sessionkey", exception);
		}
		return protKey;
	}
	
    private byte[] readCertFromFile( String fileName ) throws SessionException{
	    
		FileInputStream fis = null;
	    ByteArrayOutputStream bos = null;
	    byte[] result = null;
	    
	    try {  
			int read = 0;
			fis = new FileInputStream (fileName);
			// Make PEM Cert
			bos = new ByteArrayOutputStream();
			PEMOutputStream p = new PEMOutputStream(bos,"CERTIFICATE");
			
			while ((read = fis.read()) != -1) 
				p.write(read);
			            
			p.flush();
			
			result = bos.toByteArray();
		} catch( Exception e ){  
			e.printStackTrace();
		} finally {
	    	try {
	    		bos.close();
	    	} catch( Exception e ){
	    		
	    	}
	    }
		return result;
	}
    
	private boolean verifyClientAuthentication(byte[] clientAuthTime, String allowedtime
			,X509Certificate x509ClientCert) throws SessionException {
		// parse allowed period of time (second)
		long time_ap = Long.parseLong(allowedtime);
		// decrypt client signed data by RSA(Client login AUTH time)
		byte[] clientAuthBytes = null;
		
	    Cipher cipher = null;
	    try {
	    	cipher = Cipher.getInstance("RSA");
		    cipher.init(Cipher.DECRYPT_MODE, x509ClientCert.getPublicKey());
		    clientAuthBytes = cipher.doFinal(clientAuthTime);
	    } catch( Exception exception ) {
	    	throw new SessionException("[CSP:verifyClientAuthentication]:It cannot decrypt a signed time",exception);
	    }
	    
	    try {
			long currentTime  = System.currentTimeMillis() / 1000L;
			// Convert byte[] to long (LoginAuthTime)
			
			
			String clientTime = (new String(Base64Util.decode(clientAuthBytes))).trim();
			long loginAuthTime = Long.parseLong(clientTime);
		
			// compute difference
			long period = Math.abs(currentTime - loginAuthTime) ;
		    // check allowed period of time to prevent replay
	    	if( period > time_ap  ) {
			    System.out.println("[CSP:verifyClientAuthentication]:This client data is not in an allowed time.");
			    return false;
		    }
	    } catch( Exception exception) {
	    	throw new SessionException("[CSP:verifyClientAuthentication]:It cannot check an allowed time",exception);
	    }
		return true;
	}

	/** 
	 * 데이터에 대한 서명값을 검증한다. 
	 * @param signeddata 서명 데이터
	 * @param pubKey 공개키
	 * @param indata 서명 바인딩 데이터
	 * @return whether signature is valid
	 * @throws LordaraException PKI관련 LordaraException
	 * @throws SessionException 서명검증간 오류
	 */
	public static boolean verifySignature(byte[]signeddata, PublicKey pubKey, byte[] indata)
	throws LordaraException,SessionException{
		return verifySignature(signeddata,pubKey,indata,"SHA1withRSA");
	}
    
	/**
	 * Verify signature.
	 * @param signeddata : signed data
	 * @param pubKey : public key
	 * @param indata : binding data
	 * @param sigAlg : signature algorithm
	 * @return whether signature is valid
	 * @throws LordaraException PKI관련 LordaraException
	 * @throws SessionException 서명검증간 오류
	 */
	public static boolean verifySignature(byte[] signeddata, PublicKey pubKey,byte[] indata,String sigAlg)
		throws LordaraException,SessionException{

		byte[] sha1 = { 
				(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06,
				(byte) 0x05, (byte) 0x2b, (byte) 0x0e, (byte) 0x03, (byte) 0x02,
				(byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14 };
		
		byte[] md5 = { 
				(byte) 0x30, (byte) 0x20, (byte) 0x30, (byte) 0x0c,
				(byte) 0x06, (byte) 0x08, (byte) 0x2a, (byte) 0x86,
				(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d,
				(byte) 0x02, (byte) 0x05, (byte) 0x05, (byte) 0x00,
				(byte) 0x04, (byte) 0x10 };

		byte[]  algDigest = null;
	    MessageDigest   md = null;
	    Cipher                      cipher = null;
	    String                      algMD = null;
	    String                      algEnc = null;
	    
	    if(sigAlg.equals("SHA1withRSA")) {
			algDigest = sha1;
			algMD = "SHA1";
			algEnc = "RSA";
	    } else if(sigAlg.equals("MD5withRSA")) {
			algDigest = md5;
			algMD = "MD5";
			algEnc = "RSA";
	    } else {
			throw new LordaraException(
				"[CSP:verifySignData]NoSuchAlgorithmException:It cannot support this Algorithm"
				+ sigAlg);
	    }
	    
	    byte[] decryptedSign = null;
	    
	    try {
			cipher = Cipher.getInstance(algEnc);
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			decryptedSign = cipher.doFinal(signeddata);
	    } catch(Exception se) {
			throw new SessionException("[CSP:verifySignData]:It must be wrong public key ", se);
	    }
	    
	    try {
		    md = MessageDigest.getInstance(algMD);
	    } catch (Exception nsae) {
			throw new LordaraException("[CSP:verifySignData]NoSuchAlgorithmException:It cannot support this Algorithm"+algMD);
	    }
	    
	    byte[] digest = null;
	    try {
			digest = md.digest(indata);
	    } catch (Exception e) {
			throw new SessionException("[CSP:verifySignData]:It fails message digest", e);
	    }
	    
	    byte[] tobeSignedData = new byte[digest.length + algDigest.length];
	    
	    System.arraycopy(algDigest,0,tobeSignedData, 0, algDigest.length);
	    System.arraycopy(digest,0,tobeSignedData, 0+algDigest.length, digest.length);
	    
	    if(decryptedSign.length != tobeSignedData.length) 
	    	throw new LordaraException("[CSP:verifySignData]:signature exception");

	    for(int i=0; i<decryptedSign.length; i++)   {
	    	if(decryptedSign[i] != tobeSignedData[i])
	        throw new LordaraException("[CSP:verifySignData]:Signature exception");
	    }
	    return true;
	}
}
