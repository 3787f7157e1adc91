/*
 * Returns one user's log file text for a chosen day. execute builds the path with getFileName from
 * the USERID and SearchDate fields. isInsideDirectory rejects the path unless it resolves inside
 * the anonymous folder of the user log repository. readFile then reads the file, and its text goes
 * under UserLog in a ResultData entry. Failures set the inherited result to -1 and errMsg. The
 * makeHeader() header is always added, and the ResultData entry is added whenever the path check
 * passes.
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
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLogRead  extends AbstractTransaction{

    static Log log = LogFactory.getLog(UserLogRead.class);

    /**
     * 유저로그 파일 위치를 가지고 있다가 유저 이름을 받으면 유저 이름에 있는
     * 유저의 .log 파일을 읽어와서 전송한다.
     */


    public UserLogRead() {
    }

    /**
     * <p>사용자가 접속한 로그 목록을 반환한다.</p>
     *
     * @param	req 	서비스 전달 데이타(요청) wrapper class
     * @param	res 	서비스 전달 데이타(응답) wrapper class
     */
    public void execute(ServiceRequest req, ServiceResponse res) {
        log.debug("LogRead Constructor --- 시작");

        ServiceData resultData = null;

        try {
            String fileName = getFileName(req);
            String baseDir = ServiceManager.getConfiguration().getString("log.logger.user.repository")
                    + File.separator + "anonymous";
            // The check runs before any read, so a USERID or SearchDate with .. segments that
            // climb out of the anonymous folder throws here and lands in the catch below.
            if (!isInsideDirectory(new File(baseDir), new File(fileName))) {
                throw new IOException("Invalid log file name : " + fileName);
            }
            log.debug("LogRead : FileName = " + fileName);
            String userLog = readFile(fileName);
            log.debug("LogRead : userLog = " + userLog);
            resultData = new ServiceData("ResultData");
            resultData.setTargetType("screen");
            // Concatenating with "" stores a null from readFile as the text null.
            resultData.add("UserLog", "" + userLog);
        }
        catch (Exception e) {
            log.error(e.toString());
            // result, errMsg, resultDataList and makeHeader are not declared in this class, so
            // they come from AbstractTransaction.
            result = -1;
            errMsg = e.toString();
        }

        resultDataList.add(makeHeader());
        if (resultData != null) resultDataList.add(resultData);
        res.setServiceDataList(resultDataList);
    }

    /**
     * <p>접근하려는 파일명을 얻기 위헤서 수행화는 코든.</p>
     *
     * @param	req 	서비스 전달 데이타(요청) wrapper class
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        // Canonical paths resolve .. segments and links, and the added separator stops a folder
        // such as anonymous2 from passing as anonymous.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private String getFileName(ServiceRequest req) {
        ServiceDataList reqList = null;
        ServiceData reqData = null;
        String searchDate = null;
        String userID = null;

        reqList = req.getServiceDataList();
        reqData = (ServiceData)reqList.get("fields");
        searchDate = reqData.get("SearchDate");
        userID = reqData.get("USERID");
        String repositoryPath = ServiceManager.getConfiguration().getString("log.logger.user.repository");
        // The file is user.log in a folder named by USERID under the anonymous folder; a null
        // USERID becomes a folder literally named null.
        repositoryPath += File.separator + "anonymous" + File.separator + File.separator + userID;
        String fileName = repositoryPath + File.separator + "user.log";

        // Default 로는 오늘 날짜의 로그 파일을 읽어 들인다.
        String today = WasfUtil.getInstance().getDate();
        // With no SearchDate, or one equal to WasfUtil's today string, the plain user.log is read.
        // Otherwise SearchDate needs at least six characters, split four, two and the rest:
        // 12345678 gives user.log.1234-56-78. Shorter input throws
        // StringIndexOutOfBoundsException, which execute catches.
        if (searchDate != null) {
            if (!searchDate.equals(today)) {
                searchDate = searchDate.substring(0, 4)	// year
                        + "-" + searchDate.substring(4, 6)  // month
                        + "-" + searchDate.substring(6);    // day
                fileName = fileName + "." + searchDate;
            }
        }
        return fileName;
    }

    /**
     * <p>저장소의 파일 내용을 읽어 반환한다.</p>
     *
     * @param	fileName 	저장소의 파일명
     */
    private String readFile(String fileName) {
        File file = AdminUtil.getFile(fileName);
        FileInputStream reader = null;
        StringBuffer sb = null;
        InputStreamReader isr = null;

        try {
            String line = null;
            BufferedReader br = null;
            log.debug("파일 생성 file=[" + file + "]");
            reader = new FileInputStream(file);
            isr = new InputStreamReader(reader);
            br = new BufferedReader(isr);

            sb = new StringBuffer();
            // readLine strips terminators and each line gets a newline back, so a non-empty file's
            // text always ends with one.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String contents = sb.toString();
            final char SPLIT_REC = (char)16;
            // Every newline, the final one included, becomes the character with code 16 held in
            // SPLIT_REC.
            contents = contents.replace((char)10, SPLIT_REC);
            reader.close();
            return contents;
        }
        catch (IOException fe) {
            log.error(" " + fe.toString());
            result = -1;
            errMsg = "해당 Log 파일이 없습니다." + fe.toString();
            return null;
        }
        catch (Exception e) {
            log.error(" " + e.toString());
            result = -1;
            errMsg = "Log 파일을 읽는 중 오류가 발생했습니다." + e.toString();
            return null;
        }
        finally {
            // The stream may already be closed in the try; closing a FileInputStream twice has no
            // further effect, and errors here are ignored.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException fe) {
                }
            }
        }
    }
}
