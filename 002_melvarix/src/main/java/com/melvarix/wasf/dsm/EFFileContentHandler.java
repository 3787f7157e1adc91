package com.melvarix.wasf.dsm;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.protocol.EFFileURLConnection;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 외부 Protocol 에서 들어온 Byte[] 를 Map파일 해석하여 결과를 RecordSet으로 만드는 Class 이다.
 */

public class EFFileContentHandler extends EFContentHandler {

	static Log log = LogFactory.getLog(EFFileContentHandler.class);

    /**
     * 생성자
     */
	public EFFileContentHandler() {		
	}

	/**
	 * 생성자
	 * @param context 
	 */
	public EFFileContentHandler(WasfContext context) {
        super(context);
	}

	/**
	 * Protocol 에서 반환된 객체를 RecordSet으로 해석한다.
	 * @param obj
	 * @return Object recodset
	 */
	public Object getContent(Object obj) { 
		log.debug("getContent() started");

		EFFileURLConnection uc = (EFFileURLConnection)obj;	
		byte[] content=null;

		EFRecordSet recordSet= new EFRecordSet();
		String file = uc.getPROTOCOL().getFile(); 
		String mapFile = uc.getPROTOCOL().getRef(); 
		file = file.startsWith(File.separator) ? file.substring(1) : file;
		
		try {
			content = getRawData(uc);
			log.debug("파일내용=["+new String(content)+"]");
		} catch (Exception e) {
			log.error("getContent() : Exception : "+e.getMessage(),e);
			recordSet.setWASFResult(99999,e.getMessage());
			return recordSet;
		}
	
		try {
		    recordSet = getEFRecordSet(file,content);
		}catch (Exception e){ 
			log.error("getContent() : getEFRecordSet() : "+e.getMessage());
			recordSet.setWASFResult(99999,e.getMessage());
			return recordSet;
		}

	
		log.debug("getContent() ended");
		return recordSet;
	}




	/**
	 * Reads the local file of the connection and deletes it afterwards.
	 * A read failure is swallowed and the content read so far (or null) is returned.
	 * @param uc
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] getRawData(EFFileURLConnection uc) throws Exception {

		log.debug("getRawData() : Start " );
		
		byte[] content = null;
	
		String filename = uc.getLocalFileName();
	
		FileInputStream fins 	= null;
		File infile 			= null;
		int insize 			= 0;	
		try {		
	 	
		    infile  = new File(filename);
	 	
		    insize  = (int)infile.length(); 
		    content = new byte[insize];
	 	
		    fins    = new FileInputStream(infile);
		    
		    fins.read(content);
		    fins.close();
		    infile.delete();
	
		} catch(Exception ae) {

 		    ae.printStackTrace();		
			throw ae;

		}finally {
		    if(fins != null) fins.close();   	
			log.debug("getRawData() : End " );
			return content;
		}
	}
}
