/*
 * Builds a VERSION.INI text that lists every subdirectory under a root path and, for each file,
 * its relative path, size and modification time, then writes that text to disk. The constructor
 * loads COMPNAME from the service configuration into a static field that the header uses. build
 * walks the tree and keeps the text in content; save writes content to path/filename and returns
 * false if build has not run yet. Files named with a leading "__" are never listed themselves;
 * instead they add quoted tags to the entry of the same-named file in their folder.
 */
package com.melvarix.ewc.service.admin.util;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 지정된 경로 이하의 모든 파일, 폴더에 대하여  VERSION.INI파일을 생성해주는 유틸리티
 */
public class MakeVersionIni {
	private static final String RESULT_PREFIX_SUCCESS = "OK";
	private static final String RESULT_PREFIX_FAULT   = "ERR";

	public static final String FILE_PREFIX = "__";
	public static final String REG_FILE_PREFIX = "_REG_";
	private static String COMPNAME = null;

	private String content;

	static Log log = LogFactory.getLog(MakeVersionIni.class);

		public MakeVersionIni() {
			Configuration conf = ServiceManager.getConfiguration();
			// Static, so each new instance overwrites the value that every instance puts in the
			// header.
			COMPNAME = conf.getString("service.version.COMPNAME");
		}

		/**
		 * packageRootPath 이하의 디렉토리 목록과 파일별 크기, 수정일시를
		 * VERSION.INI 형식의 문자열로 생성한다.
		 * "__" 로 시작하는 파일은 같은 폴더의 대상 파일에 부가 정보를 붙이는 데 쓰인다.
		 */
		private String generateVersionIni(String packageRootPath, String exceptFilename, String appFileName) throws IOException {

			// An explicit stack replaces recursion. Directories are visited in pop order, so the
			// DIRLIST and FILEVERSION order follows the stack, not any sorting.
			Stack stack = new Stack();
			StringBuffer sBuff1 = new StringBuffer();
			StringBuffer buffDirList = new StringBuffer();
			StringBuffer sBuff2 = new StringBuffer();
			StringBuffer buffFileVersion = new StringBuffer();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfHead = new SimpleDateFormat("yyyy.MM.dd HH:mm");

			//헤더 부분
			sBuff1.append("[INFO]").append('\n');
			sBuff1.append("COMPNAME=").append(COMPNAME).append('\n');
			sBuff1.append("MODIFYDATE=").append(sdfHead.format(new java.util.Date())).append('\n');
			sBuff1.append("CLASSPATH=").append('\n');
			// Falls back to the fixed executable name when appFileName is null or empty.
			sBuff1.append("APPLICATIONNAME=").append((appFileName != null && !appFileName.equals("")) ? appFileName : "EWC4App.exe").append('\n');
			sBuff1.append("APPEXEPATH=").append('\n');
			buffDirList.append("DIRLIST=");

			sBuff2.append("COMMONPATH=").append('\n');
			sBuff2.append("FILESIZECHECK=FALSE").append('\n');

			sBuff2.append("[VERSIONEXE]").append('\n');
			sBuff2.append("VERSION=").append("1.0").append('\n');

			buffFileVersion.append("[FILEVERSION]").append('\n');

			// Used to cut the root and one separator off absolute paths, e.g. root "C:\repo" (7
			// chars) and file "C:\repo\bin\a.dll" give "bin\a.dll". This relies on each absolute
			// path starting with packageRootPath exactly as given.
			int pathLen = packageRootPath.length();
			int dirCount = 0;

			stack.push(packageRootPath);
			while(!stack.empty()) {
				packageRootPath = (String)stack.pop();
				File rootDir = new File(packageRootPath);

				String[] fileList = rootDir.list();

				for (int i=0 ; i < fileList.length ; i++) {

					// 해당 Filename prefix 확인
					if (isFilePrefixFile(fileList[i])) continue;

					File file = new File(packageRootPath,fileList[i]);
					if(file.isDirectory()){
						String in_stack = file.getAbsolutePath();
						stack.push(in_stack);

						if (dirCount > 0)
							buffDirList.append(",");
						// Separators become backslashes, so the entries look the same on every
						// platform.
						buffDirList.append(in_stack.substring(pathLen+1).replace('/', '\\'));
						dirCount++;
					} else if(file.isFile()) {
						// 자기 자신 파일 버전 기록 filter
						if (exceptFilename.equals(file.getName())) continue;

						// MakeVersion Program Filename
						if (file.getName().indexOf("MakeVersionIni") >= 0) continue;

						// The entry has the form "relative\path=size,timestamp,1", with the
						// timestamp in yyyyMMddHHmmss. Optional tags and the newline are appended
						// below.
						buffFileVersion.append(file.getAbsolutePath().substring(pathLen+1).replace('/', '\\')).append("=")
							        .append(Long.toString(file.length())).append(",")
									.append(sdf.format(new java.util.Date(file.lastModified()))).append(",")
									.append("1");

						// 같은 폴더의 prefix 파일에서 이 파일에 대한 부가 정보 추가
						for ( int t=0  ; t < fileList.length ; t++ ) {
							// Each file rescans the whole folder for tag files. Example: for
							// "a.dll" next to "__x__y__a.dll", the prefix is "__x__y__", the real
							// name is "a.dll", and the entry gets ",\"x\",\"y\"" appended.
							if (isFilePrefixFile(fileList[t])) {

								// extract prefix text
								String sPrefix = getFilePrefix(fileList[t]);

								// extract real filename
								String real_name = fileList[t].substring(sPrefix.length(), fileList[t].length());
								if ( fileList[i].equals(real_name) ) {
									buffFileVersion.append(",").append(parseFilePrefix(sPrefix));
								}
							}
						}
						buffFileVersion.append('\n');
					} else {
						// Handles names that are neither a directory nor a regular file. The
						// marker is written with no path.
						buffFileVersion.append("ERR").append("No Folder/File").append('\n');
					}
				}
			}
			buffDirList.append('\n');

			// Sections are joined in this order: INFO header, DIRLIST line,
			// COMMONPATH/FILESIZECHECK, VERSIONEXE, FILEVERSION.
			return sBuff1.append(buffDirList).append(sBuff2).append(buffFileVersion).toString();
		}

		private boolean isFilePrefixFile(String sFileName) {
			// Only names longer than "__" count, so a file named just "__" is listed like a normal
			// file.
			boolean b =  (sFileName.length() > FILE_PREFIX.length() ? sFileName.substring(0, FILE_PREFIX.length()).equals(FILE_PREFIX): false);
			return b;
		}

		private String getFilePrefix(String fileName) {
			// Takes everything up to and including the last "__", so in "__x__y__a.dll" the cut
			// falls after index 7. It returns "" when there is no "__".
			int i = fileName.lastIndexOf(FILE_PREFIX);
			if (i < 0)
				return "";

			return fileName.substring(0, i+FILE_PREFIX.length());
		}

		// "__a__b__" 형태의 prefix를 "a","b" 형태로 변환
		private String parseFilePrefix(String sPrefix) {
			int indexOf;
			String sResult = "";

			int i = FILE_PREFIX.length();
			// Each text between consecutive "__" markers becomes one quoted item: "__x__y__" gives
			// "x" at index 2–3 and "y" at 5–6, and the search from index 8 finds nothing.
			while ( (indexOf = sPrefix.indexOf(FILE_PREFIX, i)) >= 0 ) {
				String sPrefixPart = sPrefix.substring(i, indexOf);
				if (!sResult.equals(""))
					sResult = sResult + ",";
				sResult = sResult + "\"" + sPrefixPart + "\"";

				i = indexOf + FILE_PREFIX.length();
			}
		return sResult;
		}

		public String getContent() {
			return content;
		}

		public boolean build(String packagePath, String versionFilename, String appFilename) throws IOException {
			boolean result = false;

			// Replaces any earlier content. If an IOException is thrown, content keeps its
			// previous value.
			content = generateVersionIni(packagePath, versionFilename, appFilename);
			result = true;

			return result;
		}

		public boolean save(String path, String filename) {
			boolean result = false;
			FileWriter f_out = null;

			try {
				if(content != null){
					// Path and filename are joined with the platform separator.
					String absoluteFilename = (new StringBuffer()).append(path).append(File.separator).append(filename).toString();
					f_out = new FileWriter(absoluteFilename);
					f_out.write(content);

					f_out.flush();
					result = true;
				}
			} catch(IOException e) {
				// Failures go only to stderr; the method then returns false.
				System.err.println(new StringBuffer("IOException : ").append(e.getMessage()).toString());
			} finally {
				// Closing in finally releases the file even when the write fails. A failed close
				// is ignored.
				try {
					if (f_out != null)
						f_out.close();
				} catch (IOException e) {
				}
			}

			return result;
		}

		public static void main(String[] args) {
			MakeVersionIni make = new MakeVersionIni();
			try {
				System.out.println(new StringBuffer(">>>: ").append(make.build("C:\\cvs_repository", "Version.ini", "EWC4App.exe")).toString());
			} catch(IOException e) {
				System.out.println(new StringBuffer("111").append(e).toString());
			}
		}
}
