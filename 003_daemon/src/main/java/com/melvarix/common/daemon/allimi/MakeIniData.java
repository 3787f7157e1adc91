/*
 * Turns a ServiceResponse's list of service data into one byte buffer laid out like an INI file,
 * with one block per item and a blank line between blocks. Most blocks start with a bracketed
 * section header and @-prefixed attribute lines, followed by key=value lines whose form depends on
 * the item's data type. Grid values are joined with the full-width bar U+FF5C, and file items
 * write a [@file] header followed by the raw file bytes. Values marked for encryption go through
 * EwcCrypto, keyed by the JSESSIONID in the table passed to setContext; if that table or the id is
 * missing, the value is written as it is.
 */
package com.melvarix.common.daemon.allimi;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.util.ZipUtil;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.StringUtilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MakeIniData {

	// 실제 전문에 데이타를 생성한다.
	
	public final String ENC_COMPRESS   = "ENC&COMPRESS";
	public final String COMPRESS_ENC   = "COMPRESS&ENC";
	public final String ENC            = "ENC";
	public final String COMPRESS       = "COMPRESS";
	
	static Log log = LogFactory.getLog(MakeIniData.class);
	
	// 저장소 KEY(Configuration의 Key와 동일)
	private final static String KEY_FILE_REPOSITORY = "repository.file";
	// 저장소 기본값
	private final static String DEFAULT_FILE_REPOSITORY = System.getProperty("user.home");
	
	// 서비스 데이타의 타입
	private final static String  ENTRY_TYPE_STR        = "type";
	// 서비스 데이타의 데이타타입
	private final static String  ENTRY_DATA_TYPE_STR   = "dataType";
	// 서비스 데이타의 기본처리정보
	private final static String  ENTRY_TARGET_TYPE_STR = "targetType";
	// 서비스 데이타의 이미지 정보
	private final static String  ENTRY_IMAGE_TYPE_STR  = "image";
	// 서비스 데이타의 암호화 컬럼 정보
	private final static String  ENTRY_ENC_COLS_STR    = "enc_cols";

	// 전문 담는 버퍼..
	private ByteBuffer dataBuffer = null;
	
	/**
	 * Set by every write call, including to null by the one-argument write.
	 */
	private String convertType = null;

	/**
	 * Request context supplied by setContext; only its JSESSIONID entry is read, as the encryption
	 * key.
	 */
	private Hashtable context = null;

	public void write(ServiceResponse res) throws IOException {
		write(res,null);
	}

	/**
	 * Replaces dataBuffer on every call, so earlier output is discarded; a null list leaves the
	 * buffer empty. Items whose data type is not 1 to 4 write nothing, but still get the
	 * separating blank line.
	 */
	public void write(ServiceResponse res,String convertType) throws IOException {
		
		this.dataBuffer = new ByteBuffer();
		this.convertType = convertType;
		ServiceDataList list = res.getServiceDataList();
		if ( list == null )
			return;
		int size = list.size();
		ServiceData data = null;
		for ( int i=0;i<size;i++ ) {
			// The blank line goes before each item except the first, so it separates items and
			// never ends the output.
			if ( i>0 )
				writeEmptyLine();
			data = list.get(i);
			log.debug("ServiceData 출력 = ["+data.toSimpleString()+"]");
			switch(data.getDataType()) {
				case 1:  // Free Data인 경우
					writeFreeData(data);
					break;
				case 2:   // 그리드 데이타 (컬럼 방식)
					writeGridColumnData(data);
					break;
				case 3:   // 그리드 데이타 (로우 방식)
					writeGridRowData(data);
					break;
				case 4:   // 파일 데이타
					writeFileData(data);
					break;
			}
		}
		
	}
	public String getIniData(ServiceResponse res) throws IOException {
		write(res);
		return dataBuffer.toString();
	}
	private void writeFreeData(ServiceData data) throws IOException {
		writeHeaderEntry(data);
		writeFreeDataEntry(data);
	}
	private void writeGridColumnData(ServiceData data) throws IOException {
		writeHeaderEntry(data);
		writeGridColumnDataEntry(data);
	}
	private void writeGridRowData(ServiceData data) throws IOException {
		writeHeaderEntry(data);
		writeGridRowDataEntry(data);
	}
	private void writeFileData(ServiceData data) throws IOException {
		writeFileDataEntry(data);
	}
	private void writeHeaderEntry(ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		StringBuffer buffer = new StringBuffer(64);
		buffer.append('[');
		if ( data.getType() == 1 )
			buffer.append('@');
		buffer.append(data.getName());
		buffer.append(']');
		buffer.append(nl);
		buffer.append('@').append(ENTRY_TYPE_STR).append('=');
		buffer.append(data.getTypeString());
		buffer.append(nl);
		buffer.append('@').append(ENTRY_DATA_TYPE_STR).append('=');
		buffer.append(data.getDataTypeString());
		buffer.append(nl);
		// getTargetType must not return null here, since length() is called on it.
		String targetType = data.getTargetType();
		if ( targetType.length()>0 ) {
			if (targetType != "nothing") {
				buffer.append('@').append(ENTRY_TARGET_TYPE_STR).append('=');
				buffer.append(targetType);
				buffer.append(nl);
			}
		}
		ArrayList imageColList = data.getImgColList();
		if (imageColList!=null && imageColList.size()>0) {
			buffer.append('@').append(ENTRY_IMAGE_TYPE_STR).append('=');
			buffer.append(this.arrayListToCvsType(imageColList));
			buffer.append(nl);
		}

		/* 암호화 필드 관련 정보를 전문에 담는다. */
		ArrayList encColList = data.getEncColList();
		if (encColList != null && encColList.size() > 0) {
			buffer.append('@').append(ENTRY_ENC_COLS_STR).append('=');
			buffer.append(this.arrayListToCvsType(encColList));
			buffer.append(nl);
		}

		// getBytes uses the platform default charset.
		this.dataBuffer.append(buffer.toString().getBytes());
		
	}
	/**
	 * Writes one key=value line per entry. Each value is first passed through encFreeData and then
	 * through processSeparatorToC. The capacity of 32 bytes per entry is only the starting size.
	 */
	private void writeFreeDataEntry(ServiceData data) throws IOException {
		ByteBuffer buffer = new ByteBuffer(32*data.size());
		String nl = StringUtilities.LINE_SEP;
		Object[] keys = data.keys();
		int length = keys.length;
		Object value;
		for ( int i=0;i<length;i++ ) {
			value = data.getObject(keys[i].toString());
			// Only keys named in the item's encrypted-column list are encrypted; all other values
			// come back unchanged.
			value = encFreeData(keys[i].toString(), new ByteBuffer().append(value),data);
			buffer.append(keys[i]).append('=');
			buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(value)));
			buffer.append(nl);
		}
		

		this.dataBuffer.append(buffer.toBytes());
	}

	/**
	 * Each key is a column and its values are joined on one line, e.g. key amt with values 10 and
	 * 20 gives "amt=10｜20". The whole block is then passed to encGridData, which encrypts it as a
	 * single unit or returns it unchanged.
	 */
	private void writeGridColumnDataEntry(ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		char delimiter = '\uff5c';
		ByteBuffer buffer = new ByteBuffer(128*data.size());
		Object[] keys = data.keys();
		int length = keys.length;
		Object[] values;
		int valueLength = 0;
		for ( int i=0;i<length;i++ ) {
			buffer.append(keys[i]).append('=');
			values = data.values(keys[i].toString());

			// 그리드 정보 생성
			valueLength = values.length; 
			for ( int j=0;j<valueLength;j++ ) {
				if ( j>0 ) {
					buffer.append(delimiter);
				}
				buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(values[j])));
			}
			buffer.append(nl);
		}

		ByteBuffer temp = this.encGridData(buffer, data);

		this.dataBuffer.append(temp.toBytes());
	}
	/**
	 * The first line lists the column names under the key "column". The entry stored under the
	 * item's own name holds Object[][] blocks, and each row is written with its index inside its
	 * block as the key. Numbering restarts at 0 for each block, e.g. two rows give "0=a｜b" and
	 * "1=c｜d".
	 */
	private void writeGridRowDataEntry(ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		char delimiter = '\uff5c';
		ByteBuffer buffer = new ByteBuffer(128*data.size());
		
		Object[] columns = data.values("column");
		// Counts every entry except the "column" one; it is used only in the log line.
		int rowCount     = data.size()-1; 
		
		log.debug("rowCount = ["+rowCount+"], data = ["+data+"]");
		
		buffer.append("column").append('=');
		
		for ( int i=0;i<columns.length;i++ ) {
			if ( i>0 ) {
				buffer.append(delimiter);
			}
			buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(columns[i])));
			
		}
		buffer.append(nl);

		
		// 로우방식의 그리드
		
		Object[] 		gridDatas = null;
		Object[][]	 datas     = null;
		String name = data.getName();
		gridDatas = data.values(name);
		
		for ( int i=0;i<gridDatas.length;i++) {
			datas = (Object[][])gridDatas[i];
			for ( int j=0;j<datas.length;j++) {
				String key = String.valueOf(j);
				buffer.append(key).append('=');
				for ( int k=0;k<datas[j].length;k++ ) {
					buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(datas[j][k])));
					if ( k<datas[j].length-1 ) {
						buffer.append("\uff5c");
					}
				}
				buffer.append(nl);
			}
		}
		
		ByteBuffer temp = this.encGridData(buffer, data);
		
		this.dataBuffer.append(temp.toBytes());
	}
	/**
	 * The name shown comes from "filename", but the content is read from "filepath". File.length()
	 * returns 0 for a missing file, so then only the header lines are written. The bytes follow
	 * the length line directly with no trailing newline, so a reader can use the length to know
	 * where they end.
	 */
	private void writeFileDataEntry(ServiceData data) throws IOException {
		StringBuffer buffer = new StringBuffer(32*data.size());
		
		String filename = data.get("filename");
		String path     = data.get("filepath");
		
		File file = new File(path);
		long length = file.length();
		
		
		String nl = StringUtilities.LINE_SEP;
		buffer.append("[@file]").append(nl);
		buffer.append("filename=").append(filename).append(nl);
		buffer.append("length=").append(String.valueOf(length)).append(nl);
		this.dataBuffer.append(buffer.toString().getBytes());
		
		if ( length > 0 ) {
			log.debug("파일 출력전 filename='"+filename+"', length="+length);
			byte[] bytes = new byte[(int)length];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// readFully throws EOFException if the file holds fewer bytes than were measured.
				in.readFully(bytes);
			} finally {
				in.close();
			}
			this.dataBuffer.append(bytes);
			if ( log.isInfoEnabled() ) {
				log.info("파일 출력 완료 filename='"+filename+"', length="+length);
			}
		}
		
		
	}
	
	private void writeEmptyLine() throws IOException {
		String nl = StringUtilities.LINE_SEP;
		this.dataBuffer.append(nl.getBytes());
	}
	
	/**
	 * Uses repository.file from the shared Configuration when it is present and not blank;
	 * otherwise it uses the user.home system property.
	 */
	private String getFileRepository() {
		Configuration conf = ServiceManager.getConfiguration();
		String dir = (conf != null && conf.containsKey(KEY_FILE_REPOSITORY))
									? conf.getString(KEY_FILE_REPOSITORY) : DEFAULT_FILE_REPOSITORY;
		if (dir == null || dir.trim().length() == 0) {
			dir = DEFAULT_FILE_REPOSITORY;
		}
		return dir;
	}


	/**
	 * getEncColList must be non-null, because contains is called outside the try. The original
	 * bytes come back when the key is not listed, when JSESSIONID is absent, or when any exception
	 * is thrown, for example when no context was set. Otherwise the result is EwcCrypto's encoded
	 * string, keyed by the session id.
	 */
	private ByteBuffer encFreeData(String key, ByteBuffer orgData, ServiceData data) {
		
		ArrayList encCols = data.getEncColList();
		if (!encCols.contains(key)) {
			return orgData;
		}
		
		String rtn;
		try {
			EwcCrypto crypto = new EwcCrypto();
			Object sessionid = context.get("JSESSIONID");
			log.debug("복호화 (free data) 세션 ID  : " + sessionid);
			if (sessionid == null) return orgData;
			
			rtn = crypto.encodeData(orgData.toString(), 
					sessionid.toString());
			return new ByteBuffer(rtn);
		}
		catch (Exception e) {
			return orgData;
		}
	}

	private ByteBuffer encGridData(ByteBuffer orgData, ServiceData data) {
		
		ArrayList encCols = data.getEncColList();
		// For grids, only the marker ALL turns encryption on, and it then covers the whole
		// serialised block.
		if (!encCols.contains("ALL")) {
			return orgData;
		}
		
		String rtn;
		try {
			EwcCrypto crypto = new EwcCrypto();
			Object sessionid = context.get("JSESSIONID");
			log.debug("복호화 (grid data) 세션 ID  : " + sessionid);
			if (sessionid == null) return orgData;
			
			rtn = crypto.encodeData(orgData.toString(), 
					sessionid.toString());
			return new ByteBuffer(rtn);
		}
		catch (Exception e) {
			return orgData;
		}
	}

	/**
	 * Joins the elements with commas, e.g. [a, b, c] gives "a,b,c"; an empty list gives an empty
	 * string.
	 */
	private String arrayListToCvsType(ArrayList als) {
		Object[] obj = als.toArray();
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i < obj.length; i++) {
			sb.append(obj[i]);
			
			if (i < obj.length-1) {
				sb.append(",");	
			}
		}
		return sb.toString();
	}
	
	public void setContext(Hashtable context) {
		this.context = context;
	}

	/**
	 * ENC_COMPRESS encrypts and then compresses, while COMPRESS_ENC compresses and then encrypts.
	 * A null or unknown mode returns the input unchanged.
	 */
	protected ByteBuffer convertData(ByteBuffer beforeBuffer, String convertType) {
		
		if (ENC.equals(convertType)) {
			return convertEnc(beforeBuffer);
		} else if (ENC_COMPRESS.equals(convertType)) {
			return ZipUtil.convertCompress(convertEnc(beforeBuffer));
		} else if (COMPRESS.equals(convertType)) {
			return ZipUtil.convertCompress(beforeBuffer);
		} else if (COMPRESS_ENC.equals(convertType)) {
			return convertEnc(ZipUtil.convertCompress(beforeBuffer));
		} else {
			return beforeBuffer;
		}
	}
	
	/**
	 * Returns its input as it is, so the encryption step in convertData changes nothing unless a
	 * subclass overrides this method.
	 */
	protected ByteBuffer convertEnc(ByteBuffer orgBuffer) {
		return orgBuffer;
	}
	
}
