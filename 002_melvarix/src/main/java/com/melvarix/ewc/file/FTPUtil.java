package com.melvarix.ewc.file;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 주요 기능 :  FTP로 업로드/다운로드를 수행한다.  <br><br>
 * 
 * 사용법 :    개별 설정하는 내용은 없다. 아래와 같이 메소드를 부르기만 하면 된다.<br><br>
 * 
 * [FTP 파일 업로드]<br>
 * putWithFtp(사용자ID, 업로드파일전체이름[현재위치기준], encoding, 저장할절대경로);<br><br>
 * [FTP 파일 다운로드]<br>
 * getWithFtp(사용자ID, 다운로드할파일이름, 저장될절대경로, encoding, 다운로드대상경로);<br><br>
 * 
 * 관련설정정보 : <br><br>  
 * 
 * service.ftp.hostip  : ftp 서버 ip 주소 <br>
 * service.ftp.hostport : ftp 서버 포트 (기본값 21) <br>
 * service.ftp.hostpwd : ftp 비밀번호 (암호화된 값, EwcCrypto 로 복호화하여 사용) <br>
 */
public class FTPUtil { 
	Log log = LogFactory.getLog(FTPUtil.class);
	private Configuration config = null;
	private String IP = null;
	private int PORT = 21;

	public FTPUtil() {
		config = ServiceManager.getConfiguration();
		IP     = config.getString("service.ftp.hostip", "192.168.15.243");
		PORT   = config.getInt("service.ftp.hostport", 21);
	}

	/**
	 * 주요기능 : ftp 서버로 업로드를 수행한다.
	 * 파라미터 : 
	 * 		uid : 사용자 ID
	 * 		fileName: 올릴 파일 전체 이름
	 * 		charSet: 서버에 올릴시 문자열의 인코딩
	 * 		fPath: 올릴위치
	 * 반환값 : 업로드 성공 여부
	 * 호출방법	: 
	 * ftpUtilObj.putWithFtp(uid, fileName, "euc-kr", "/remote/dir/");
	 */
	public boolean putWithFtp(String uid, String fileName, 
									String charSet, String fPath) {
		InputStream      ins       = null;
		FTPClient        ftpClient = null;
		boolean isSuccess          = false;
		String ftpPwd              = null;

		//1. ftp 서버와 연결한다.
		int trcPos = 0;
		try {
			trcPos = 1;
			ftpPwd = getPwd(uid);
			
			ftpClient = new FTPClient();
			// Set before connecting so that paths and file names are sent in this encoding.
			ftpClient.setControlEncoding(charSet);
			
			ftpClient.connect(IP, PORT); // 서버에 접속

			int reply = ftpClient.getReplyCode();
            // trcPos marks the last step reached and is logged with the error to show where a put
            // failed.
            trcPos = 2;
			// connect does not throw on a refusing server reply, so the reply code is checked
			// here.
			if (!FTPReply.isPositiveCompletion(reply))
				throw new IllegalStateException("FTPReply negative Completion!! reply["+reply+"]");

            trcPos = 3;
			File sendFile = new File(fileName);
			ins = new FileInputStream(sendFile);

            trcPos = 4;
			ftpClient.login(uid, ftpPwd);
			// Binary mode keeps the file bytes unchanged, with no line-ending conversion.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			// 올릴 위치로 Working 디렉토리를 바꾼다.
			if(!ftpClient.changeWorkingDirectory(fPath)) { 
				log.info(fPath+" change fail!!");
				// The finally block still runs on this return, closing the input stream and the
				// connection.
				return false;
			}
			
            trcPos = 5;
			// isSuccess takes the storeFile result before the throw, so any failure returns false.
			// Only the base name is stored, in the remote working directory.
			if(!(isSuccess = ftpClient.storeFile(sendFile.getName(), ins))) {
	            trcPos = 6;
			    throw new IOException(
			            fileName+"'s put to ftp fail! uid["+uid+"] hostIp["+IP+"]");
			} 
            
            trcPos = 7;
            if(ftpClient.isConnected()) {
                ftpClient.logout();
			    ftpClient.disconnect();
            }
		} catch (Exception ioe) {
			log.error(ioe.getMessage() + " trcPos["+trcPos+"]", ioe);
		} finally {
			try {
			// After a normal finish the client is already disconnected, so this check avoids a
			// second logout. Cleanup errors are ignored.
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
		    }
			
			if (ins != null) {
				ins.close();
			}
			
			ftpClient = null;
			ins       = null;
			} catch (Exception ioe) {}
			
		}
		return isSuccess;
	}
	
	/**
	 * 호출방법  getWithFtp(사용자ID, 다운로드할파일이름, 저장될절대경로, encoding, 다운로드대상경로);
	 * 반환값  저장된 파일의 전체 경로, 실패시 null
	 */
	public String getWithFtp(String uid, String fileName, String tempPath, 
									String charSet, String fPath) {
		OutputStream     out       = null;
		FTPClient        ftpClient = null;
		String           saveFullPath = null;
		String           ftpPwd    = null;

		int trcPos = 0;
		try {
			trcPos = 1;
			ftpPwd = getPwd(uid);

			ftpClient = new FTPClient();
			ftpClient.setControlEncoding(charSet);
			
			ftpClient.connect(IP, PORT); // 서버에 접속

			int reply = ftpClient.getReplyCode();
			trcPos = 2;
			if (!FTPReply.isPositiveCompletion(reply))
				throw new IllegalStateException("FTPReply negative Completion!! reply["+reply+"]");				


			ftpClient.login(uid, ftpPwd);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			trcPos = 3;
			
			// 받을 파일이 있는 위치로 Working 디렉토리를 바꾼다.
			if(!ftpClient.changeWorkingDirectory(fPath)) { 
				log.info(fPath+" change fail!!");
				return null;
			}

     		// Example: tempPath "C:\download" and fileName "jc" give "C:\download\jc" on Windows.
     		// The stream opens only after the directory change succeeds, so that early return
     		// leaves no local file.
     		saveFullPath = tempPath + File.separator + fileName;
     		
			out = new FileOutputStream(saveFullPath);

            trcPos = 4;
			if(!ftpClient.retrieveFile(fileName, out)) {
			    trcPos = 5;
			    throw new IOException(
			            saveFullPath+"'s get from ftp fail! uid["+uid+"] hostIp["+IP+"]");
			} 
			
            trcPos = 6;
            if(ftpClient.isConnected()) {
                ftpClient.logout();
			    ftpClient.disconnect();			    
            }
            
		} catch (Exception ioe) {
			log.error(ioe.getMessage(), ioe);
			// 파일을 받은 뒤의 오류가 아니면 실패로 처리한다.
			if (trcPos <= 5) {
			    if (out != null) {
			        try { out.close(); } catch (IOException e) {}
			        out = null;
			        new File(saveFullPath).delete();
			    }
			    saveFullPath = null;
			}
		} finally {
			try {
			if (ftpClient != null && ftpClient.isConnected()) {
			    ftpClient.logout();
			    ftpClient.disconnect();
		    }
			
			if ( out != null)
			    out.close();
			
			 ftpClient = null;
			 out       = null;
			} catch (Exception ioe) {}
		}
		return saveFullPath;
	}

	/**
	 * Every uid gets the same configured password. Returns null if decoding fails.
	 */
	private String getPwd(String uid) {
		String data = null;
		try {
			data = EwcCrypto.decodeData((String)config.getProperty("service.ftp.hostpwd"));
			return data;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void main(String arg[]) {
		FTPUtil fu = new FTPUtil();
		fu.putWithFtp("ftpuser", "c:\\drivez.log", "euc-kr", "remotedir");
		fu.getWithFtp("ftpuser", "jc", "C:\\download", "euc-kr", "remotedir");
	}
}
