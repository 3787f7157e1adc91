package com.melvarix.ewc.service;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.util.ZipUtil;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.io.StreamUtilities;
import com.melvarix.ewc.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Response 객체를 클라이언트로 내보낸다.
 * <p>
 * 포맷에 대해서 설명한다.
 * <pre>
 * ServiceData 하나는 다음과 같이 출력된다. (PERSISTENT 타입이면 이름 앞에 @가 붙는다.)
 *	[서비스명1]
 *	@type=...
 *	@dataType=...
 *	@targetType=...
 *	@image=col1,col2
 *	@enc_cols=ALL
 *	key1=value1｜value2｜value3
 *	key2=value1｜value2
 *
 *	[서비스명2]
 *	..
 * 
 * 파일 데이터는 다음과 같이 출력되며, 그 뒤에 파일 내용이 이어진다.
 *
 * [@file]
 * filename=xxx
 * length=1000
 * </pre>
 * 
 * convertType에 따라 출력 데이터를 암호화 및 압축한다.
 */
public class IniServiceResponseWriter
implements ServiceResponseWriter {
    static Log log = LogFactory.getLog(IniServiceResponseWriter.class);

    private final static String KEY_FILE_REPOSITORY = "repository.file";
    private final static String DEFAULT_FILE_REPOSITORY = System.getProperty("user.home");

    private final static String ENTRY_TYPE_STR = "type";
    private final static String ENTRY_DATA_TYPE_STR = "dataType";
    private final static String ENTRY_TARGET_TYPE_STR = "targetType";
    private final static String ENTRY_IMAGE_TYPE_STR = "image";
    private final static String ENTRY_ENC_COLS_STR = "enc_cols";    //암호화컬럼

    
    private ByteBuffer dataBuffer = null; //그 외 데이터
    private String convertType = null; //변환 타입 (압축, 암호화 및 압축, 둘다인지 아무것도 아닌지)
    private Hashtable context = null;

    /**
     * Request 객체를 기록한다.
     * ServiceResponse객체의 데이터를 클라이언트로 전송한다.
     * (ServiceDataList의 ServiceData개수만큼 루프)
     */
    public void write(OutputStream out, ServiceResponse res) throws IOException {
        this.write(out, res, null);
    }

    /**
     * Request 객체를 기록한다.
     * ServiceResponse객체의 데이터를 클라이언트로 전송한다.
     * (ServiceDataList의 ServiceData개수만큼 루프)
     */
    public void write(OutputStream out, ServiceResponse res, String convertType) throws IOException {
        dataBuffer = new ByteBuffer();
        this.convertType = convertType;
        //
        // 1. 클라이언트로 전달될 데이터를 생성한다. 
        ServiceDataList list = res.getServiceDataList();
        if (list == null) return;
        int size = list.size();
        for (int i=0; i<size; i++) {
            if (i > 0) writeEmptyLine(out);
            ServiceData data = list.get(i);
            log.debug("ServiceData 출력 = [" + data.toSimpleString() + "]");
            switch (data.getDataType()) {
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
            }
        }

        //
        // 2. 형변환 처리가 필요한 경우 처리한 후 결과를 전송한다. 
        //
        if(null == convertType){
        	//형변환 처리가 불필요한 경우 그냥 바로 전송한다.
        	out.write(dataBuffer.toBytes());
        }else{
        	//형변환 처리 필요
        	ByteBuffer rtnLast = convertData(dataBuffer, convertType);
        	out.write(rtnLast.toBytes());
        }
    }

    /**
     * 변환 전 데이터를 반환한다.
     * @return 변환 전 데이터
     */
    public ByteBuffer getOutputData(){
    	return dataBuffer;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    private void writeFreeData(OutputStream out, ServiceData data) throws IOException {
        // 7. Header -------------------------------------------------
        writeHeaderEntry(out, data);
        // 8. 자유형 데이터 처리 -------------------------------------
        writeFreeDataEntry(out, data);
    }

    private void writeGridColumnData(OutputStream out, ServiceData data) throws IOException {
        // 3. Header -------------------------------------------------
        writeHeaderEntry(out, data);
        // 4. Grid Column 처리 ---------------------------------------
        writeGridColumnDataEntry(out, data);
    }

    private void writeGridRowData(OutputStream out, ServiceData data) throws IOException {
        // 5. Header -------------------------------------------------
        writeHeaderEntry(out, data);
        // 6. Grid Row 처리 ------------------------------------------
        writeGridRowDataEntry(out, data);
    }

    private void writeFileData(OutputStream out, ServiceData data) throws IOException {
        // 9. FileData 처리 --------------------------------------------
        writeFileDataEntry(out, data);
    }

    /**
     * ServiceData 의 Header를 생성한다.
     **/
    private void writeHeaderEntry(OutputStream out, ServiceData data) throws IOException {
        String nl = StringUtilities.LINE_SEP;
        StringBuffer buffer = new StringBuffer(64);
        buffer.append('[');
        if (data.getType() == 1)
            buffer.append('@');
        buffer.append(data.getName());
        buffer.append(']');
        buffer.append(nl);
        buffer.append('@').append(ENTRY_TYPE_STR).append('=');
        buffer.append(data.getTypeString()).append(nl);
        buffer.append('@').append(ENTRY_DATA_TYPE_STR).append('=');
        buffer.append(data.getDataTypeString()).append(nl);

        String targetType = data.getTargetType();
        if (targetType.length() > 0){
            if(targetType != "nothing"){
                //nothing 속성은 보내지 않는다.
                buffer.append('@').append(ENTRY_TARGET_TYPE_STR).append('=');
                buffer.append(targetType).append(nl);
            }
        }

        //이미지 컬럼 리스트
        ArrayList imageColList = data.getImgColList();
        if (imageColList != null && imageColList.size() > 0){
            buffer.append('@').append(ENTRY_IMAGE_TYPE_STR).append('=');
            buffer.append(arrayListToCvsType(imageColList)).append(nl);
        }

        //암호화컬럼 리스트
        ArrayList encColList = data.getEncColList();
        if (encColList != null && encColList.size() > 0){
            buffer.append('@').append(ENTRY_ENC_COLS_STR).append('=');
            buffer.append(arrayListToCvsType(encColList)).append(nl);
        }

        //header entry를 dataBuffer에 추가한다.
        dataBuffer.append(buffer.toString().getBytes());
    }

    /**
     * 자유 data를 생성한다.
     */
    private void writeFreeDataEntry(OutputStream out, ServiceData data) throws IOException {
        //
        // 키-값 쌍으로 구성되는 자유 데이터를 변환한다.
        //
    	ByteBuffer buffer = new ByteBuffer(32 * data.size());

        String nl = StringUtilities.LINE_SEP;
        Object[] keys = data.keys();
        int len = keys.length;
        Object value = null;
        for (int i=0; i<len; i++) {
        	//키에 대한 값을 받아온다.
            value = data.getObject(keys[i].toString());
            
            //자유데이터가 암호화 대상이면 암호화한다.
            value = encFreeData(keys[i].toString(), new ByteBuffer().append(value), data);
            
            //구분자 처리를 해 버퍼에 적는다.
            buffer.append(keys[i]).append('=').append(StringUtilities.processSeparatorToC(new ByteBuffer().append(value)));
            buffer.append(nl);
        }

        //버퍼의 내용을 dataBuffer에 추가한다.
    	dataBuffer.append(buffer.toBytes());
    }

    /**
     * GridColumn data를 생성한다.
     */
    private void writeGridColumnDataEntry(OutputStream out, ServiceData data) throws IOException {
        //
        // 키-값배열 쌍으로 구성되는 Grid(Column) 데이터를 변환한다.
        //
        String nl = StringUtilities.LINE_SEP;
        char separator = '｜';
        ByteBuffer buffer = new ByteBuffer(128 * data.size()); //용량을 넉넉하게 확보 (128)
        
        Object[] keys = data.keys();
        int len = keys.length;
        int len2 = 0;
        for (int i=0; i<len; i++) {
            buffer.append(keys[i]).append('=');
            Object[] values = data.values(keys[i].toString());
            len2 = values.length;
            for (int j=0; j<len2; j++) {
                if (j > 0) buffer.append(separator); //구분자 넣기 위해 (맨 처음에는 안쓴다.)
                //아래 메소드는 암호화를 위해서가 아닌 그저 구분자(ASCII CODE에 없는) 작업 처리를 위해서
                buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(values[j])));
            }
            buffer.append(nl);
        }

        //암호화 대상이면 그리드 데이터를 암호화한다.
        ByteBuffer temp = encGridData(buffer, data);
        
        dataBuffer.append(temp.toBytes());
    }

    /**
     * GridRow data를 생성한다.
     */
    private void writeGridRowDataEntry(OutputStream out, ServiceData data) throws IOException {
        //
        // 키-값배열 쌍으로 구성되는 Grid(Row) 데이터를 변환한다.
        //
        String nl = StringUtilities.LINE_SEP;
        char separator = '｜';
        ByteBuffer buffer = new ByteBuffer(128 * data.size()); //용량을 넉넉하게 확보 (128Byte * 건수)
        
        Object[] columns = data.values("column");
        
        int rowCount = data.size() - 1; // 'column' name will reduce a size
        log.debug("rowCount = [" + rowCount + "], data = [" + data + "]");

        //컬럼명 행 쓰기 (column=컬럼1｜컬럼2｜...)
        buffer.append("column").append('=');
        for (int i=0; i<columns.length; i++) {
            if (i > 0) buffer.append(separator);

            //구분자를 처리해 버퍼에 적는다.
            buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(columns[i])));
        }
        buffer.append(nl);
        
        for (int j=0; j<rowCount; j++) {
                String key = String.valueOf(j);
                Object[] row = data.values(key);
                buffer.append(key).append('=');
                for(int k=0; k<row.length; k++) {
                    //구분자 처리
                	buffer.append(StringUtilities.processSeparatorToC(new ByteBuffer().append(row[k])));
                	if(k<row.length-1){
                		//맨 마지막에는 구분자 추가 안함 
                		buffer.append("｜");
                	}
                }
                buffer.append(nl);

        }

        //암호화 대상이면 그리드 데이터를 암호화한다.
        ByteBuffer temp = encGridData(buffer, data);
        dataBuffer.append(temp.toBytes());
    }

    /**
     * Response로부터 파일데이터를 읽어서 dataBuffer에 추가한다.
     **/
    private void writeFileDataEntry(OutputStream out, ServiceData data) throws IOException {
        StringBuffer buffer = new StringBuffer(32 * data.size());

        String filename = data.get("filename"); //전송할 이름
        String path = data.get("filepath");     //실제 파일 경로
        File file = new File(path);
        long length = file.length();            //파일 크기
        
        String nl = StringUtilities.LINE_SEP;
        buffer.append("[@file]").append(nl);
        buffer.append("filename=").append(filename).append(nl);
        buffer.append("length=").append(String.valueOf(length)).append(nl);
        dataBuffer.append(buffer.toString().getBytes()); //헤더를 dataBuffer에 추가한다.

        //실제 파일 데이터를 읽어서 dataBuffer에 추가한다.
        if (length > 0) {
            log.debug("파일 출력전 filename='" + filename + "', length=" + length);
            ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
            StreamUtilities.copyFromFile(path, fileOut);
            dataBuffer.append(fileOut.toByteArray());
            dataBuffer.append(nl.getBytes()); //ServiceData 끝을 의미
            if (log.isInfoEnabled()) {
                log.info("파일 출력 완료 filename='" + filename + "', length=" + length);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /**
     * Data 사이에 라인을 추가한다.
     */
    private void writeEmptyLine(OutputStream out) throws IOException {
        String nl = StringUtilities.LINE_SEP;
        dataBuffer.append(nl.getBytes());
    }

    /**
     * Repository 파일저장 디렉토리를 반환한다.
     */
    private String getFileRepository() {
        Configuration conf = ServiceManager.getConfiguration();
        String dir = (conf != null && conf.containsKey(KEY_FILE_REPOSITORY)) ?
                conf.getString(KEY_FILE_REPOSITORY) : DEFAULT_FILE_REPOSITORY;
        if (dir == null || dir.trim().length() == 0)
            dir = DEFAULT_FILE_REPOSITORY;
        return dir;
    }
    
    /**
     * 자유형데이터 암호화 (임시코드)
     * @param key 자유형 데이터 키
     * @param orgData 원본 데이터
     * @param data 자유형 데이터
     * @return 처리 결과를 포함한 자유형 데이터
     */
    private ByteBuffer encFreeData(String key, ByteBuffer orgData, ServiceData data){
        

        ArrayList encCols = data.getEncColList(); //암호화 컬럼들
        if(!encCols.contains(key)) {
            //encCols에 반환할 컬럼값이 포함되어 있지 않으면 
            //원본 그대로 반환한다.
            return orgData;
        }

        //전달받은 키가 암호화 컬럼에 포함되어 있는 경우에만 암호화를 진행한다.
        try{
            EwcCrypto crypto = new EwcCrypto();
            
            Object sessionid = context.get("JSESSIONID"); //현재 세션의 id를 얻는다. (JSessionid 키)
            log.debug("복호화 (free data) 세션 ID  : " + sessionid);
            if(null != sessionid){
                //세션ID가 암호화를 위해 사용할 키 값이다.
                String rtn = crypto.encodeData(orgData.toString(), sessionid.toString());
                return new ByteBuffer(rtn);
            }

        }catch(Exception e){
            return orgData;
        }
        return orgData;
    }

    /**
     * 그리드데이터 암호화 (임시코드)
     * @param orgData 원본 데이터
     * @param data 그리드 데이터
     * @return 처리 결과를 포함한 그리드 데이터
     */
    private ByteBuffer encGridData(ByteBuffer orgData, ServiceData data){

        ArrayList encCols = data.getEncColList(); //암호화 컬럼들
        if(!encCols.contains("ALL")) {
            //그리드 데이터의 경우 ALL로 체크 (일단은 임시)
            return orgData;
        }

        //그리드데이터가 암호화 대상인 경우에만 암호화를 진행한다.
        try{
            EwcCrypto crypto = new EwcCrypto();

            Object sessionid = context.get("JSESSIONID"); //현재 세션의 id를 얻는다. (JSessionid 키)
            log.debug("복호화 (grid data) 세션 ID  : " + sessionid);
            if(null != sessionid){
                //세션ID가 암호화를 위해 사용할 키 값이다.
                String rtn = crypto.encodeData(orgData.toString(), sessionid.toString());
                return new ByteBuffer(rtn);
            }

        }catch(Exception e){
            return orgData;
        }
        return orgData;
    }

    

    private String arrayListToCvsType(ArrayList list){
        // ,로 구분된 String으로 만들어준다.
        Object[] obj = list.toArray();
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<obj.length; i++){
            sb.append(obj[i]);
            if(i<obj.length-1) sb.append(",");
        }
        return sb.toString();
    }
    
    /**
     * Context객체를 세팅한다.
     * @param context 세션 정보(JSESSIONID)를 담은 context
     */
    public void setContext(java.util.Hashtable context){
    	this.context = context;
    }
    
    /**
     * 압축 및 암호화를 위해 데이터를 변환한다.
     * @param beforeBuffer 변환 전 데이터
     * @return 변환된 데이터
     */
    protected ByteBuffer convertData(ByteBuffer beforeBuffer, String convertType){
    	
    	if("ENC".equals(convertType)) {
    		//암호화만 작업
    		return convertEnc(beforeBuffer);
    	}else if("ENC&COMPRESS".equals(convertType)) {
    		//먼저 암호화 후 압축
    		return ZipUtil.convertCompress(convertEnc(beforeBuffer));
    	}else if("COMPRESS".equals(convertType)) {
    		//압축만 작업
    		return ZipUtil.convertCompress(beforeBuffer);
    	}else if("COMPRESS&ENC".equals(convertType)) {
    		//먼저 압축 후 암호화
    		return convertEnc(ZipUtil.convertCompress(beforeBuffer));
    	}else {
    		//타입이 지정되지 않은 경우 압축과 암호화를 하지 않고 바로 리턴한다.
    		return beforeBuffer;
    	}
    }

    /**
     * 암호화를 위해 데이터를 변환한다.
     * @param orgBuffer 원본 데이터
     * @return 암호화된 데이터, 에러 발생시 원본
     */
    protected ByteBuffer convertEnc(ByteBuffer orgBuffer){
    	EwcCrypto crypto = new EwcCrypto();
        try{
            Object sessionid = context.get("JSESSIONID"); //현재 세션의 id를 얻는다. (JSessionid 키)
            if(null != sessionid){
                byte[] rtn = crypto.encodeData(orgBuffer.toBytes(), sessionid.toString());
                return new ByteBuffer().append(rtn);
            }

        }catch(Exception e){
            //에러 발생시 원본을 반환한다.
            log.debug("암호화 에러 : ", e); 
            System.out.println("암호화 에러 : " + e);
            return orgBuffer;
        }
        return orgBuffer;
    }

    /**
     * ServiceRequest에서 transactionNo를 얻어오는 메소드 
     * @param req 요청
     * @return transactionNo, header가 없으면 null
     */
    private String getTransactionNo(ServiceRequest req){
    	ServiceDataList reqList = req.getServiceDataList(); //request (탑 단계에서 전달받은 데이터)
        ServiceData header = reqList.get("header");			//request에 header가 있는지 확인
        String tranNo = null;
        if(null != header) {
        	//헤더가 존재하며, 이 안에 붙어 온 transactionNo를 얻는다.
        	tranNo = header.get("transactionNo");
        }
        return tranNo;
    }
}
