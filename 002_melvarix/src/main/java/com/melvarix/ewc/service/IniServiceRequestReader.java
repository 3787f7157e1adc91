/*
 * Parses an INI-style service request stream into a ServiceRequest holding one ServiceData per
 * bracketed section. read drives a loop over parseServiceData, which reads name=value entries
 * until the next section header and remembers that header in nextSectionName so the following call
 * starts there. Entries named type, dataType and target go to typed setters, other values are
 * stored according to the section's data type, and columns listed in enc_cols are decrypted with
 * the JSESSIONID from the context given to setContext. In a file section, the length entry
 * triggers copying that many raw bytes from the same stream into the repository directory. The
 * two-argument read can first decrypt and/or decompress the whole body.
 */
package com.melvarix.ewc.service;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.util.ZipUtil;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.io.LineInputStream;
import com.melvarix.ewc.io.StreamUtilities;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.ewc.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 서비스 데이타(INI 형식) 읽기용 클래스
 */
public class IniServiceRequestReader implements ServiceRequestReader {

	static Log log = LogFactory.getLog(IniServiceRequestReader.class);

	/**
	 * Configuration key naming the upload directory; when it is absent or blank, the JVM's
	 * user.home system property is used instead.
	 */
	private static final String KEY_FILE_REPOSITORY =  "repository.file";
	private static final String DEFAULT_FILE_REPOSITORY = System.getProperty("user.home");

	/**
	 * Codes returned by getEntryType and switched on in setEntryData; ENTRY_VALUE is the fallback
	 * for any name not matched.
	 */
	private static final int ENTRY_VALUE = 0;
	private static final int ENTRY_TYPE = 1;
	private static final int ENTRY_DATA_TYPE = 2;
	private static final int ENTRY_TARGET_TYPE = 3;

	private static final String ENTRY_TYPE_STR           = "type";
	private static final String ENTRY_DATA_TYPE_STR      = "dataType";
	private static final String ENTRY_TARGET_TYPE_STR    = "target";
	private static final String ENTRY_IMAGE_TYPE_STR     = "image";
	private static final String ENTRY_ENC_COLS_STR       = "enc_cols";

	/**
	 * Lookahead header: set when a section's entry loop meets the next header, then consumed and
	 * cleared at the start of the next parseServiceData call.
	 */
	private String nextSectionName;
    /**
     * Sections read so far in the current request; the file branch looks up the user and header
     * sections here, so those sections must appear before a file section.
     */
    private ServiceDataList list;
    
    /**
     * Request attributes given through setContext; only its JSESSIONID value is read, as the key
     * for enc_cols decryption.
     */
    private Hashtable context = null;

    /**
     * 섹션 단위로 ServiceData 를 읽어 요청을 구성
     */
	public ServiceRequest read(InputStream in) throws IOException {
		ServiceRequest req  = new ServiceRequest();        
		
        // Reset on each call so a reused reader carries no sections or pending header over from an
        // earlier stream.
        list = new ServiceDataList();
        nextSectionName = null;

        LineInputStream lineIn = new LineInputStream(in);
        // Each iteration yields one section; null means the stream ended before another header.
        while (true) {
            ServiceData data = parseServiceData(lineIn);
            if (data == null) {
                break;
            }
            list.add(data);
            log.debug("ServiceData 추가 : " + data.toSimpleString());
        }
        req.setServiceDataList(list);
        
        return req;
    }

    /**
     * 섹션 종료 처리
     */
    protected boolean isEndSection(String name) {
        return (name == null);
    }

    /**
     * 섹션별 데이터 분리
     */
    private ServiceData parseServiceData(LineInputStream in) throws IOException {
        String name = (nextSectionName == null)
                ? getSectionName(in)
                : nextSectionName;
        nextSectionName = null;
        
        if (isEndSection(name)) {
            return null;
        }

        // The file section is built with the extra arguments 2 and 4; the binary-copy branch below
        // runs only when getDataType() reports 4.
        ServiceData data = ("file".equals(name))  // 파일 업로드
                ? new ServiceData(name, 2, 4)
                : new ServiceData(name);
        
        String line;
        String filename = null;
        long length = 0;
        // Blank and ';' lines are ignored, a header closes this section, and any other line
        // without '=' aborts the whole read with an IOException.
        while ((line = in.readLine()) != null) {
            if (StringUtilities.isEmpty(line)  || isComment(line)) {
                continue;
            }
            if (isSection(line)) {
                nextSectionName = getSectionName(line);
                log.debug("section = '[@" + nextSectionName + "']");
                break;
            }
            if (!isEntry(line)) {
                throw new IOException("서비스 데이타 흐름의 규칙이 맞지 않습니다.");
            }
            String[] entry = getEntry(line, data);
            int entryType = getEntryType(entry[ENTRY_VALUE]);
            setEntryData(data, entryType, entry);
            
            // 파일 데이터는 length 항목 다음에 바이너리 내용이 이어짐
            if (data.getDataType() == 4 && entryType == ENTRY_VALUE && "length".equals(entry[ENTRY_VALUE])) {
               
            	// The binary content follows the length line directly in the stream, so it must be
            	// consumed here before the next readLine; the client's filename is read but then
            	// replaced.
            	filename = data.get("filename");
                length = Long.parseLong(data.get("length"));
                
                log.debug("파일 출력전 filename='" + filename + "', length=" + length);

            	long saveLength = length;

            	String userID = toSafeNamePart(list.get("user").get("userNo"));
            	String screenNo = toSafeNamePart(list.get("header").get("screenNo"));
            	// The stored name is userNo_screenNo_time, so user 'a/b' and screen '10' give
            	// 'a_b_10_' followed by the value of todaymiTime.
            	filename = userID + "_" + screenNo + "_" + DateUtilities.todaymiTime(); 

            	data.set("filename", filename);
            	
        		// Reads exactly length bytes from the shared stream, so the following readLine
        		// resumes right after the file content.
        		writeFile(filename, length, in);

            	if (length == saveLength) {
            		data.add("status", "OK" );
            	} else {
            		data.add("status", "NO" );
            	}
                if (log.isInfoEnabled()) {
                    log.info("파일 출력 완료 filename='" + filename + "', length=" + length);
                }                
            }
            
        }

        return data;
    }

    /**
     * 파일 데이터를 저장소에 기록, 파일명이 없으면 건너뜀
     */
    private void writeFile(String filename, long length, InputStream in) throws IOException {
    	// A blank filename still skips length bytes so the stream stays aligned with the next
    	// entry; a positive length is copied under the repository directory, and zero writes
    	// nothing.
    	String dir = getFileRepository();
        String path = dir + File.separatorChar + filename;
        if (filename == null  ||  filename.trim().length() == 0) {
            // skip
            in.skip(length);
        } else {
            // 파일 쓰기
            if (length > 0) {
                StreamUtilities.copyToFileByLength(in, dir, filename, length);
            }
        }
    }

    /**
     * 파일명 구성 값에서 경로 구분자와 상위 디렉토리 표기를 치환
     */
    private static String toSafeNamePart(String value) {
        if (value == null) {
            return null;
        }
        // Separators become '_' before '..' is collapsed to one '_', so 'x/../y' turns into
        // 'x_.._y' and then 'x___y'; null passes through unchanged.
        return value.replace('/', '_').replace('\\', '_').replace("..", "_");
    }

    /**
     * Used at the start of a section when no lookahead header is pending; only blank and comment
     * lines may come before the header, and null is returned at end of stream.
     */
    private String getSectionName(LineInputStream in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            log.debug("line = '" + line + "'");
            if (StringUtilities.isEmpty(line) || isComment(line)) {
                continue;
            }
            if (isSection(line)) {
                return getSectionName(line);
            }
            throw new IOException("서비스 데이타 흐름의 규칙이 맞지 않습니다.");
        }
        return null;
    }

    private String getSectionName(String line) {
        String s = line.trim();
        String sectionName = s.substring(1, s.length() - 1).trim();
        if (sectionName.length() > 0 && sectionName.charAt(0) == '@') {
            sectionName = sectionName.substring(1).trim();
        }
        return sectionName;
    }

    private String[] getEntry(String line) {
        return getEntry(line, null);
    }

    private String[] getEntry(String line, ServiceData data) {
        int index = line.indexOf('=');
        String name = line.substring(0, index).trim();
        String value = line.substring(index + 1);
        if (name.length() > 0 && name.charAt(0) == '@') {
            name = name.substring(1).trim();
        }
        
        // An enc_cols entry, in any letter case, adds its comma-separated names to the section's
        // decryption list, so only entries after it in the same section are decrypted.
        if(data!=null && name.toUpperCase().equals("ENC_COLS")){
        	String[] enc_cols = StringUtilities.split(value,",");
        	for(int i=0; i<enc_cols.length; i++){
        		data.addEncColList(enc_cols[i].trim());
        	}
        }
        
        if(data!=null && data.getEncColList()!=null){
        	
        	if(data.getEncColList().size() > 0 ) {
        		log.debug("복호화 할 대상 list :  " + data.getEncColList()  );
        	}
        
        	// Decryption failures, including a context never set through setContext, are only
        	// logged and leave the value as read; without a JSESSIONID the value is also kept.
        	if( data.getEncColList().contains(name) ){
        		try {
        			EwcCrypto crypto = new EwcCrypto();
					Object sessionid = context.get("JSESSIONID");
					log.debug("복호화 에러 : sessionid  "+(sessionid != null));
					if( sessionid != null ){
						value = crypto.decodeData(value,sessionid.toString());
					}
				} catch (Exception e) {
					log.debug("복호화 에러 : " + e.toString());
				}
        	}
        }
        
        return new String[] { name, value };
    }

    /**
     * Only exact, case-sensitive names are special; 'targetType' is accepted as an alias for
     * target.
     */
    private int getEntryType(String name) {
        if (ENTRY_TYPE_STR.equals(name)) {
            return ENTRY_TYPE;
        }
        if (ENTRY_DATA_TYPE_STR.equals(name)) {
            return ENTRY_DATA_TYPE;
        }
        if (ENTRY_TARGET_TYPE_STR.equals(name) || "targetType".equals(name)) {
            return ENTRY_TARGET_TYPE;
        }
        return ENTRY_VALUE;
    }

    private void setEntryData(ServiceData data, int entryType, String[] entry) {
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

    /**
     * Data types 2 and 3 store the value split on the full-width vertical bar U+FF5C as an array;
     * types 1, 4 and any other store the raw string.
     */
    private void setValueEntryData(ServiceData data, String[] entry) {
        final char delimiter = '\uFF5C'; // 전각문자
        switch (data.getDataType()) {
        case 1:
        case 4:
            data.add(entry[0], entry[1]);
            break;
        case 2:
        case 3:
            String[] values = StringUtilities.split(entry[1], delimiter);
            data.set(entry[0], values);
            break;
        default:
            data.add(entry[0], entry[1]);
            break;
        }
    }

    /**
     * A comment is a line whose first non-blank character is ';'; callers test for empty lines
     * before calling this.
     */
    private boolean isComment(String line) {
        return (line.trim().charAt(0) == ';');
    }

    /**
     * A header is any trimmed line that starts with '[' and ends with ']'; the text between is not
     * checked here.
     */
    private boolean isSection(String line) {
        String s = line.trim();
        int length = s.length();
        if (s.charAt(0) == '['  &&  s.charAt(length - 1) == ']') {
            return true;
        }
        return false;
    }

    /**
     * Only the presence of '=' decides, so an entry with an empty name is accepted.
     */
    private boolean isEntry(String line) {
        int index = line.indexOf('=');
        if (index == -1) {
            return false;
        }
        String name = line.substring(0, index).trim();
        if (name.length() > 0 && name.charAt(0) == '@') {
            name = name.substring(1).trim();
        }
        return true;
    }
       
    /**
     * A configured but blank directory also falls back to user.home.
     */
    private String getFileRepository() {
        Configuration conf = ServiceManager.getConfiguration();
        String dir = (conf != null  &&  conf.containsKey(KEY_FILE_REPOSITORY))
            ? conf.getString(KEY_FILE_REPOSITORY)
            : DEFAULT_FILE_REPOSITORY;
        if (dir == null  ||  dir.trim().length() == 0) {
            dir = DEFAULT_FILE_REPOSITORY;
        }
		return dir;
	}

	@Override
	public void setContext(Hashtable hash) {
		this.context = hash;
	}

	@Override
	public ServiceRequest read(InputStream in, String convertType) throws IOException{
		
    	// Without a convert type the stream is parsed directly, with no buffering.
    	if(convertType == null){
    		return read(in);
    	}
    	
    	// The whole body is buffered one byte at a time, because decryption and decompression work
    	// on the complete byte array.
    	ByteBuffer beforeBuffer = new ByteBuffer();		// 변환 전 원본 데이터
		int i = -1;
		while ((i = in.read()) != -1) {		
			beforeBuffer.append(i);
    	}
    	
		ByteBuffer afterBuffer = null;
		
		// The type name fixes the order: 'DEC&DECOMPRESS' decrypts and then decompresses,
		// 'DECOMPRESS&DEC' does the reverse, and an unrecognised type parses the buffered bytes
		// unchanged.
		if(	"DEC".equals(convertType)){
			afterBuffer = this.convertDec(beforeBuffer);
		} else if("DEC&DECOMPRESS".equals(convertType)){
			afterBuffer = ZipUtil.convertDecompress( this.convertDec(beforeBuffer) );
		} else if("DECOMPRESS".equals(convertType)){
			afterBuffer = ZipUtil.convertDecompress( beforeBuffer );
		} else if("DECOMPRESS&DEC".equals(convertType)){
			afterBuffer = this.convertDec( ZipUtil.convertDecompress( beforeBuffer ) );
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(beforeBuffer.toBytes());
			return read(bais);
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(afterBuffer.toBytes());
        return read(bais);
    
    }
	
	/*
	 * 고정 키로 요청 데이터 복호화, 실패 시 원본 반환
	 */
    protected ByteBuffer convertDec(ByteBuffer orgBuffer ){
    	// Decrypts the whole buffer with the literal string below as key instead of a session
    	// value; on any exception it logs and returns the original buffer, so parsing goes on with
    	// the undecrypted bytes.
    	EwcCrypto crypto = new EwcCrypto();
    	
    	try {
    		Object sessionid = "DECRYPT_KEY_PLACEHOLDER"; // 세션키 대신 고정 복호화 키 사용
        	if( sessionid != null ){
    			byte[] rtn = crypto.decodeData(orgBuffer.toBytes(), sessionid.toString() );
    			log.debug("복호화된 데이터 : "+new String(rtn));
    			return new ByteBuffer().append(rtn);
    		}
		} catch (Exception e) {
			log.debug("복호화 에러 : ",e);
			log.debug("복호화실패 데이터 : "+new String(orgBuffer.toString()));
			return orgBuffer;
		}
    	return orgBuffer;
    }

}
