package com.melvarix.ewc.service.admin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 관리 기능(LogRead, UserLogRead, RepositoryHandler)의 공통 유틸리티
 */
public class AdminUtil {
	static Log log = LogFactory.getLog(AdminUtil.class);

	/**
	 * 로그 파일을 읽기 위한 사본을 만들어 반환한다 (쓰고 있는 원본은 그대로 둔다; 읽은 쪽이 사본을 지운다).
	 * 원본이 없으면 원본 경로의 File을 반환한다.
	 */
	public static File getFile(String path) {
		File file = new File(path);
		if (!file.isFile()) return file;
		try {
			File copy = File.createTempFile("ewcadmin", ".log");
			copy.deleteOnExit();
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return copy;
		} catch (IOException e) {
			log.warn("log copy failed : " + e);
			return file;
		}
	}

	/** 수정일시 문자열 (yyyyMMddHHmmss) */
	public String lastModifiedString(long lastModified) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(lastModified));
	}
}
