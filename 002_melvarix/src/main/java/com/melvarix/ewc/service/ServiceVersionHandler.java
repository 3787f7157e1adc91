/*
 * Compares a client's version string with a server version kept in a file. When the server copy is
 * missing or older than the client, it runs a configured external update command on a background
 * thread. The cached version, the file's last-read time and the isOn and isThreadOn flags are
 * static and shared by every instance, while resultCode belongs to one instance. Callers construct
 * the handler, call check, and read getResultCode when check returns false.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceVersionHandler implements Runnable {
    Log log = LogFactory.getLog(ServiceVersionHandler.class);
    /**
     * Static yet assigned by every constructor, so the setting read by the most recent instance
     * applies to all.
     */
    private static boolean isOn = false;
    private static String serviceVersion = "";
    /**
     * Starts at 0 so the first getServerVersion reads any existing file; startVersionManager
     * resets it to the file's current time as the baseline that run waits to see exceeded.
     */
    private static long versionFileTime = 0;
    /**
     * Set by startVersionManager and cleared at the end of run, so check starts no second update
     * while one is running.
     */
    private static boolean isThreadOn = false;
    private volatile Thread versionThread = null;
    /**
     * Assigned only on the failing paths of check; a passing check leaves any value an earlier
     * call stored.
     */
    private String resultCode;
    private Configuration config = null;
    File versionFile = null;

    public ServiceVersionHandler() {
        config = ServiceManager.getConfiguration();
        log.debug("service.version.file : " + config.getString("service.version.file", "service.ver"));
        log.debug("service.version.ischeck : " + config.getString("service.version.ischeck", "false"));
        versionFile = new File(config.getString("service.version.file", "service.ver"));
        // Any casing of "true" enables checking; every other value, including the default,
        // disables it.
        isOn = config.getString("service.version.ischeck", "false").toUpperCase().equals("TRUE");
    }

    /**
     * 서버와 클라이언트 버전 비교
     * @param serverVersion
     * @param clientVersion
     * @return result 양수인 경우 : 서비스 제공 서버가 클라이언트 보다 신규버전일때..
     *                    0일때 : 같은 버전
     *                    음수인 경우 : 클라이언트가 서비스 제공 서버보다 신규 버전일 때..
     */
    public int compareVersion(String serverVersion, String clientVersion) {
        //version "yyyyMMdd.n"
        int result = 0;
        try {
            String serverDate = serverVersion.substring(0, 8); //0~7
            String clientDate = clientVersion.substring(0, 8);

            log.debug("serverDate: " + serverDate);
            result = Integer.parseInt(serverDate) - Integer.parseInt(clientDate);

            if (result == 0) {
                // Index 8 is the separator, so substring(9) takes the sub number; sub numbers 3
                // and 1 give a result of 2.
                String serverSubNo = serverVersion.substring(9); //버전번호 0부터 n까지
                log.debug("server version no: " + serverSubNo);
                String clientSubNo = clientVersion.substring(9); //버전번호 0부터 n까지
                result = Integer.parseInt(serverSubNo) - Integer.parseInt(clientSubNo);
            }
        } catch (Exception ex) {
            log.debug(ex);
        }
        return result;
    }
    
    /**
     * 클라이언트 버전 체크
     * @param clientVersion
     * @return
     *  true - 서버와 클라이언트가 일치하는 경우
     *  false - 서버와 클라이언트가 일치하지 않는 경우  
     */
    public boolean check(String clientVersion) {
        boolean bCheck = false;

        log.debug("isOnVersionCheck : " + isOn);
	if (isOn == true) {
        	log.debug("*********** START VERSION ****************");
        	String serverVersion = getServerVersion();
        	if (clientVersion.trim().equals("")) {
            		log.debug("클라이언트 버전 정보가 없습니다.");
            		resultCode = "40902";
        	}
		else if (serverVersion.trim().equals("")) {
            		log.debug("서버 버전 정보가 없습니다.");
            		if (!isThreadOn) startVersionManager();
			resultCode = "40903";
        	}
		else if (!clientVersion.trim().equals(serverVersion.trim())) {
            		int iCompare = compareVersion(serverVersion.trim(), clientVersion.trim());
	            	log.debug("result : " + iCompare);
    	        	if (iCompare > 0) {
            			log.debug("클라이언트 버전이 낮습니다. 업데이트 후 다시 시도해 주십시오.");
	    	            resultCode = "40904";
    		        } else if (iCompare < 0) {
            			log.debug("서버버전이 낮습니다. 서버업데이트 후 다시 시도해 주십시오.");
			    if (!isThreadOn) startVersionManager();
        	            resultCode = "40905";
            		} else {
            		    	log.debug("정의되지 않은 버전 오류입니다.");
			    	resultCode = "40906";
        	    	}
        	} 
		else {
            		bCheck = true;
        	}
	} else {
		bCheck = true;
	}
        return bCheck;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getServerVersion() {
        String version = null;

        if (versionFile.exists()) {
            if (isNew(versionFile, versionFileTime)) {
                version = readFile(versionFile);
                if (version != null) {
                    // The trim drops the newline that readFile appends to the last line.
                    serviceVersion = version.trim(); //개행제거
                    versionFileTime = versionFile.lastModified();
                } else {
                    log.error("serviceVersion 의 내용이 없습니다");
                }
                log.info("Reloaded Version : [number:" + version + "|time:" + versionFileTime + "]");
            }
        } else {
            // The cached value is still returned, and it is "" before any read, which check
            // reports as 40903.
            log.error("버전파일이 없습니다(" + versionFile.getAbsolutePath() + ")");
        }
        return serviceVersion;
    }

    //version 파일이 새것인지.. 체크
    private boolean isNew(File file, long oldTime) {
        boolean result = false;

        if (file.exists()) {
            long temp = file.lastModified();
            if (temp > oldTime) {
                result = true;
            } else {
                result = false;
            }
        } else {
            log.error(file.getAbsolutePath() + " 파일이 존재하지 않습니다");
        }

        return result;
    }

    private String readFile(File file) {
        BufferedReader buff = null;
        String content = new String();

        try {
            buff = new BufferedReader(new FileReader(file));
            String s;

            // Each line gets a trailing "\n"; after an IOException the lines read so far are
            // returned.
            while ((s = buff.readLine()) != null) {
                content = content + s + "\n";
            }
        } catch (IOException io) {
            log.error("버전파일 읽기에 실패하였습니다.");
        } finally {
            try {
                if (buff != null) buff.close();
            } catch (IOException e) {
                log.error("버전파일 에러: " + e.getMessage());
            }
        }

        return content;
    }

    public int startVersionManager() {
        isThreadOn = true;
        File versionFile = new File(config.getString("service.version.file", "service.ver"));
        // File.lastModified gives 0 for a missing file, so run then stops waiting as soon as the
        // file appears.
        versionFileTime = versionFile.lastModified();

        log.debug("******************* Thread start() *****************");
        log.debug("Old File Time: " + versionFileTime);

        if (versionThread == null) {
            versionThread = new Thread(this, "versionThead");
            versionThread.start();
        }

        return 0;
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        Process process = null;
        String cmd = config.getString("service.version.command", "../../../../HanaBiCNETVC.exe");
	String cmd_conf = config.getString("service.version.config", "clientUpdate.conf");
	int waitSecond = Integer.parseInt(config.getString("service.version.processWaitSecond", "20"));

	log.debug("version command : " + new File(cmd).getAbsolutePath());
	log.debug("version config file : " + cmd_conf);
        Runtime run = java.lang.Runtime.getRuntime();

        try {
            log.debug("Verson Start Execute: " + cmd + "|" + cmd_conf);
            // The array form runs cmd directly, with cmd_conf as its only argument.
            process = run.exec(new String[] { cmd, cmd_conf });
            process.waitFor();

	    // 버전파일이 갱신될 때까지 최대 waitSecond초 대기
	    for (int i=0; i < waitSecond; i++) {
		// Compares against the baseline startVersionManager recorded; an interrupted sleep is
		// logged and the loop carries on.
		if (versionFile.exists() && versionFileTime < versionFile.lastModified()) break;
            	try {
                	Thread.sleep(1000);
            	} catch (InterruptedException e) {
                	log.error(e.getMessage());
            	}
	    }
        }
        catch (IOException ex) {
            log.error(ex);
        } catch (InterruptedException ex) {
            log.error(ex);
        } finally {
            if (process != null) process.destroy();
            // Cleared even after an exception, so a later check can start a new update run.
            isThreadOn = false;
            versionThread = null;
            log.debug("******************* Thread END *****************");
        }
    }
}
