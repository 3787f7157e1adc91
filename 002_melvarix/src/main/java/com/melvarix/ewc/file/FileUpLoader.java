/*
 * Servlet that accepts a multipart upload and parks it in a temporary folder under the repository.
 * It then moves the file into the repository or a client-named subfolder, either overwriting an
 * existing file or picking a free name. It can optionally push the stored file over FTP using the
 * decrypted host id, and then removes the local copy. The client gets plain text back: "@OK"
 * followed by directory, filename and filesize lines, or "@FAIL|EWC" with an optional message.
 */
package com.melvarix.ewc.file;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;
import com.oreilly.servlet.multipart.FileRenamePolicy;
import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUpLoader extends HttpServlet
{
    private static final long serialVersionUID = 7618503276482409574L;
    
	Log log = LogFactory.getLog(FileUpLoader.class);

	private Configuration config = null;

	public FileUpLoader()
	{
		// Configuration is taken once per servlet instance, but each setting is re-read on every
		// request.
		this.config = ServiceManager.getConfiguration();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();
		// The limit is configured in megabytes, so the default 100 gives 104,857,600 bytes. The
		// multiplication is done in int, so configured values up to 2047 stay positive.
		int sizeLimit = this.config.getInt("service.fileupload.limit", 100) * 1024 * 1024;
		String charSet = this.config.getString("service.fileupload.encCharacterSet", "euc-kr");
		String savePath = getServletContext().getRealPath(
				this.config.getString("service.fileupload.reposotory", "repository"));
		this.config.getString("service.fileupload.clientSendCharSet", "8859_1");
		String charSetServer = this.config.getString("service.fileupload.serverCharSet", "euc-kr");
		String ewcfiletmp = "ewcfiletmp";

		StringBuffer sbf = new StringBuffer();

		try
		{
			// 추가, 교체 기능을 제공하기 위해.. 임시로 파일을 저장한다.
			// 본 로직이 끝날 때, 임시 파일은 삭제됨.
            JBBankFileRenamePolicy jbbFilePolicy = new JBBankFileRenamePolicy();
            // mkdir creates only this last level, so the repository folder itself must already
            // exist.
            File tmpDir = new File(savePath + File.separator + ewcfiletmp); // 임시경로 지정
            if(!tmpDir.exists())
            {
                tmpDir.mkdir();
            }
            
			// Parsing the body writes every uploaded file into the temporary folder, using the
			// given policy to name each one, and rejects bodies above sizeLimit.
			MultipartRequest multi = new MultipartRequest(request, savePath + File.separator + ewcfiletmp, sizeLimit,
					charSet, jbbFilePolicy);

			log.debug(" 파일업로드 : STEP1. MultipartRequest 시작");
			
			// 파일 임시 저장
			Enumeration formNames = multi.getFileNames();
			// Only the first file field is handled. With no file field at all, nextElement throws
			// and the request ends in the generic failure branch.
			String formName = (String) formNames.nextElement();
			String fileName = multi.getFilesystemName(formName);

			// 서비스가 동작하는 서버의 uid를 가져옴
			String uid = null;
            try
            {
                // The host id is stored encoded and is needed only for FTP, yet a missing or bad
                // value still fails every upload.
                uid = EwcCrypto.decodeData((String)this.config.getProperty("service.ftp.hostid"));
            }
            catch (Exception e)
            {
                log.error(" 파일업로드 : service.ftp.hostid load 에러 ", e);
                sbf.append("@FAIL|EWC").append("\n");
                sbf.append(" 파일업로드 : service.ftp.hostid load 에러 ").append(e.toString());
                
                out.println(sbf);
                return;
            }
            
            if (uid == null || uid.length() == 0)
            {
                log.error("uid param must not null!!!");
                sbf.append("@FAIL|EWC").append("\n");
                sbf.append(" 파일업로드 : service.ftp.hostid load 에러 ");
                out.println(sbf);
                return;
            }
			
			// isover 처리 //////////////////////////////////
			String isOver = multi.getParameter("isover");
			// Only the text "true", in any case, turns overwriting on, because Boolean parses
			// every other value as false.
			if (isOver != null && isOver.length() != 0)
				isOver = isOver.toLowerCase();
			else
				isOver = "false";
			//////////////////////////////////////////////

			// waspath 처리 ////////////////////////////////
			String wpath = multi.getParameter("waspath");
			if (wpath != null && wpath.length() != 0)
			{
				if (savePath.lastIndexOf(File.separator) > 0) wpath = savePath + File.separator + wpath;
				else wpath = savePath + File.separator + wpath;

				File wDir = new File(wpath);
				// Canonical paths resolve "..", so a waspath of "a/../.." lands above the
				// repository and is rejected. A waspath resolving to the repository itself is
				// allowed.
				String baseCanon = new File(savePath).getCanonicalPath();
				String wCanon = wDir.getCanonicalPath();
				if (!wCanon.equals(baseCanon) && !wCanon.startsWith(baseCanon + File.separator))
					throw new Exception("Invalid waspath");
				if (!wDir.exists())
				{
					// Only one new folder level can be created; if that fails, the file goes to
					// the repository root.
					if (!wDir.mkdir()) wpath = savePath;
				}
			}
			else
			{
				wpath = savePath;
			}
			//////////////////////////////////////////////

			File rname = null;

			// The temporary file is located by the name the rename policy gave it during parsing.
			File tmpFile = new File(savePath + File.separator + ewcfiletmp + File.separator + fileName);
			File saveFile = new File(wpath + File.separator + fileName);

			//오버쓰기 여부 처리
			if (new Boolean(isOver).booleanValue())
			{
                if (saveFile.exists()) saveFile.delete();
                if (!tmpFile.renameTo(saveFile)) throw new Exception("File save failed: " + saveFile.getAbsolutePath());
			}
			else
			{
				DefaultFileRenamePolicy renamePolicy = new DefaultFileRenamePolicy();
				// The library policy tries "name.ext", then "name1.ext", "name2.ext" and so on,
				// and reserves the chosen name by creating an empty file.
				saveFile = renamePolicy.rename(saveFile);
				// Deleting the empty placeholder from the rename step lets renameTo move the
				// temporary file onto that name.
				if (saveFile.exists()) saveFile.delete();
				if (!tmpFile.renameTo(saveFile)) throw new Exception("File save failed: " + saveFile.getAbsolutePath());
			}
			rname = saveFile;

			log.debug(" 파일업로드 : STEP2. 파일 저장 완료: " + saveFile.getAbsolutePath());
			
            // FTP 전송 여부 처리 /////////////////////////////
            String isFtp = multi.getParameter("isftp");
            if (isFtp != null && isFtp.length() != 0)
                isFtp = isFtp.toLowerCase();
            else 
                isFtp = "false";
            ///////////////////////////////////////////////

			FileRenamePolicy frp = null;

			// FTP 전송 후 로컬 파일이 삭제되므로 결과 정보는 미리 구해둔다.
			String rtnFilePath = rname.getAbsolutePath();
			// rtnFilePath is the full path of the file, so the "directory=" line reports the file
			// path rather than its folder.
			String rtnFileName = rname.getName();
			long rtnFileSize = rname.length();
		
            if (new Boolean(isFtp).booleanValue())
			{

				log.debug("파일업로드 : STEP3. FTP 전송 시작");
				String fpath = multi.getParameter("ftppath");
				if (fpath == null || fpath.length() == 0)
				{
				    log.error("파일업로드 : STEP3_1. FTP 전송 에러 : fpath param must not null!!!");
					sbf.append("@FAIL|EWC").append("\n");
					sbf.append("파일업로드 : STEP3_1. FTP 전송 에러 : fpath param must not null!!!");
					out.print(sbf);
					return;
				}

				FTPUtil ftpUtil = new FTPUtil();
				// The upload reads the file from wpath under its final, possibly renamed, name.
				if (!ftpUtil.putWithFtp(uid, wpath + File.separator + rname.getName(), charSetServer, fpath))
				{
					log.error("파일업로드 : STEP3_2. FTP 전송 에러 : Fail put ftp!! filename=[" + rname.getAbsolutePath()
							+ "]");
					sbf.append("@FAIL|EWC").append("\n");
					sbf.append("파일업로드 : STEP3_2. FTP 전송 에러 : Fail put ftp!! filename=[" + rname.getAbsolutePath()
							+ "]");
					out.print(sbf);
					return;
				}

                if (rname.exists()) 
                {
					rname.delete(); // 전송 후 로컬 파일은 삭제.
                }

				log.debug("파일업로드 : STEP4. FTP 전송 완료");
			}

			if (fileName == null) 
				throw new Exception("Client don't send filename");

			sbf.append("@OK").append("\n");
			sbf.append("directory=").append(rtnFilePath).append("\n");
			sbf.append("filename=").append(rtnFileName).append("\n");
			sbf.append("filesize=").append(rtnFileSize);

			log.debug("파일업로드 : STEP5.  완료");

			// FTP 전송으로 파일이 삭제된경우 해당 예외처리 및
            // 디렉토리 생성시 해당부분추가 필요.
			if (tmpFile.exists()) tmpFile.delete();
			// File.delete removes a folder only when it is empty, so files still left in it keep
			// it in place.
			if (tmpDir.exists()) tmpDir.delete();

			out.println(sbf.toString());

		}
		catch (Exception ex)
		{
			// Any exception, including the waspath check and a failed move, reports only
			// "@FAIL|EWC", with no message for the client.
			log.error("File up load was failed with this message. msg[" + ex.toString() + "]", ex);
			sbf.append("@FAIL|EWC").append("\n");
			out.println(sbf.toString());
		}
		finally
		{
			// The finally block runs on every early return as well, so each response is flushed
			// and closed exactly here.
			out.flush();
			out.close();
		}
	}
}
