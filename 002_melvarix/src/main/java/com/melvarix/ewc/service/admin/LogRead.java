/*
 * Serves an admin request for the system log: it derives a log file path from the request, reads
 * that file into one string, deletes the file, and returns the text as "SystemLog" in a ResultData
 * entry. execute drives the flow through getFileName and then readFile. Both methods report
 * failure through the inherited result and errMsg fields. A null return from readFile tells
 * execute to skip the result data.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.wasf.util.WasfUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 시스템 로그 파일 조회 클래스
 *
 */
public class LogRead extends AbstractTransaction{

   // 로그 설정
   static Log log = LogFactory.getLog(LogRead.class);

  /*
   * 파일명을 가져온다
   */
  private String getFileName(ServiceRequest req){

    ServiceDataList reqList = null;
    ServiceData reqData = null;
    String searchDate = null;
    String userID = null;

   //SearchDate 형식: yyyyMMdd
   reqList = req.getServiceDataList();
   reqData = reqList.get("fields");

   // SearchDate comes from the "fields" data. When it is null or equals the string WasfUtil
   // reports for today, the configured base file name is used unchanged.
   searchDate = reqData.get("SearchDate");

   String fileName = ServiceManager.getConfiguration().getString("log.logger.system.file");
   String today = WasfUtil.getInstance().getDate();

   // 파일명 만들기 : 현재일 혹은 없는 경우 ...
   if(searchDate ==null || searchDate.equals(today)){
   	// 기본 파일명 그대로 사용
   }else{
	   // Only exactly eight digits pass this check. Otherwise the exception reaches execute's
	   // catch, which sets result -1 and errMsg. For example, "12345678" yields the base name plus
	   // ".1234-56-78".
	   if(!searchDate.matches("\\d{8}")){
	     throw new IllegalArgumentException("SearchDate 형식 오류: yyyyMMdd");
	   }
	   // 날짜를 -로 구분하여 파일명 뒤에 붙임.
   	searchDate  = searchDate.substring(0, 4)
     		+"-"+searchDate.substring(4,6)
     		+"-"+searchDate.substring(6);
     fileName += "." + searchDate;
   }

   return fileName;

  }



  //======================================================
  // 서비스 처리
  //======================================================

  public void execute(ServiceRequest req, ServiceResponse res) {
    log.debug("LogRead Constructor --- 시작");

    ServiceData resultData = null;

    try {

      String fileName = getFileName(req);
      log.debug("LogRead : FileName = "+fileName);
      String SystemLog = readFile(fileName);
      log.debug("SystemLog : SystemLog = "+SystemLog);

      // A null here means readFile already set result -1 and errMsg, so no ResultData is built and
      // result is not set to 20000.
      if (SystemLog != null) {
        resultData = new ServiceData("ResultData");
        resultData.setTargetType("screen");
        resultData.add("SystemLog",   ""+SystemLog);

        result = 20000;
      }

    } catch (Exception e) {
      log.error(e.toString());
      result = -1;
		errMsg = e.toString();
    }

	// The header is always added first, and the result data only when the read succeeded.
	resultDataList.add(makeHeader());
	if (resultData != null) resultDataList.add(resultData);

	res.setServiceDataList(resultDataList);

  }

  // 파일을 읽은 뒤 해당 파일은 삭제한다.
  private String readFile(String fileName){

    FileInputStream reader = null;
    FileReader fr = null;
    BufferedReader br = null;
    String data = "";
	File logFile = AdminUtil.getFile(fileName);

    try {
		boolean bAdd = false;

		reader = new FileInputStream(logFile);
  		InputStreamReader isr = new InputStreamReader(reader);

  		br = new BufferedReader(isr);

    	StringBuffer sb = new StringBuffer();

    	/* 데이터 읽기 */
    	while ((data = br.readLine()) != null) {
           // readLine drops the original terminators, so each line is given "\n\r". The whole file
           // is held in memory.
           sb.append(data).append("\n\r");
    	}

		data = sb.toString();
	    // 줄바꿈 문자를 제어 문자로 치환
	    char backspaceChar = 0x08;
	    char dleChar = 0x10;

	    // After both substitutions, a line "ab" arrives as 'a', 'b', 0x10, 0x08, and the returned
	    // text holds no raw CR or LF.
	    data = data.replace('\r', backspaceChar);
	    data = data.replace('\n', dleChar);

    	reader.close();
   	  	logFile.delete();

  		logFile = null;
  		reader  = null;

   	  	return data;

	}catch(IOException fe){
      	log.error(" "+fe.toString());
      	// A missing file surfaces here as the IOException thrown when FileInputStream opens it.
      	result = -1;
      	errMsg = "해당 Log 파일이 없습니다."+fe.toString();

    	return null;

	}catch(Exception ex){
      	log.error(" "+ex.toString());
      	result = -1;
      	errMsg = "Log 파일을 읽는 중 오류가 발생했습니다."
        		+ ex.toString();

    	return null;

	}finally{
      	if(reader !=null){
      		 try{
      	    	reader.close();
			 }catch(Exception e){}
		}

		// logFile is set to null only on the success path, so this delete also runs after a failed
		// read.
		if(logFile !=null){
      		  try{
				logFile.delete();
			  }catch(Exception e){}
		}
	}
  }
}
