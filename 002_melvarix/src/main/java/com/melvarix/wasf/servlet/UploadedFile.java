package com.melvarix.wasf.servlet;

import java.io.File;

/**
 * A file stored by MultipartRequest: its directory, stored name and content type.
 */
class UploadedFile {
	private String dir;
	private String filename;
	private String type;

	UploadedFile(String dir, String filename, String type) {
		this.dir = dir;
		this.filename = filename;
		this.type = type;
	}

	public String getContentType() {
		return type;
	}

	public String getFileSystemName() {
		return filename;
	}

	public File getFile() {
		if (dir == null || filename == null) return null;
		return new File(dir + File.separator + filename);
	}
}
