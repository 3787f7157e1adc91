/*
 * Turns a ServiceResponse into an INI-style text body and sends it with a length prefix. write
 * walks the ServiceDataList in order and hands each ServiceData to a section writer chosen by its
 * data type. Each writer emits a header block, then its entries. Every section is gathered in one
 * ByteBuffer so the total byte count is known before anything reaches the stream. Free and grid
 * entries may be encrypted with EwcCrypto, keyed by the JSESSIONID in the Hashtable passed to
 * setContext, so setContext has to run before write for encryption to take effect.
 */
package com.melvarix.ewc.service;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.common.io.ByteBuffer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.io.StreamUtilities;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.util.WasfUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IniCBServiceResponseWriter implements ServiceResponseWriter{
	
	static Log log = LogFactory.getLog(IniServiceResponseWriter.class);

	private static final String KEY_FILE_REPOSITORY = "repository.file";

	private static final String DEFAULT_FILE_REPOSITORY = System.getProperty("user.home");

	private static final String ENTRY_TYPE_STR = "type";
	private static final String ENTRY_DATA_TYPE_STR = "dataType";
	private static final String ENTRY_TARGET_TYPE_STR = "targetType";
	private static final String ENTRY_IMAGE_TYPE_STR = "image";
	private static final String ENTRY_ENC_COLS_STR = "enc_cols";
	
	/**
	 * Width of the decimal length prefix sent ahead of the body; a 1234-byte body is announced as
	 * "0001234".
	 */
	private static final int SEND_STR_LENG_SIZE = 7;
	
	WasfUtil wu = WasfUtil.getInstance();
	
	/**
	 * Stays null until setContext is called; only its JSESSIONID entry is read, as the encryption
	 * key.
	 */
	private Hashtable context = null;

	/**
	 * Ini 형태로 데이타를 작성한다. 이는 서비스 데이타 포맷 정의를 따른다.:
	 * <pre>
	 *  -------- 서비스 요청/응답 데이타 --------
	 *  
	 *  ; 요청/응답 - 요청시만 데이타가 있다.
	 *  [@head]
	 *  @type=free(추가)
	 *  @dataType=gridColumnData
	 *  ;처리결과(0:성공, 1:실패)
	 *  @result=1
	 *  ;처리 메시지(오류, 업데이트, 입력, 삭제 성공, 폼메뉴 전개 성공)
	 *  @message=폼메뉴 전개 성공
	 *  
	 *  ; 요청 - 요청시만 데이타가 있다.
	 *  [%REQ]
	 *  @dataType=gridColumnData
	 *  @type=nothing(무시)
	 *  
	 *  ;년도값
	 *  @yearVal=2013
	 *  ;자료구분/공종값
	 *  @secVal=예산, 구조물
	 *  ;기간 시작값(YYYYMMDD)
	 *  @fromDt=20130101
	 *  ;기간 종료값(YYYYMMDD)
	 *  @toDt=20131231
	 *  
	 *  ;조회 자료목록
	 *  [TL]
	 *  @dataType=gridRowData
	 *  @type=full(삭제후 추가)
	 *  @targetType=tableList
	 *  
	 *  ;목록구분
	 *  @column=listType|listTypeNm
	 *  ; 아래는 데이타 (로우매핑)
	 *  9999=01｜토질토목 예정기술자
	 *  9998=01｜토질토목 예정기술자
	 *  .... (생략) ...
	 *  -------- 종료 --------
	 *  
	 *  * ;----- 파일 정보 -----
	 *  * [@file]
	 *  * @dataType=file
	 *  * @header=OK(filePath)
	 *  @filename=2210101_20120923132611370
	 *  @length=14523
	 *  ; 파일 데이타 (14523 길이의 바이트 배열)
	 *  .....
	 *  ~~~~~~~~ 종료 ~~~~~~~~
	 *  
	 * </pre> 
	 * 
	 */
	public void write(OutputStream out, ServiceResponse res) throws IOException {
		ServiceDataList list = res.getServiceDataList();
		// A response without a list writes nothing at all, not even the length prefix.
		if (list == null) {
			return;
		}

		int size = list.size();
		ByteBuffer bytebuf = new ByteBuffer();
		for (int i = 0; i < size; i++) {
			// A blank line goes before every section except the first, so sections are separated
			// but the body does not start with an empty line.
			if (i > 0) {
				this.writeEmptyLine(bytebuf);
			}
			ServiceData data = list.get(i);
			log.debug("ServiceData 출력 = " + "[" + data.toSimpleString() + "]");
			// The switch has no default, so a ServiceData whose data type matches none of these
			// cases is left out of the body without any error.
			switch (data.getDataType()) {
			case ServiceData.DATA_TYPE_FREE :
				this.writeFreeData(bytebuf, data);
				break;
			case ServiceData.DATA_TYPE_GRID_COLUMN :
				this.writeGridColumnData(bytebuf, data);
				break;
			case ServiceData.DATA_TYPE_GRID_ROW :
				this.writeGridRowData(bytebuf, data);
				break;
			case ServiceData.DATA_TYPE_FILE :
				// writeFileDataEntry writes to an OutputStream rather than a ByteBuffer, so it
				// writes into a memory stream first; the whole file is then held in memory to keep
				// the length prefix exact.
				ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
				this.writeFileData(fileOut, data);
				bytebuf.append(fileOut.toByteArray());
				break;
			}
		}	
		
		// 본문 길이를 7자리로 앞에 붙여 전송한다.
		final String dataLen = wu.lpad(String.valueOf(bytebuf.toBytes().length), SEND_STR_LENG_SIZE, '0');         
		out.write(dataLen.getBytes());
		out.write(bytebuf.toBytes());
	}

	private void writeFreeData(ByteBuffer bytebuf, ServiceData data)
	throws IOException
	{
		this.writeHeaderEntry(bytebuf, data);
		this.writeFreeDataEntry(bytebuf, data);
	}

	private void writeGridColumnData(ByteBuffer bytebuf, ServiceData data)
	throws IOException
	{
		this.writeHeaderEntry(bytebuf, data);
		this.writeGridColumnDataEntry(bytebuf, data);
	}
	
	private void writeGridRowData(ByteBuffer bytebuf, ServiceData data)
	throws IOException
	{
		this.writeHeaderEntry(bytebuf, data);
		this.writeGridRowDataEntry(bytebuf, data);
	}

	private void writeFileData(OutputStream out, ServiceData data)
	throws IOException
	{
		this.writeFileDataEntry(out, data);
	}

	private void writeHeaderEntry(ByteBuffer bytebuf, ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		ByteBuffer buffer =  new ByteBuffer(64);
		buffer.append('[');
		if (data.getType() == 1) {
			buffer.append('@');
		}
		buffer.append(data.getName());
		buffer.append(']');
		buffer.append(nl);

		// 데이타 형태
		buffer.append('@').append(ENTRY_TYPE_STR).append('=');
		buffer.append(data.getTypeString()).append(nl);
		// 데이타 타입
		buffer.append('@').append(ENTRY_DATA_TYPE_STR).append('=');
		buffer.append(data.getDataTypeString()).append(nl);
		
		// 대상 아이디가 입력되어 있으면 출력을 해준다.
		String targetType = data.getTargetType();
		if (targetType.length() > 0 && !"nothing".equals(targetType)) {
		    buffer.append('@').append(ENTRY_TARGET_TYPE_STR).append('=');
		    buffer.append(targetType).append(nl);
		}
				
		// 이미지 변환 컬럼명 입력
		ArrayList imageColList = data.getImgColList();
		if (imageColList != null && imageColList.size() > 0) {
		    buffer.append('@').append(ENTRY_IMAGE_TYPE_STR).append('=');
		    buffer.append(arrayListToCvsType(imageColList)).append(nl);
		}
		
		// 암호화 컬럼명 입력
		ArrayList encColList = data.getEncColList();
		if (encColList != null && encColList.size() > 0) {
		    buffer.append('@').append(ENTRY_ENC_COLS_STR).append('=');
		    buffer.append(arrayListToCvsType(encColList)).append(nl);
		}
		
		bytebuf.append(buffer.toBytes());
	}
	
	private void writeFreeDataEntry(ByteBuffer bytebuf, ServiceData data) throws IOException {
		// The capacity of 32 bytes per entry is only a starting size hint.
		ByteBuffer buffer = new ByteBuffer(32 * data.size());
		String nl = StringUtilities.LINE_SEP;
		Object[] keys = data.keys();
		for (int i = 0, length = keys.length; i < length; i++) {
			Object value = data.getObject(keys[i].toString());
			// 데이타 암호화 
			value = encFreeData(keys[i].toString()  ,   new ByteBuffer().append(value)  ,  data);
			buffer.append(keys[i]).append('=').append( StringUtilities.processSeparatorToC(new ByteBuffer().append(value)) );
			buffer.append(nl);
		}
		bytebuf.append(buffer.toBytes());
	}
	
	/**
	 * Writes one "key=v1｜v2｜..." line per key. The whole block is encrypted at once, and only when
	 * enc_cols contains "ALL"; naming a single column does nothing here.
	 */
	private void writeGridColumnDataEntry(ByteBuffer bytebuf, ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		final char delimiter = '｜';
		ByteBuffer buffer = new ByteBuffer(128 * data.size());
		
		Object[] keys = data.keys();
		int length = keys.length;
		int valueLength = 0;
		for (int i = 0; i < length; i++) {
			buffer.append(keys[i]).append('=');
			Object[] values = data.values(keys[i].toString());
			valueLength = values.length;
			for (int j = 0; j < valueLength; j++) {
				if (j > 0) {
					buffer.append(delimiter);
				}
				buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(values[j])));  
			}
			buffer.append(nl);
		}
		
		/*
		 *  데이터 암화화	 
		 *  ALL 이 enc_cols 로 지정되어 있으면 암호화한다.
		 */
		ByteBuffer temp = encGridData(buffer, data);
		bytebuf.append(temp.toBytes());
		
	}
	
	private void writeGridRowDataEntry(ByteBuffer bytebuf, ServiceData data) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		final char delimiter = '｜';
		ByteBuffer buffer = new ByteBuffer(128 * data.size());
		
		// 컬럼 배열 구성
		Object[] columns = data.values("column");
		// Assumes the data holds the "column" entry plus rows keyed "0" to "n-1". For example,
		// column plus rows 0, 1 and 2 gives a size of 4, so rowCount is 3 and keys "0" to "2" are
		// written.
		int rowCount = data.size() - 1;
		log.debug("rowCount = [" + rowCount + "], data = [" + data + "]");
		buffer.append("column").append('=');
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				buffer.append(delimiter);
			}
			buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(columns[i]))); 
		}
		buffer.append(nl);
		
		// 그리드 데이타 
		
		for(int j = 0; j < rowCount; j++) {
				String key = String.valueOf(j);
				Object[] row = data.values(key);
				buffer.append(key).append('=');
				for(int k = 0; k < row.length; k++) {
					buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(row[k])));
					// The delimiter goes between cells only, so a row of three values gives
					// "a｜b｜c" with no trailing separator.
					if(k < row.length - 1) {
						buffer.append("｜");
					}
				}
				buffer.append(nl);
		}

		/*
		 *  데이터 암화화
		 *  'ALL' 이 enc_cols 로 지정되어 있으면 암호화한다.	 
		 */
		ByteBuffer temp = encGridData(buffer, data);
		bytebuf.append(temp.toBytes());
	
	} 
	
	private void writeFileDataEntry(OutputStream out, ServiceData data) throws IOException {
		ByteBuffer buffer = new ByteBuffer(32 * data.size());
		ByteBuffer dummy = new ByteBuffer();
		String filename = data.get("filename");
		String path = data.get("filepath");
		
		File file = new File(path);
		long length = file.length();

		String nl = StringUtilities.LINE_SEP;
		buffer.append("[@file]").append(nl);
		buffer.append("filename=").append(filename).append(nl);
		buffer.append("length=").append(String.valueOf(length)).append(nl);

		out.write(buffer.toBytes());
		
		if(length > 0){
			log.debug("파일 출력전 filename='" + filename + "', length=" + length);   
			StreamUtilities.copyFromFile(path, out);
			out.write(nl.getBytes());
			
			if (log.isInfoEnabled()) {
				log.info("파일 출력 완료 filename='" + filename + "', length=" + length);
			}
		}
	}

	private void writeEmptyLine(ByteBuffer bytebuf) throws IOException {
		String nl = StringUtilities.LINE_SEP;
		bytebuf.append(nl.getBytes());
	}
	
	/**
	 * 저장 경로를 구한다.
	 */
	private String getFileRepository() {
		String dir = null;
		Configuration conf = ServiceManager.getConfiguration();
		if (conf != null && conf.containsKey(KEY_FILE_REPOSITORY)) {
			dir = conf.getString(KEY_FILE_REPOSITORY);
		} else {
			dir = DEFAULT_FILE_REPOSITORY;
		}

		if (dir == null || dir.trim().length() == 0) {
			dir = DEFAULT_FILE_REPOSITORY;
		}

		return dir;
	}
	
	/**
	 * 암호화 수행
	 * 
	 * @param key
	 * @param orgData
	 * @param data
	 * @return
	 */
	private ByteBuffer encFreeData(String key, ByteBuffer orgData , ServiceData data) {
	       
        ArrayList encCols = data.getEncColList();
 
        // 암호화 대상이 아닌경우 
        if (! encCols.contains(key)) {
           return  orgData; 
        }
        
        try{
            // 암호화 
            EwcCrypto crypto = new EwcCrypto();
            
            Object sessionid = context.get("JSESSIONID") ;
            // Logs only whether a session ID exists, masking its value.
            log.debug( "복호화 (free data) 세션 ID  : " + (sessionid != null ? "****" : null) );
            
            if (sessionid != null ){
                String rtn = crypto.encodeData(orgData.toString() ,  sessionid.toString() ) ;              
                return new ByteBuffer( rtn);      
            }else{                   
                return orgData;        
            }                  
        }catch(Exception e ){        
           return orgData;
        } 
	}
	
	/**
	 * 암호화 수행
	 * 
	 * @param orgData
	 * @param data
	 * @return
	 */
	private ByteBuffer encGridData( ByteBuffer orgData , ServiceData data) {
	       
        // Uses the same fallbacks as encFreeData, but takes the whole grid text block and checks
        // enc_cols for the "ALL" marker instead of a column name.
        ArrayList encCols = data.getEncColList();
        
        // 암호화 대상이 아닌경우 
        if (! encCols.contains("ALL")) {
           return  orgData; 
        }
        
        try{
            // 암호화 
            EwcCrypto crypto = new EwcCrypto();           
            Object sessionid =  context.get("JSESSIONID") ;
            log.debug( "복호화 (grid data) 세션 ID  : " + (sessionid != null ? "****" : null) );
                        
            if (sessionid != null ){
                String rtn = crypto.encodeData(orgData.toString() ,  sessionid.toString() ) ;             
                return new ByteBuffer( rtn);      
            }else{                   
                return orgData;        
            }                  
        }catch(Exception e ){        
           return orgData;
        } 
    }
	
	private String arrayListToCvsType(ArrayList als)
	{
		// Joins with commas and no spaces; [a, b, c] becomes "a,b,c" and an empty list becomes "".
		Object[] obj = als.toArray();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i<obj.length ; i++) {
			sb.append(obj[i]);
			if (i < (obj.length-1))
				sb.append(",");
		}

		return sb.toString();
	}

	public void setContext(Hashtable context) {
		this.context = context;
	}

	@Override
	public void write(OutputStream out, ServiceResponse res,
			String convertType) throws IOException {
		// convertType is ignored; output is the same as the two-argument write.
		this.write(out, res);
	}

	@Override
	public ByteBuffer getOutputData() {
		// The body is written straight to the stream passed to write, so there is no buffer to
		// return.
		return null;
	}

}
