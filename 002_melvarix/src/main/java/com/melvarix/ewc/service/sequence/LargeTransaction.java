/*
 * Serves large result sets to a client in fixed-size batches of grid rows, running each request on
 * its own thread. A prior step calls generateSequenceKey to build a key and remember the list to
 * store, then saveServiceDataList to serialize that list into the repository directory under a
 * file name. A later "sequence" request names that file by its key. requestSequence reloads the
 * file, splits it into plain items and one-row-per-entry grid items, and sends batches of
 * perSeqCapa rows through LargeTransactionSocket until the data is used up. A "closeSequence"
 * request deletes the file, and errors go back through the shared res response.
 */
package com.melvarix.ewc.service.sequence;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.approval.ApprovalSocket;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.ewc.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * setRequest must be called before execute, because run reads req straight away and would fail on
 * a null request.
 */
public class LargeTransaction extends Thread{

	private ServiceRequest req;
	private ServiceResponse res;
	/**
	 * Set only by generateSequenceKey. This is the list that saveServiceDataList serializes, so
	 * generateSequenceKey must be called first.
	 */
	private ServiceDataList reqList;  //요청한 데이터가 저장된다.
	private ServiceDataList originalList; //generateSequenceKey로 받은 List
	private ServiceResource resource;
	private String repository;
	/**
	 * -1 means the stored data has not been loaded yet; the loop in requestSequence always runs at
	 * least once while it holds this value.
	 */
	private int dataTotalCount;
	private ApprovalSocket approvalSocket;
	/**
	 * Defaults to 3 rows per batch unless the configuration overrides it.
	 */
	private int perSeqCapa; //한번에 연속거래로 실어 보낼 grid 양
	/**
	 * Stays false unless the configuration sets it.
	 */
	private boolean deleteSeqFile; //연속거래 종료후 파일 삭제여부
	
	private String delim;  //sequenceKey 구분자
	
	static Log log = LogFactory.getLog(SequenceService.class);
	
	/**
	 * The literal defaults apply only when ServiceManager has no configuration; otherwise all
	 * three settings are read from it.
	 */
	public LargeTransaction() {		
		repository = "./repository/sequence";
		dataTotalCount = -1;
		perSeqCapa = 3;		
		delim = "_";
				
		log.debug("SequenceService Contructor --- 시작");
		res = new ServiceResponse();
		resource = ServiceManager.getServiceResource();
		Configuration config = ServiceManager.getConfiguration();				
						
		if( config != null ){		
			repository = config.getString("service.sequence.repository");			
			perSeqCapa = config.getInt("service.sequence.capacityPerSequence");	
			deleteSeqFile = config.getBoolean("service.sequence.deleteSeqFile");		
		}	
		log.debug("repository = ["+repository+"], perSeqCapa = ["+perSeqCapa+"]");
		log.debug("SequenceService Contructor --- 종료");
	}	
		
	/**
	 * Starts the thread and returns at once, so the response is filled in asynchronously by run.
	 */
	public void execute(){
		start();
	}
		
	/**
	 * Any serviceType other than the two handled values does nothing and leaves res as created.
	 */
	public void run(){	
		String serviceType = req.getServiceType();
		log.debug("LargeTransaction execute() --- 시작 : serviceType = ["+serviceType+"]");
		log.debug("\n\nreq = ["+req+"]");
		log.debug("\n\nres = ["+res+"]");		
		
		if("sequence".equals(serviceType))  //연속거래 요청
			requestSequence();
		else if("closeSequence".equals(serviceType))  // Server에서 연속거래 데이터 삭제
			requestCloseSequence();
		
		log.debug("execute() --- 종료");
	}
	
	/**
	 * Sends every remaining batch in one call. Each pass validates the request, reloads the stored
	 * file, rebuilds the grid rows and sends one batch, stopping at the first error it reports.
	 */
	private void requestSequence(){
		log.debug("requestSequence() --- 시작");
		ServiceData seqData = req.getServiceDataList().get("sequence");
		Vector data = null;
			
		//데이터 총수량을 모르거나, 요청 index가 데이터 총수량 범위 안에 있는 동안 perSeqCapa 단위로 반복
		for( int igridIndex = (seqData.get("gridIndex") == null || seqData.get("gridIndex").equals("")) ? -perSeqCapa : Integer.parseInt(seqData.get("gridIndex")); dataTotalCount == -1 || dataTotalCount > (igridIndex+perSeqCapa); igridIndex += perSeqCapa ){
			String seqKey = seqData.get("sequenceKey");
			String seqIndex = seqData.get("sequenceIndex");			
			String gridIndex = Integer.toString(igridIndex);			
			// A negative index becomes an empty string, which marks the first batch in the checks
			// and branches below.
			if( igridIndex < 0 ) gridIndex = "";
			log.debug("seqKey = ["+seqKey+"], seqIndex = ["+seqIndex+"], gridIndex = ["+gridIndex+"]");

			int flag = 0;
			String message = null;
			
			//입력값 검사
			if( seqKey == null || seqKey.equals("") ) 
				flag = 40301;
			else if( !validateSequenceKey(seqKey) )
				flag = 40302;
			else if( gridIndex == null || gridIndex.equals("") ){
				// A request without a grid index is only accepted as a first request, that is,
				// when sequenceIndex is "-1".
				if( !"-1".equals(seqIndex) ) 
					flag = 40306;
			}				
			else if( !validateGridIndex(gridIndex) ) 
				flag = 40307;						
			
			//서비스명에 따라 resource에서 message읽어 오기 
			message = resource.getServiceMessage(flag);				  
			
			// validate상의 오류가 있는 경우
			if( flag != 0 && message != null){ 
				// The error reply holds only a header carrying the flag and message.
				ServiceDataList list = new ServiceDataList();
				list.add( getHeader(flag, message) );	
				log.debug("Client로부터 요청받은 데이터에 오류 발생 ==> flag = ["+flag+"], message= [ "+message+"]");
				res.setServiceDataList(list);
				return;		
			}
			
			// 데이터 불러오기
			ServiceDataList data2 = loadData(seqKey); 
			
			// 정상적으로 데이타를 불러오지 못한 경우
			if( data2 == null ){ 
				// loadData returns null when the file is missing, unreadable or not
				// deserializable.
				flag = 40305;
				message = resource.getServiceMessage(flag);					
				ServiceDataList list = new ServiceDataList();
				list.add( getHeader(flag, message) );				
				log.debug("저장소의 파일로부터 데이터 로드시 오류 발생 ==> flag = ["+flag+"], message = ["+message+"]");
				res.setServiceDataList(list);
				return;
			} 
			log.debug("저장소의 파일로부터 읽은 데이터 = ["+data2+"]");
		           
			//데이터 크기 계산
			data = new Vector();
			// Only items whose getType() is 2 take part; everything else in the stored list is
			// dropped.
			for( int i = 0; i < data2.size(); i++ ){
				ServiceData temp = data2.get(i);
				if( temp.getType() == 2 ) 
					data.addElement(temp); 			   	
			}			
			// Counts one per plain item plus the number of digit-named row keys in each table.
			// This count also becomes the loop's upper bound.
			dataTotalCount = getDataTotalCount(data);			
			log.debug("저장소의 파일로부터 읽은 데이터 수 = ["+dataTotalCount+"]");
			
			//Grid데이터만 조사
			Vector gridData = getGridData(data);
			// Rejects an index whose next batch would start past the last grid row.
			if( !validateIndex(gridIndex, gridData) ){
				flag = 40308;
				message = resource.getServiceMessage(flag);					
				ServiceDataList list = new ServiceDataList();
				list.add( getHeader(flag, message) );				
				log.debug("요청한 gridIndex 정합성 오류 발생 flag = ["+flag+"], message = ["+message+"]");
				res.setServiceDataList(list);
				return;
			}			
			log.debug("저장소로 부터 읽은 데이터에서 Grid 타입만 가져온 vector = ["+gridData+"]");
			log.debug("데이터 size = ["+gridData.size()+"]");
						
			// 연속거래시 보낼 데이터 
			String gridName = null;
			int index = 0;
			Vector reqData = new Vector(); //reqData는 클라이언트에 보낼 데이타			
			// Plain (data type 1) items are sent whole, and only with the first batch.
			Vector freeData = getFreeData(data); //data는 원래 데이타, freeData는 그리드 데이터가 아닌 것들 보관, 그리드 데이터는 클라이언트에 보낼 size 단위로 가공하기 위함 
			ServiceData rowData = null;
			boolean startGrid = false;
			boolean isFinish = false; //연속거래 모두 종료 
			
			//연속거래 요청 데이터가 존재하지 않는 경우 ServiceIndex = -1 일 경우
			if( seqIndex != null && Integer.parseInt(seqIndex) == -1 ){ 						
				// The first batch carries every plain item ahead of the grid rows.
				for( int i = 0 ;  i < freeData.size() ; i++ ){			
					ServiceData temp = (ServiceData)freeData.elementAt(i);
					reqData.add(temp);
				}				
							
				// Takes rows 0 to perSeqCapa-1, or fewer when the grid is smaller, and merges them
				// into a single table item named after the first row.
				for( int i = 0 ; i < perSeqCapa && i < gridData.size() ; i++ ){   //연속거래 데이터 전송범위 설정, 만일 총 그리드 데이터의 갯수가 한번에 싣어 나를 capacity가 width보다 작을 경우도 있기 때문이다.					
					ServiceData temp = (ServiceData)gridData.elementAt(i);
					
					if (!startGrid){
						rowData = new ServiceData(temp.getName());
						rowData.setDataType(3);
						startGrid = true;
						rowData.set("column", temp.get("column"));
					}			
					// Copies each row under the first key its per-row item reports, with that
					// key's values.
					rowData.set( temp.keys()[0].toString(), temp.values(temp.keys()[0].toString()) );						
					
					// gridName records the table of the batch's last row. isFinish is set when
					// that row is the last grid row overall.
					if (i == perSeqCapa-1 || i == gridData.size()-1 ){
						gridName = temp.getName();
						if( i == gridData.size()-1 )
							isFinish = true;
					}
				}
				if(rowData != null){ 
					reqData.add(rowData);
					startGrid = false;
				}    			
				
			}else{ //연속거래 요청의 Index를 가지고 있는 경우				
				// A later batch begins one capacity after the index received. For example,
				// gridIndex "3" with perSeqCapa 3 sends rows 6, 7 and 8.
				int start = 0;
	    		if( gridIndex != null || gridIndex.equals(""))
	    			start = Integer.parseInt(gridIndex) + perSeqCapa;

    			index = start;
    			// Row keys in the outgoing table are renumbered from 0 by j, whatever their
    			// position in the full grid.
    			for(int i = start, j = 0 ; i < start+perSeqCapa && i < gridData.size() ; i++, j++ ){   //연속거래 데이터 전송범위 설정, 만일 총 그리드 데이터의 갯수가 한번에 싣어 나를 capacity가 width보다 작을 경우도 있기 때문이다.
    				ServiceData temp = (ServiceData)gridData.elementAt(i);
    				
    				if (!startGrid){
    					rowData = new ServiceData(temp.getName());
						rowData.setDataType(3);
						startGrid = true;
						rowData.set("column", temp.get("column"));
					}					
	
					rowData.set( j+"", temp.values(temp.keys()[0].toString()) );		
						
					if (i == start+perSeqCapa-1 || i == gridData.size()-1 ){
						gridName = temp.getName();
						if( i == gridData.size()-1 )
							isFinish = true;
					}			
				}
				if (rowData != null){
					reqData.add(rowData);
					startGrid = false;
				}
			}
						
			log.debug("연속거래 결과 데이터 Vector = ["+reqData+"]");
			// Setting sequenceIndex to "0" makes the next pass use the indexed branch instead of
			// resending the first batch.
			seqData.set("sequenceIndex", "0");
			
			if( gridIndex == null || gridIndex.equals("")  )
				gridIndex = "-1";
																				
			// index stays 0 for the first batch, and otherwise is the start row of the batch being
			// sent.
			ServiceDataList list = sendResultToClient(reqData, gridName, index, isFinish); //연속거래시 전송할 데이터 				  
			
			//넘길 header정보 추출
			ServiceData header = list.get("header");
			ServiceData user = req.getServiceDataList().get("user");
			// The batch is sent to the terminal address found in the request's "user" item.
			String termIP = user.get("termIP");
			log.debug("termIP = "+termIP);
			
			//연속거래로 보낼 데이터를 클라이언트에 전송
			LargeTransactionSocket largeSocket = new LargeTransactionSocket(list, header.get("transactionNo"), termIP);			
			largeSocket.execute();			
		}	
		log.debug("requestSequence() --- 종료");
	}
	
	/**
	 * Validates only the key. deleteData then sets the response according to whether the file
	 * existed.
	 */
	private void requestCloseSequence(){
		log.debug("requestCloseSequence() --- 시작");		
		
		ServiceData seqData = req.getServiceDataList().get("sequence");
		String seqKey = seqData.get("sequenceKey");
		seqData.get("sequenceIndex");		
		int flag = 0;
		String message = null;
		
		//입력값 검사
		if( seqKey == null || seqKey.equals("") ) 
			flag = 40301;
		else if( !validateSequenceKey(seqKey) )
			flag = 40302;		
		
		//서비스명에 따라 resource에서 message읽어 오기 
		message = resource.getServiceMessage(flag);				  
		
		// validate상의 오류가 있는 경우
		if( flag != 0 && message != null){ 
			ServiceDataList list = new ServiceDataList();
			list.add( getHeader(flag, message) );				
			res.setServiceDataList(list);
			return;		
		}		

		// Client에서 연속거래 종료요청이 들어 올 경우
		deleteData(seqKey);
		
		log.debug("requestCloseSequence() --- 종료");
	}	
		
	/**
	 * The key is the transaction number, the "_" delimiter and DateUtilities.todayTime(), so it
	 * passes validateSequenceKey as long as the time text has no path separator.
	 */
	public String generateSequenceKey( ServiceDataList list, ServiceDataList reqList ){		
		this.reqList = reqList;
		originalList = list;
		ServiceData header = list.get("header"); 
		String sequenceKey = header.get("transactionNo") + delim + DateUtilities.todayTime();
		return sequenceKey;
	}
	
	/**
	 * Writes reqList with Java serialization to repository/fileName, creating the directory if
	 * needed. Failures are only logged, so the caller cannot tell that nothing was saved.
	 */
	public void saveServiceDataList(String fileName){ 
		ObjectOutputStream oos = null;
	   	try{
	   		File dir = new File(repository);	   		
	   		if( !dir.exists() )
	   			dir.mkdirs();	   				   		
	   		File file = new File(dir, fileName);
	   		
	   		FileOutputStream out = new FileOutputStream(file);
	    	oos = new ObjectOutputStream(out);
	    	oos.writeObject(reqList);	    	
	    	oos.flush();
	    } 	    
	    catch(FileNotFoundException e){
	    	if(log.isWarnEnabled()){
	    		log.warn("FileNotFoundException : "+e);
	    	}
	    } 
	    catch(IOException ie) {
	    	if(log.isWarnEnabled()){
	    		log.warn("IOException : "+ie);
	    	}
	    } 
	    finally{
	    	if( oos != null ){
	    		try{ oos.close(); }catch(Exception e){}   	
	    	}
	    }
	}
	
	/**
	 * Reads the file named by the key from repository. On any exception it returns null after
	 * logging.
	 */
	private ServiceDataList loadData(String seqKey){
		log.debug("loadData() --- 시작");
		ObjectInputStream ois = null;
		ServiceDataList list = null;
		
		try{
			FileInputStream in = new FileInputStream(repository+File.separator+seqKey);
			ois = new ObjectInputStream(in);
			list = (ServiceDataList)ois.readObject();
			ois.close();
		}
		catch(FileNotFoundException e){
			//파일을 찾지 못했을 때
			if(log.isWarnEnabled()){
				log.warn("FileNotFoundException : "+e);
			}
		} 
		catch(IOException ie) {
			//입출력 시 예외가 발생될 때
			if(log.isWarnEnabled()){
				log.warn("IOException : "+ie);
			}
		}
		catch(ClassNotFoundException ce) {			
			if(log.isWarnEnabled()){
				log.warn("ClassNotFoundException : "+ce);
			}
		}
		finally{
	    	if( ois != null ){
	    		try{ ois.close(); }catch(Exception e){}  	
	    	}
	    }
				
		log.debug("loadData() --- 종료");
		return list;
	}
	
	/**
	 * Also sets res: 20300 when the file existed and was deleted, and 40305 when it was not found.
	 */
	private void deleteData(String seqKey){
		log.debug("deleteData() --- 시작");
		
		log.debug("경로 = ["+repository+File.separator+seqKey+"]");
		File file = new File(repository+File.separator+seqKey);
		if( file.exists() ){
			file.delete();
			sendResultToClient(20300, resource.getServiceMessage(20300));
		}else{
			sendResultToClient(40305, resource.getServiceMessage(40305));
		}		
				
		log.debug("deleteData() --- 종료");
	}
	
	/**
	 * Echoes screenNo, transactionNo and transactionSeq from the request header, so every reply
	 * matches its request.
	 */
	private ServiceData getHeader(int flag, String message){
		ServiceData reqHeader = req.getServiceDataList().get("header");
		ServiceData header = new ServiceData("header", 1);		
		header.add( "screenNo", reqHeader.get("screenNo") );				
		header.add( "transactionNo", reqHeader.get("transactionNo") );				
		header.add( "transactionSeq", reqHeader.get("transactionSeq") );
		header.add( "flag", new Integer(flag).toString() );				
		header.add( "message", message );
		return header;
	}
	
	/**
	 * Requiring the key to equal its own File name rejects any key with a directory part, so
	 * lookups stay directly inside repository.
	 */
	private boolean validateSequenceKey(String seqKey){ //sequenceKey는 구분자를 포함해야 통과
		if( seqKey == null || seqKey.equals("") )
			return false;				
		if( !new File(seqKey).getName().equals(seqKey) )
			return false;
		if( seqKey.indexOf(delim) == -1 )  //sequenceKey 구분자가 없는 경우
			return false;
		return true;
	}
	
	/**
	 * An empty index passes here; a non-digit or negative index fails.
	 */
	private boolean validateGridIndex(String gridIndex){ //문자(-)로 들어오는 경우........ 
		if( gridIndex != null && !gridIndex.equals("") ){			
			if( !StringUtilities.isDigit(gridIndex) )
				return false;						
			if( Integer.parseInt(gridIndex) < 0 ) 
				return false;			
		}
		return true;
	}
	
	/**
	 * The check passes only when gridIndex + perSeqCapa <= size - 1. For example, with 7 rows and
	 * capacity 3, index 3 passes (6 <= 6) but 4 fails.
	 */
	private boolean validateIndex(String gridIndex, Vector data){
		if( gridIndex != null && !gridIndex.equals("") ){
			if( Integer.parseInt(gridIndex) + perSeqCapa > data.size() - 1  ) 
				return false;
		}
		return true;
	}
	
	/**
	 * Builds the reply in this order: header, sequence item, then the batch items. The header flag
	 * is 20300 on the last batch and 20301 otherwise.
	 */
	private ServiceDataList sendResultToClient(Vector vData, String gridName, int gridIndex, boolean isFinish){ //응답할 data 구성
		ServiceDataList list = new ServiceDataList();
		
		ServiceData header = null;
		
		if( isFinish ){
			header = getHeader(20300, resource.getServiceMessage(20300));    		   
			// When configured, the stored file is removed once the last batch is built; deleteData
			// also overwrites res.
			if( deleteSeqFile ){
				ServiceData seqData = req.getServiceDataList().get("sequence");
				String seqKey = seqData.get("sequenceKey");				
				deleteData(seqKey);
			}
		}
		else{
			header = getHeader(20301, resource.getServiceMessage(20301));
		}
		
		ServiceData reqSequence = req.getServiceDataList().get("sequence");		
		ServiceData sequence = new ServiceData("sequence", 1);
		sequence.setTargetType("sequence");
		sequence.add("sequenceKey", reqSequence.get("sequenceKey"));					
		sequence.add("gridName", gridName);
		sequence.add("gridIndex", new Integer(gridIndex).toString());
		list.add(header);
		list.add(sequence);
		
		for( int i=0 ; i < vData.size() ; i++ ){
			list.add((ServiceData)vData.elementAt(i));
		}		
		return list;		
	}
	
	/**
	 * Sets res to a reply holding only a header.
	 */
	private void sendResultToClient(int flag, String message){
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);
		ServiceData reqHeader = req.getServiceDataList().get("header");
		
		header.add( "screenNo", reqHeader.get("screenNo") );				
		header.add( "transactionNo", reqHeader.get("transactionNo") );				
		header.add( "transactionSeq", reqHeader.get("transactionSeq") );				
		header.add( "flag", new Integer(flag).toString() );				
		header.add( "message", message );
		
		list.add(header);
		res.setServiceDataList(list);		
	}
	
	/**
	 * Items that are neither type 1 nor type 3 add nothing to the count.
	 */
	private int getDataTotalCount( Vector vData ){
		ServiceData data = null;
		int count = 0;
		for( int i = 0; i < vData.size(); i++ ){	
			data = (ServiceData)vData.elementAt(i);
			if( data.getDataType() == 1 ){
				count++;
			}
			else if( data.getDataType() == 3 )
				count += getTableCount(data);				
		}
		return count;
	}
	
	/**
	 * Counts only keys made of digits, which are the row entries; "column" and other named keys
	 * are skipped.
	 */
	private int getTableCount(ServiceData data){
		int count = 0;
		Object[] key = data.keys();
		for( int i = 0; i < key.length; i++ ){
			if( StringUtilities.isDigit(key[i].toString()) )				
				count++;
		}			
		return count;
	}
	
	private Object[] getValueOf( ServiceData data, int row ){
		return data.values(row+""); 
	}
	
	private Vector getFreeData( Vector vData ){
		Vector vector = new Vector();
		for( int i = 0; i < vData.size(); i++ ){	
			ServiceData temp = (ServiceData)vData.elementAt(i);
			if( temp.getDataType() == 1 ) 
				vector.addElement(temp);	
		}
		return vector;				
	}
	
	/**
	 * Splits each table into one item per row. Each item carries the table's "column" entry and a
	 * single row under key j, assuming the rows are numbered 0 to tableCount-1.
	 */
	private Vector getGridData( Vector vData ){
		Vector vector = new Vector();
		for( int i = 0; i < vData.size(); i++ ){	
			ServiceData temp = (ServiceData)vData.elementAt(i);
			if( temp.getDataType() == 3 ){
				int tableCount = getTableCount(temp);				
				for( int j = 0; j < tableCount; j++ ){
					ServiceData rowData = new ServiceData(temp.getName());
					rowData.setDataType(3); 
					rowData.set("column", temp.get("column"));										
					rowData.set(j+"", getValueOf(temp, j));
					vector.addElement(rowData);
				}					
			}						
		}			
		return vector;
	}	
		
	
	public void setRequest(ServiceRequest req){
		this.req = req;
	}		
	
	public ServiceResponse getResponse(){
		return res;
	}	
	
	/**
	 * res is assigned in the constructor and never set to null here, so this returns true for any
	 * constructed instance.
	 */
	public boolean isTranState(){
		if( res == null ) return false; 
		else return true;
	}
	
}
