/*
 * Stand-in for the IBM FTP bean's com.ibm.network.ftp.FileInfo (not served on Maven Central):
 * one entry of FTPProtocol.fileList.
 */
package com.ibm.network.ftp;

public class FileInfo {
	private final String name;

	public FileInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
