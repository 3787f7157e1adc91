/*
 * Writes a ServiceResponse's ServiceDataList as INI-like text, one section per ServiceData with a
 * blank line between sections. write() dispatches on dataType. Type 1 writes key=value pairs, 2
 * writes each key with its values joined by DATA_SEP_CHAR, 3 writes a "column" line followed by
 * rows keyed "0", "1" and so on, and 4 writes a file header followed by the file's raw bytes.
 * Every other dataType writes nothing. Text is encoded with the platform default charset through
 * getBytes().
 */
package com.melvarix.xchannel.service;

import com.melvarix.xchannel.util.StreamUtilities;
import com.melvarix.xchannel.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class IniServiceResponseWriter
	implements ServiceResponseWriter
{

	/**
	 * Reserved names, each written after an '@' in a section's header lines.
	 */
	private static final String ENTRY_TYPE_STR = "type";
	private static final String ENTRY_DATA_TYPE_STR = "dataType";
	private static final String ENTRY_TARGET_TYPE_STR = "targetType";
	
		
	/**
	 * 
 	 *  ServiceDataList Object 데이타를 based on dataType 방식으로 write 한다
 	 *	
 	 */
	public void write(OutputStream out, ServiceResponse res) throws IOException
	{
		ServiceDataList list = res.getServiceDataList();
		// A null list writes nothing at all, not even a blank line.
		if (list == null)
			return;
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			// The separator goes before every section except the first, so no trailing blank line
			// is written.
			if (i > 0) writeEmptyLine(out);
			ServiceData data = list.get(i);
			int dataType = data.getDataType();
			switch (dataType)
			{
				case 1:
					writeFreeData(out, data);
					break;
				case 2:
					writeGridColumnData(out, data);
					break;
				case 3:
					writeGridRowData(out, data);
					break;
				case 4:
					writeFileData(out, data);
					break;
				// An unknown dataType still leaves the blank line already written before it.
				default:
					break;
			}
		}
	}

	private void writeFreeData(OutputStream out, ServiceData data) throws IOException
	{
		writeHeaderEntry(out, data);
		writeFreeDataEntry(out, data);
	}

	private void writeGridColumnData(OutputStream out, ServiceData data) throws IOException
	{
		writeHeaderEntry(out, data);
		writeGridColumnDataEntry(out, data);
	}

	private void writeGridRowData(OutputStream out, ServiceData data) throws IOException
	{
		writeHeaderEntry(out, data);
		writeGridRowDataEntry(out, data);
	}

	private void writeFileData(OutputStream out, ServiceData data) throws IOException
	{
		writeFileDataEntry(out, data);
	}

	/**
	 * ini 를 간략하게 재정의 한 header 를 기록
	 */
	private void writeHeaderEntry(OutputStream out, ServiceData data) throws IOException
	{
		String nl = StringUtilities.LINE_SEP;
		// Make header
		StringBuffer buffer = new StringBuffer(64);
		buffer.append('[');
		// Type 1 marks the header with '@', so name "user" gives "[@user]".
		if (data.getType() == 1)
		{
			buffer.append('@');
		}
		buffer.append(data.getName());
		buffer.append(']');
		buffer.append(nl);

		// system 예약어 @ 와 함께 type / dataType / targetType 기록. 
		buffer.append('@').append(ENTRY_TYPE_STR).append('=');
		buffer.append(data.getTypeString()).append(nl);
		buffer.append('@').append(ENTRY_DATA_TYPE_STR).append('=');
		buffer.append(data.getDataTypeString()).append(nl);
		String targetType = data.getTargetType();
		// The target line is left out when it is empty or "nothing"; getTargetType must not return
		// null here.
		if (targetType.length() > 0 && !"nothing".equals(targetType))
		{
			buffer.append('@').append(ENTRY_TARGET_TYPE_STR).append('=');
			buffer.append(targetType).append(nl);
		}
		out.write(buffer.toString().getBytes());
	}

	private void writeFreeDataEntry(OutputStream out, ServiceData data) throws IOException
	{
		StringBuffer buffer = new StringBuffer(32 * data.size());
		String nl = StringUtilities.LINE_SEP;
		String[] keys = data.keys();
		int length = keys.length;
		for (int i = 0; i < length; i++)
		{
			// Each key gives one "key=value" line in the order returned by keys().
			buffer.append(keys[i]).append('=').append(
				StringUtilities.processSeparatorToC(data.get(keys[i])));
			buffer.append(nl);
		}
		out.write(buffer.toString().getBytes());
	}

	/**
	 * 키마다 값 목록을 구분자로 이어 기록
	 */
	private void writeGridColumnDataEntry(OutputStream out, ServiceData data) throws IOException
	{
		String nl = StringUtilities.LINE_SEP;
		char delim = ServiceConstants.DATA_SEP_CHAR;
		
		StringBuffer buffer = new StringBuffer(128 * data.size());
		String[] keys = data.keys();
		int length = keys.length;
		int valueLength = 0;
		for (int i = 0; i < length; i++)
		{
			buffer.append(keys[i]).append('=');
			
			// Values {"x","y"} under key "k" give "k=x" then DATA_SEP_CHAR then "y".
			String[] values = data.values(keys[i]);
			valueLength = values.length;
			for (int j = 0; j < valueLength; j++)
			{
				if (j > 0) buffer.append(delim);
				buffer.append(StringUtilities.processSeparatorToC(values[j]));
			}
			buffer.append(nl);
			
		}
		out.write(buffer.toString().getBytes());
	}

	private void writeGridRowDataEntry(OutputStream out, ServiceData data) throws IOException
	{
		String nl = StringUtilities.LINE_SEP;
		char delim = ServiceConstants.DATA_SEP_CHAR;
		
		StringBuffer buffer = new StringBuffer(128 * data.size());
		// A "column" entry must exist, and every other entry is taken to be a row, so size 4
		// writes rows "0", "1" and "2".
		String[] columns = data.values("column");
		int rowCount = data.size() - 1;
		
		buffer.append("column").append('=');
		for (int i = 0; i < columns.length; i++)
		{
			if (i > 0) buffer.append(delim);
			buffer.append(StringUtilities.processSeparatorToC(columns[i]));
		}
		buffer.append(nl);
		
		for (int i = 0; i < rowCount; i++)
		{
			String key = String.valueOf(i);
			buffer.append(key).append('=');
			String[] values = data.values(key);
			int valueLength = values.length;
			for (int j = 0; j < valueLength; j++)
			{
				if (j > 0) buffer.append(delim);
				buffer.append(StringUtilities.processSeparatorToC(values[j]));
			}
			buffer.append(nl);
		}
		out.write(buffer.toString().getBytes());
	}

	/**
	 * 파일 데이타를 특수하게 해석하여 OutputStream 에 전송.
	 */
	private void writeFileDataEntry(OutputStream out, ServiceData data) throws IOException
	{
		StringBuffer buffer = new StringBuffer(32 * data.size());
		StringBuffer fileBuffer = new StringBuffer();
		// filepath locates the content and filename is sent unchanged, while length is read from
		// disk, which is 0 when the file is absent.
		String filename = data.get("filename");
		String filepath= data.get("filepath"); 
		File file = new File(filepath);
		long length = file.length();

		String nl = StringUtilities.LINE_SEP;

		// Make header informations of file
		buffer.append("[@file]").append(nl);
		buffer.append("filename=").append(filename).append(nl);
		buffer.append("length=").append(String.valueOf(length)).append(nl);
		out.write(buffer.toString().getBytes());
		// The trailing separator after the body lets a line-based reader resume on the next
		// section's lines.
		if (length > 0) {
			StreamUtilities.copyFromFile(filepath, out);
			out.write(nl.getBytes());
		}
	}

	private void writeEmptyLine(OutputStream out) throws IOException
	{
		String nl = StringUtilities.LINE_SEP;
		out.write(nl.getBytes());
	}

	private String getFileRepository() {
		return "/ExampleCorp/sgfile";
	}
}
