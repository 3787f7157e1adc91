/*
 * Reads the URL's text line by line, ending each line with "\n", and saves it under the
 * xml.repository path joined with the URL's file path. On success it returns the text. If reading
 * or saving fails, it returns the exception message instead, so callers get a String either way.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * URL#xml을 지원하기 위한 수신데이타 핸들링을 담당한다.
 */
public class EFXmlFileContentHandler extends EFContentHandler {
	static Log log = LogFactory.getLog(EFXmlFileContentHandler.class);

	/**
	 * XML 파일을 읽어올 URL.
	 */
	private URL url;


	public EFXmlFileContentHandler(Object o) {
		url = (URL) o;
	}

	/**
	 * URL에서 XML 파일의 내용을 읽어 xml.repository 경로에 저장하고 그 내용을 반환한다.
	 * 
	 * @return XML 파일의 데이타를 의미한다. 실패한 경우에는 예외 메시지를 반환한다.
	 */
	public Object getContent() {
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		String inputLine = null;
		String sFullPath = url.getFile();
		String sPath = Config.getProperty("xml.repository");
		
		try {
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			while ((inputLine = in.readLine()) != null)
				sb.append(inputLine + "\n");

		} catch (IOException ie) {
			// substring(1) drops the path's first character in the log.
			log.error("file (" + sFullPath.substring(1)
					+ ") 을 가져오는데 실패 했습니다!! :" + ie.getMessage());
			return ie.getMessage();

		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ie) {
				log.error(ie);
			}
		}

		String str = sb.toString();
		try {
			// Any ".." segment, split on "/" or "\", blocks the save; "/a/../b.xml" is rejected
			// and its message is returned.
			if (hasParentSegment(sFullPath))
				throw new IOException("invalid file path: " + sFullPath);
			wu.saveToFile(sPath + sFullPath, str);
		} catch (IOException ie) {
			log.error(ie);
			return ie.getMessage();
		}
		
		log.debug("file (" + sFullPath.substring(1)
				+ ") 을 성공적으로 저장했습니다. XML Path=[" + sPath
				+ sFullPath + "]");

		return str;
	}

	private static boolean hasParentSegment(String path) {
		String[] parts = path.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i]))
				return true;
		}
		return false;
	}
}
