/*
 * Parses an INI-like stream into a ServiceRequest holding a ServiceDataList, with one ServiceData
 * for each bracketed section and its key=value lines setting either the section's type, dataType
 * and target or its values. read() resets the list and the one-header lookahead in
 * nextSectionName, then calls parseServiceData until it returns null. The header that ends one
 * section is consumed while that section's body is scanned, so it is stashed for the next call. In
 * a file section, the "length" entry is followed by that many raw bytes in the same stream, which
 * writeFile copies to disk before line reading resumes.
 */
package com.melvarix.xchannel.service;

import com.melvarix.xchannel.io.LineInputStream;
import com.melvarix.xchannel.util.DateUtilities;
import com.melvarix.xchannel.util.StreamUtilities;
import com.melvarix.xchannel.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IniServiceRequestReader implements ServiceRequestReader {

	/**
	 * Entry kinds returned by getEntryType; ENTRY_VALUE covers every name other than the three
	 * reserved ones.
	 */
	private static final int ENTRY_VALUE = 0;
	private static final int ENTRY_TYPE = 1;
	private static final int ENTRY_DATA_TYPE = 2;
	private static final int ENTRY_TARGET_TYPE = 3;

	private static final String ENTRY_TYPE_STR = "type";
	private static final String ENTRY_DATA_TYPE_STR = "dataType";
	private static final String ENTRY_TARGET_TYPE_STR = "target";

	/**
	 * Header already read from the stream for the next section; null makes the next call scan the
	 * stream for a header.
	 */
	private String nextSectionName;
	/**
	 * List for the current read; parseServiceData also looks up earlier sections in it while
	 * handling a file section.
	 */
	private ServiceDataList list;

	public ServiceRequest read(InputStream in) throws IOException {
		ServiceRequest req = new ServiceRequest();
		ServiceData data;
		this.list = new ServiceDataList();
		// Reset so that no lookahead header from an earlier stream leaks into this one.
		nextSectionName = null;
		LineInputStream lineIn = new LineInputStream(in);
		for (;;) {
			data = parseServiceData(lineIn);
			if (data == null)
				break;
			list.add(data);
		}
		req.setServiceDataList(list);
		return req;
	}

	/**
	 * getSectionName returns null at end of stream, which ends the loop in read().
	 */
	protected boolean isEndSection(String name) {
		return (name == null);
	}

	private ServiceData parseServiceData(LineInputStream in)
			throws IOException {
		// Prefer the header stashed by the previous call, because it has already been consumed
		// from the stream.
		String name = (nextSectionName == null)
				? getSectionName(in)
				: nextSectionName;
		nextSectionName = null;
		if (isEndSection(name))
			return null;
		ServiceData data = "file".equals(name) // 만약 파일 섹션인 경우
				? new ServiceData(name, 2, 4)
				: new ServiceData(name);

		String line = in.readLine();
		while (line != null) {
			System.out.println("line = '" + line + "'");
			if (StringUtilities.isEmpty(line) || isComment(line)) {
				line = in.readLine();
				continue;
			}

			// A new header ends this section; keeping its name lets the next call start from it
			// without rereading.
			if (isSection(line)) {
				nextSectionName = getSectionName(line);
				break;
			}

			// Any line that is not blank, a comment, a header or an entry aborts the whole parse
			// with an IOException.
			if (isEntry(line)) {
				String[] entry = getEntry(line);
				int entryType = getEntryType(entry[0]);
				setEntryData(data, entryType, entry);

				// 파일 데이터: length 항목 다음에 파일 본문이 이어진다
				if (data.getDataType() == 4
						&& entryType == ENTRY_VALUE
						&& "length".equals(entry[0])) {

					// The file body starts right after the "length" line, so it must be copied
					// before the next readLine or its bytes would be parsed as lines.
					String filename = data.get("filename");
					long length = Long.parseLong(data.get("length"));
					long saveLength = length;

					ServiceDataList list = this.list;
					// userNo and screenNo come from the "user" and "header" sections parsed
					// earlier in this same request.
					String userID = list.get("user").get("userNo");
					String screenNo = list.get("header").get("screenNo");

					// The client's filename is replaced, so userNo 1001 and screenNo A10 give
					// "1001_A10_" followed by the DateUtilities time string.
					filename = userID + "_" + screenNo + "_" + DateUtilities.todaymiTime(); 
					data.set("filename", filename);
					writeFile(filename, length, in);
					
					if (length == saveLength)
					{
						data.add("status", "OK");
					}
					else {
						data.add("status", "NO");
					}

				}

			}
			else {
				throw new IOException("\uc11c\ube44\uc2a4 \ub370\uc774\ud0c0 \ud750\ub984\uc758 \uaddc\uce59\uc774 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			}

			line = in.readLine();

		}
		return data;
	}

	/**
	 * 리모트 클라이언트로부터 전송된 파일 데이터를 읽어 서버의 파일 저장소에 저장한다.
	 * 
	 * @param filename
	 * @param length
	 * @param in
	 * @throws IOException
	 */
	private void writeFile(String filename, long length, InputStream in)
			throws IOException {
		String dir = getFileRepository();
		String destName = dir + File.separatorChar + filename;

		// A blank name skips the body so that the stream stays aligned with the next line; a
		// length of zero copies nothing.
		if (filename == null || filename.trim().length() == 0) {
			in.skip(length);
		}
		else if (length > 0) {
			// Both paths are canonicalized, so a name that resolves outside the repository
			// directory, such as one climbing with "..", is rejected before any bytes are copied.
			File base = new File(dir).getCanonicalFile();
			File dest = new File(base, filename).getCanonicalFile();
			if (!dest.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Invalid file name: " + filename);
			}
			StreamUtilities.copyToFileByLength(in, dir, filename, length);
		}
	}

	/**
	 * Skips blank and comment lines; the first other line must be a header, and end of stream
	 * gives null.
	 */
	private String getSectionName(LineInputStream in) throws IOException {
		String name = null;
		String line = in.readLine();
		while (line != null) {
			if (StringUtilities.isEmpty(line) || isComment(line)) {
				line = in.readLine();
				continue;
			}

			if (isSection(line)) {
				name = getSectionName(line);
				break;
			}
			else {
				throw new IOException("\uc11c\ube44\uc2a4 \ub370\uc774\ud0c0 \ud750\ub984\uc758 \uaddc\uce59\uc774 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			}
		}
		return name;
	}

	private String getSectionName(String line) {
		line = line.trim();
		// Drops the brackets and then an optional '@', so "[ @user ]" becomes "user".
		String name = line.substring(1, line.length() - 1).trim();
		if (name.length() > 0 && name.charAt(0) == '@') {
			name = name.substring(1).trim();
		}
		return name;
	}

	private String[] getEntry(String line) {
		String name;
		String value;
		// Splits at the first '=' and keeps the value untrimmed, so "@type = 1" gives name "type"
		// and value " 1".
		int index = line.indexOf('=');
		name = line.substring(0, index).trim();
		value = line.substring(index + 1);
		if (name.length() > 0 && name.charAt(0) == '@') {
			name = name.substring(1).trim();
		}
		return new String[] { name, value };
	}

	private int getEntryType(String name) {
		if (ENTRY_TYPE_STR.equals(name)) {
			return ENTRY_TYPE;
		}
		else if (ENTRY_DATA_TYPE_STR.equals(name)) {
			return ENTRY_DATA_TYPE;
		}
		else if (ENTRY_TARGET_TYPE_STR.equals(name)) {
			return ENTRY_TARGET_TYPE;
		}
		else {
			return ENTRY_VALUE;
		}
	}

	private void setEntryData(ServiceData data, int entryType,
			String[] entry) {
		switch (entryType) {
			case ENTRY_VALUE:
				setValueEntryData(data, entry);
				break;
			case ENTRY_TYPE:
				data.setType(ServiceData.toType(entry[1]));
				break;
			case ENTRY_DATA_TYPE:
				data.setDataType(ServiceData.toDataType(entry[1]));
				break;
			case ENTRY_TARGET_TYPE:
				data.setTargetType(entry[1]);
				break;
		}
	}

	private void setValueEntryData(ServiceData data, String[] entry) {
		int dataType = data.getDataType();
		// dataType 2 and 3 store an array set under the key, while the other types store a single
		// string added under it.
		switch (dataType) {
			case 1:
			case 4:
				data.add(entry[0], entry[1]);
				break;
			case 2:
			case 3:
				// 그리드 데이터는 구분자로 나뉜 값 목록
				String[] values = StringUtilities.split(entry[1],
						ServiceConstants.DATA_SEP_CHAR);
				data.set(entry[0], values);
				break;
			default:
				data.add(entry[0], entry[1]);
				break;
		}
	}

	private boolean isComment(String line) {
		return line.trim().charAt(0) == ';';
	}

	private boolean isSection(String line) {

		line = line.trim();

		int length = line.length();

		if (line.charAt(0) == '[' && line.charAt(length - 1) == ']') {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Any line containing '=' counts as an entry, even when the name before it is empty.
	 */
	private boolean isEntry(String line) {
		String name;
		int index = line.indexOf('=');
		if (index == -1)
			return false;

		name = line.substring(0, index).trim();

		if (name.length() > 0 && name.charAt(0) == '@') {
			name = name.substring(1).trim();
		}
		return true;
	}

	private String getFileRepository() {
		return "/ExampleCorp/sgfile";
	}
}
