package com.melvarix.wasf.servlet;

import java.io.File;

/**
 * A file stored by MultipartRequest: the path it was stored under (the upload directory is part of
 * it) and its content type; all null when the form sent no file.
 */
class UploadedFile {
	private String path;
	private String type;

	UploadedFile(String dir, String path, String type) {
		this.path = path;
		this.type = type;
	}

	public String getContentType() {
		return type;
	}

	public String getFileSystemName() {
		return path == null ? null : new File(path).getName();
	}

	public File getFile() {
		return path == null ? null : new File(path);
	}
}
