package com.melvarix.ewc.file;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 서버에서 클라이언트로 파일을 다운로드 한다. <br>
 * <br>
 * 사용법 : <br>
 * 아래 예들과 같이 미리 지정된 위치에 파일을 놓고, FileDownloader 서블릿과 연계한다. <br>
 * <br>
 * 1. 파일다운로드 <br>
 * ".../servlet/FileDownloader?fn=3.txt&uid=user01"
 * <br>
 * [주] fn : 다운로드할 서버의 파일이름 <br>
 * [주] uid : 사용자의 id (필수) <br>
 * <br>
 * 2. 서버에서 ftp 로 해당 화일을 다운로드 과정 <br>           
 * ".../servlet/FileDownloader?fn=3.txt&uid=user01&isftp=true&ftppath=/remote/dir" <br>
 * [주] fn : 다운로드할 서버의 파일이름 <br>
 * [주] isftp : FTP 여부 <br>
 * [주] ftppath : ftp 파일이 있는 원격지의 위치 <br>
 * [주] uid : ftp 접속 사용자의 id <br>
 * <br> 
 * FTP 서비스는 uid 와 파일이름을 지정하고, 파일이 있는 원격지의 위치를 지정하면 된다.<br>
 * 또한, 별도 염두에 둬야하는 것은 isftp 값을 "true" 으로 해줘야 한다. <br>
 * <br>
 * 관련 설정 :
 *
 *  service.filedownload.reposotory   : ftp 로 받은 파일이 저장될 위치 (기본값 repository)
 *  service.filedownload.repository   : 다운로드할 파일을 찾을 기준 경로
 *  service.fileupload.serverCharSet  : 서버의 인코딩, ftp 접속에 사용 (기본값 euc-kr)
 *  service.ftp.hostip                : ftp 서버 ip 주소
 */
public class FileDownloader extends HttpServlet {

	private static final long serialVersionUID = -5598552548059427570L;
	Log log = LogFactory.getLog(FileDownloader.class);

	private Configuration config = null;

	public FileDownloader() {
		config = ServiceManager.getConfiguration();
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		StringWriter msg = new StringWriter(); // 오류 응답은 모아 두었다가 쓴다: forward 전에 getWriter() 를 부르지 않는다.
		PrintWriter out = new PrintWriter(msg);
		String savePath = getServletContext().getRealPath(config.getString("service.filedownload.reposotory", "repository"));
		String charSetServer = config.getString("service.fileupload.serverCharSet", "euc-kr");
		StringBuffer sbf = new StringBuffer();

		try {

			String fileName = request.getParameter("fn");
			if (fileName == null || fileName.length() == 0) {
				log.error("파일다운로드 : fn 값을 넣어주세요.");
				sbf.append("@FAIL|EWC").append("\n");
				sbf.append("파일다운로드 : fn 값을 넣어주세요.");
				out.println(sbf);
				return;
			}

			// 기준 경로 밖의 파일에 접근하지 못하게 한다.
			if (fileName.indexOf("..") >= 0) {
				log.error("파일다운로드 : fn 값이 올바르지 않습니다.");
				sbf.append("@FAIL|EWC").append("\n");
				sbf.append("파일다운로드 : fn 값이 올바르지 않습니다.");
				out.println(sbf);
				return;
			}

			String uid = request.getParameter("uid");
			if (uid == null || uid.length() == 0) {
				log.error("파일다운로드 : uid 값을 넣어주세요.");
				sbf.append("@FAIL|EWC").append("\n");
				sbf.append("파일다운로드 : uid 값을 넣어주세요.");
				out.println(sbf);
				return;
			} 

			String repository = config.getString("service.filedownload.repository");

			String isFtp = request.getParameter("isftp");
            if(isFtp == null || isFtp.length() == 0)
                isFtp = "false";
            else
                isFtp = isFtp.toLowerCase();
			
			if((new Boolean(isFtp)).booleanValue()) {
				log.debug("파일다운로드 : FTP 시작");
				String fpath = request.getParameter("ftppath");
				if (fpath == null || fpath.length() == 0) {
					log.error("파일다운로드 : ftppath 값을 넣어주세요.");
					sbf.append("@FAIL|EWC").append("\n");
					sbf.append("파일다운로드 : ftppath 값을 넣어주세요.");
					out.println(sbf);
					return;
				}

				FTPUtil ftpUtil = new FTPUtil();
				String tmp = null;
				if ((tmp = ftpUtil.getWithFtp(uid, fileName, savePath, charSetServer,
						fpath)) == null) {
					log.error("파일다운로드 : Fail get ftp!! filename=[" + savePath
							+ File.separator + fileName + "]");
					sbf.append("@FAIL|EWC").append("\n");
					sbf.append("파일업로드 : Fail get ftp!! filename=["
							+ savePath + File.separator + fileName
							+ "]");
					out.print(sbf);
					return;
				} else {
					log.info("파일다운로드 : success write [" + tmp + "]");
				}

				log.debug("파일다운로드 : FTP 완료");
			}
			response.setContentType("application/x-force-download");
			response.setHeader("Content-Disposition", "attachment; filename="
					+ fileName + ";");
			RequestDispatcher rd = getServletContext().getRequestDispatcher(repository + File.separator + fileName );
			rd.forward(request, response);

		} catch (Exception e) {
			log.error("File down load was failed with this message. msg["
					+ e.toString() + "]", e);
			sbf.append("@FAIL|EWC").append("\n");
			out.println(sbf.toString());
		} finally {
			out.flush();
			out.close();
			if (msg.getBuffer().length() > 0) response.getWriter().print(msg);
		}
	}
}
