package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.io.LineInputStream;
import com.melvarix.ewc.io.StreamUtilities;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.ewc.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IniCBServiceRequestReader implements ServiceRequestReader {

	static Log log = LogFactory.getLog(IniCBServiceRequestReader.class);
	
	
	private static final String KEY_FILE_REPOSITORY = "repository.file";
	
	private static final String DEFAULT_FILE_REPOSITORY = System.getProperty("user.home");

	private static final int ENTRY_VALUE = 0;
	private static final int ENTRY_TYPE = 1;
	private static final int ENTRY_DATA_TYPE = 2;
	private static final int ENTRY_TARGET_TYPE = 3;

	private static final String ENTRY_TYPE_STR = "type";
	private static final String ENTRY_DATA_TYPE_STR = "dataType";
	private static final String ENTRY_TARGET_TYPE_STR = "target";

	private String nextSectionName;

	private ServiceDataList list;

	private Hashtable context = null;

	/**
	 * Ini 형태의 파일을 읽어 처리한다. 이는 서비스 데이타 포맷 정의를 따른다.:
	 * <pre>
	 *  ;-------- 서비스 요청 데이타 --------
	 *  
	 *  ;----- Header 정보 -----
	 *  [@header]
	 *  @type=free(추가)
	 *  @dataType=freeData
	 *  
	 *  ;목적 서비스번호(4자리)
	 *  @screenNo=2210
	 *  ;목적시스템
	 *  @system=2
	 *  ;로그여부(0:안함, 1:함)
	 *  @logging=0
	 *  ; 권한 체크 여부 (0:안함, 1:함)
	 *  @authority=0
	 *  
	 *  ;----- 사용자 정보 -----
	 *  [@user]
	 *  @dataType=gridColumnData
	 *  ;사용자 번호
	 *  @userNo=111
	 *  ;사용자 이름
	 *  @userName=홍길동
	 *  
	 *  ;----- 자료 조건 -----
	 *  [CON1]
	 *  @dataType=gridColumnData
	 *  @type=full(삭제후 추가)
	 *  @targetType=자료조건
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
	 *  ------ 종료 ------
	 *  
	 *  ; 이미지 형식 (순번,순번,..)
	 *  @image=2
	 *  
	 *  ; 파일 정보
	 *  [@file]
	 *  @dataType=file
	 *  @filename=2210101_20120923132611370
	 *  @length=14523
	 *  ; 파일 데이타 (14523 길이의 바이트 배열)
	 *  .....
	 *  ; 파일 정보 끝
	 *  -------- 종료 --------  
	 *  
	 * </pre> 
	 */
	public ServiceRequest read(InputStream in) throws IOException {
		// The reader keeps per-request state in fields, so each call resets it. One instance must
		// not parse two streams at the same time.
		ServiceRequest req = new ServiceRequest();
		this.list = new ServiceDataList();
		this.nextSectionName = null;

		/*********** 공통 헤더 메타 바디 ***********/

		// 7자리 길이 정보 다음에 본문 데이타가 온다.
		byte[] dataLength = this.receive(in, 7);
		// The body is preceded by exactly 7 ASCII decimal digits giving its byte length. For
		// example, "0014523" means 14523 bytes follow. The whole body is buffered, so parsing
		// never reads past it into the next message.
		int datalengh = Integer.parseInt(new String(dataLength));
		byte[] datas = this.receive(in, datalengh);
		in = new ByteArrayInputStream(datas);

		LineInputStream lineIn = new LineInputStream(in);

		ServiceData data;
		while (true) {
			data = parseServiceData(lineIn);
			if (data != null) {
				this.list.add(data);
				log.debug("ServiceData 추가 : " +  data.toSimpleString());
			} else {
				break;
			}
		}

		req.setServiceDataList(this.list);
		return req;
	}

	/**
	 * 다음 섹션이 존재하는지 여부를 반환한다.
	 * null이 아닌 문자열이 입력되면 false를 반환한다. 
	 * 
	 * @param name 섹션명
	 * @return boolean 다음 섹션이 없으면 true, 아니면 false
	 */
	protected boolean isEndSection(String name) {
		return (name == null);
	}

	/**
	 * 다음 ServiceData 정보를 읽어와 파싱한다.
	 * 
	 * @param in 입력 스트림
	 * @return ServiceData 서비스 데이타 객체
	 * @throws IOException
	 */
	private ServiceData parseServiceData(LineInputStream in)
	throws IOException
	{
		// When the previous section ended, its loop consumed the next "[...]" line. That name is
		// carried over here instead of being read again.
		String name = (this.nextSectionName == null) ?
				getSectionName(in) : this.nextSectionName;
		this.nextSectionName = null;

		if (isEndSection(name)) {
			// 데이타 처리가 종료되면 반환한다.
			return null;
		}

		// A "file" section gets the file data type at construction, so raw file bytes are handled
		// even without a @dataType line.
		ServiceData data = ("file".equals(name)) ? new ServiceData(name, 2, ServiceData.DATA_TYPE_FILE) : new ServiceData(name);
		String line = in.readLine();

		while (line != null) {
			if ( ! StringUtilities.isEmpty(line) && ! isComment(line)) {
				// 주석이 아니면서 비어 있지 않은 라인인 경우를 처리한다.
				if (isSection(line)) {
					// 다음 섹션이 나타나면 섹션명을 저장해 두고
					// 현재까지의 데이타를 반환한다.
					this.nextSectionName = getSectionName(line);
					log.debug("section = '[@" + this.nextSectionName + "']" );
					break;
				} else if (isEntry(line)) {
					// 엔트리(@, =) 내의 검사한 경우를 처리한다.
					String[] entry = getEntry(line);
					int entryType = getEntryType(entry[ENTRY_VALUE]);
					setEntryData(data, entryType, entry);

					if (data.getDataType() == ServiceData.DATA_TYPE_FILE) {
						// DataType이 FILE 인 경우 파일 처리를 추가로 한다.
						// 일단 filename, length 까지 set을 한 후에 파일 내용을 쓰자.
						if (entryType == ENTRY_VALUE && ("length".equals(entry[ENTRY_VALUE]))) {
							String filename = data.get("filename");
							long length = Long.parseLong(data.get("length"));
							
							log.debug("파일 출력전 filename='" + filename + "', length=" + length);   
							
							boolean status = false;
							long saveLength = length;
							
							// 파일 이름 처리 : 사용자번호 + 화면번호 + 현재시각
							String userID = (String)((ServiceData) this.list.get("user")).get("userNo");
							String screenNo = (String)((ServiceData) this.list.get("header")).get("screenNo");
							filename = (userID + "_" + screenNo + "_" + DateUtilities.todaymiTime()).replace('/', '_').replace('\\', '_');
							
							data.set("filename", filename);
							// writeFile consumes exactly `length` bytes from the line stream. Line
							// parsing then resumes after the file content.
							this.writeFile(filename, length, in);
							
							if(length == saveLength){
								status = true;
							}else{
								status = false;
							}
							
							// 결과에 따른 성공 실패 처리
							if(status){
								data.add("status", "OK");
							}else{
								data.add("status", "NO");
							}
							
							if (log.isInfoEnabled()) {
								log.info("파일 출력 완료 filename='" + filename + "', length=" + length);
							}
						}
					}
				} else {
					System.out.println("서비스 데이타 흐름의 규칙이 맞지 않습니다.");
					throw new IOException("서비스 데이타 흐름의 규칙이 맞지 않습니다.");
				}
			}

			// The emptiness check runs before isComment and isSection because both read charAt(0).
			line = in.readLine();
		}

		return data;
	}

	/**
	 * With a blank filename the content bytes are skipped rather than stored. With length 0
	 * nothing is written.
	 */
	private void writeFile(String filename, long longth, InputStream in)
	throws IOException {
		
		// 파일 저장 위치
		String dir = this.getFileRepository();
		String filepath = dir + File.separatorChar + filename;

		// 파일명이 없으면 스트림에서 파일 내용만 건너뛴다.
		if (filename == null || filename.trim().length() == 0) {
			in.skip(longth); 
			return;
		}

		if(longth > 0){
			StreamUtilities.copyToFileByLength(in, dir, filename, longth); // 스트림에서 파일 내용을 읽어 저장한다.
		}

	}

	private String getSectionName(LineInputStream in) throws IOException {
		String line = in.readLine();
		while (line != null) {
			log.debug("line = '" + line + "'");
			if ( ! StringUtilities.isEmpty(line) && ! isComment(line)) {
				if (isSection(line)) {
					return getSectionName(line);
				} else {
					throw new IOException("서비스 데이타 흐름의 규칙이 맞지 않습니다.");
				}
			}

			line = in.readLine();
		}

		return null;
	}

	private String getSectionName(String line) {
		String section = line.trim();
		String name = section.substring(1, section.length() - 1).trim();
		if (name.length() > 0 && name.charAt(0) == '@') {
			name = name.substring(1).trim();
		}

		return name;
	}

	private String[] getEntry(String line) {
		int index = line.indexOf('=');
		String name = line.substring(0, index).trim();
		String value = line.substring(index + 1);

		if (name.length() > 0 && name.charAt(0) == '@') {
			name = name.substring(1).trim();
		}

		return new String[] { name, value };
	}

	private int getEntryType(String name) {
		if (ENTRY_TYPE_STR.equals(name)) {
			return ENTRY_TYPE;
		} else if (ENTRY_DATA_TYPE_STR.equals(name)) {
			return ENTRY_DATA_TYPE;
		} else if (ENTRY_TARGET_TYPE_STR.equals(name)) {
			return ENTRY_TARGET_TYPE;
		} else {
			return ENTRY_VALUE;
		}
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
		default:
			break;
		}
	}

	private void setValueEntryData(ServiceData data, String[] entry) {
		final char delimiter = '｜';

		switch (data.getDataType()) {
		case ServiceData.DATA_TYPE_FREE:
		case ServiceData.DATA_TYPE_FILE:
			data.add(entry[0], entry[1]);  break;
		case ServiceData.DATA_TYPE_GRID_COLUMN:
		case ServiceData.DATA_TYPE_GRID_ROW:
			String[] values = StringUtilities.split(entry[1], delimiter);
			data.set(entry[0], values);
			break;
		default :
			data.add(entry[0], entry[1]);
		}
	}

	private boolean isComment(String line) {
		return line.trim().charAt(0) == ';';
	}

	private boolean isSection(String line) {
		String section = line.trim();
		int length = section.length();
		if (section.charAt(0) == '[' && section.charAt(length - 1) == ']') {
			return true;
		} else {
			return false;
		}
	}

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
	 * Uses "repository.file" from the configuration. Falls back to user.home when the key is
	 * missing or blank.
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
	 * Loops because read may return fewer bytes than asked. Returns null if the stream ends before
	 * bsize bytes arrive.
	 */
	public byte[] receive(InputStream in, int bsize) throws SocketException, IOException {
	    byte[] data = new byte[bsize];
	    int readS = 0;
	    while (bsize > readS) {
	        int n = in.read(data, readS, bsize - readS);
	        if (n == -1) return null;
	        readS = readS + n;
	    }
	    return data;
	}
	public void setContext(Hashtable hash) {
		context = hash;
		
	}

	/**
	 * convertType is ignored.
	 */
	@Override
	public ServiceRequest read(InputStream in, String convertType )
			throws IOException {
		return this.read(in);
	}

}
