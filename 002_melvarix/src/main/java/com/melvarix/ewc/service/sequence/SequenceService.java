package com.melvarix.ewc.service.sequence;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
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
 *
 * 파일명   : SequenceService.java<br>
 * 설  명   : 대량거래 데이터 중 Grid 데이터에 대해 연속거래처리에 대한 서비스 클래스<br>
 */

public class SequenceService implements Service {

	/**
	 * 서비스 요청<br>
	 */
	private ServiceRequest req;
	/**
	 * 서비스 응답<br>
	 */
	private ServiceResponse res;
	/**
	 * 서버에서 받은 데이터 리스트<br>
	 */
	private ServiceDataList reqList;
	/**
	 * 클라이언트로 부터 받은 데이터 리스트<br>
	 */
	private ServiceDataList originalList;

	/**
	 * 기능별로 가지는 Resource 객체 <br>
	 */
	private ServiceResource resource;
	/**
	 * Grid 데이터를 연속거래 처리에 필요한 Sequence정보를 저장하고 있는
	 * 데이터가 저장될 장소를 지정한다.<br>
	 */
	private String repository = "./repository/sequence";

	/**
	 * 저장소에서 읽은 데이터의 총 건수(변수 데이터 건수와 Grid 행 수의 합)<br>
	 */
	private int dataTotalCount;

	/*--------------------------------------------------------------------
	 * Logger
	 *--------------------------------------------------------------------*/
	static Log log = LogFactory.getLog(SequenceService.class);

	/**
	 * 한번에 전송되는 grid데이터 건수를 지정한다.<br>
	 */
	private int perSeqCapa = 3;

	/**
	 * 연속거래가 종료시 저장소에 저장된 데이터를 삭제 유무<br>
	 * true : 삭제, false : 삭제 안함<br>
	 */
	private boolean deleteSeqFile;
	private String delim = "_";

	/**
	 * 설정 환경에서 저장소 위치와 전송 건수를 읽어 초기화한다.<br>
	 */
	public SequenceService() {
		log.debug("SequenceService Contructor --- 시작");
		res = new ServiceResponse();
		resource = ServiceManager.getServiceResource();

        /* 설정 환경 가져오기 */
        Configuration config = ServiceManager.getConfiguration();
         
 		if (config != null) {
			repository = config.getString("service.sequence.repository");
			perSeqCapa = config.getInt("service.sequence.capacityPerSequence");
			deleteSeqFile = config.getBoolean("service.sequence.deleteSeqFile");
		}
		
		log.debug("repository = [" + repository + "], perSeqCapa = ["	+ perSeqCapa + "]");
		log.debug("SequenceService Contructor --- 종료");
	}

	/**
	 * 연속거래 서비스 실행<br>
	 */
	public void execute() {
		String serviceType = req.getServiceType();
		log.debug("execute() -- 시작 : serviceType = ["	+ serviceType + "]");
		if ("sequence".equals(serviceType)) { /* 연속거래 조회 */
			requestSequence();
		} else if ("closeSequence".equals(serviceType)) { /* 연속거래 조회 종료 */
			requestCloseSequence();
		}
		log.debug("execute() -- 종료");
	}

	/**
	 * 연속거래 조회 <BR>
	 */
	private void requestSequence() {
		log.debug("requestSequence() --- 시작");
		ServiceData seqData = req.getServiceDataList().get("sequence");

		String seqKey = seqData.get("sequenceKey");
		String seqIndex = seqData.get("sequenceIndex");
		String gridIndex = seqData.get("gridIndex");
		log.debug("seqKey = [" + seqKey + "], seqIndex = [" + seqIndex
			+ "], gridIndex = [" + gridIndex + "]");
		int flag = 0;
		String message = null;
		if (seqKey == null || seqKey.equals("")) {
			flag = 40301;
		} else if (!validateSequenceKey(seqKey)) { /* 순차처리 키 정합성 오류 */
			flag = 40302;
		} else if (gridIndex == null || gridIndex.equals("")) { 
			/* 조회되어야할 Grid의 데이터 Index */
			if (!"-1".equals(seqIndex)) {
				flag = 40306; /* Grid 조회 Index 없음 */
			}
		} else if (!validateGridIndex(gridIndex)) { /* 입력한 Grid Index 유효성 검증 */
			flag = 40307;
		}

		message = resource.getServiceMessage(flag);
		if (flag != 0 && message != null) {
			ServiceDataList list = new ServiceDataList();
			list.add(getHeader(flag, message));
			res.setServiceDataList(list);
			log.debug("Client로부터 요청받은 데이터에 오류 발생 ==> flag = [" + flag
				+ "], message= [ " + message + "]");
			return;
		}
		ServiceDataList largeList = loadData(seqKey); /* 저장소에서 연속거래 키 데이터 로드 */
		/* 저장소로부터 데이터 로드시 오류 발생 */
		if (largeList == null) {
			flag = 40305;
			message = resource.getServiceMessage(flag);
			ServiceDataList list = new ServiceDataList();
			list.add(getHeader(flag, message));
			res.setServiceDataList(list);
			log.debug("저장소의 파일로부터 데이터 로드시 오류 발생 ==> flag = [" + flag
				+ "], message = [" + message + "]");
			return;
		}

		// 저장된 데이터 리스트에서 type이 2인 데이터만 추리기
		Vector data = new Vector();
		for (int i = 0; i < largeList.size(); i++) {
			ServiceData temp = largeList.get(i);
			if (temp.getType() == 2) {
				data.addElement(temp);
			}
		}

		dataTotalCount = getDataTotalCount(data); /* 데이터 총 건수 구하기 */
		log.debug("저장소의 파일로부터 읽은 데이터 수 = [" + dataTotalCount + "]");
		Vector gridData = getGridData(data); /* Grid 타입 데이터만 가져오기 */

		if (!validateIndex(gridIndex, gridData)) {
			flag = 40308;
			message = resource.getServiceMessage(flag);
			ServiceDataList list = new ServiceDataList();
			list.add(getHeader(flag, message));
			res.setServiceDataList(list);
			log.debug("요청한 gridIndex 정합성 오류 발생 flag = [" + flag + "], message = [" + message + "]");
			return;
		}
		log.debug("저장소로 부터 읽은 데이터에서 Grid 타입만 가져온 vector = ["+ gridData + "]");
		log.debug("데이터 size = [" + gridData.size() + "]");

		String gridName = null;
		int index = 0;
		Vector reqData = new Vector();

		Vector freeData = getFreeData(data); // sequenceIndex가 -1인 요청에서만 전송한다
		ServiceData rowData = null;
		boolean startGrid = false;
		boolean isFinish = false;
		if (seqIndex != null && Integer.parseInt(seqIndex) == -1) { // sequenceIndex가 -1인 요청
			for (int i = 0; i < freeData.size(); i++) { // Grid 타입이 아닌 변수 데이터 추가
				ServiceData temp = (ServiceData) freeData.elementAt(i);
				reqData.add(temp);
			}
			for (int i = 0; i < perSeqCapa && i < gridData.size(); i++) {
				ServiceData temp = (ServiceData) gridData.elementAt(i);
				if (!startGrid) {
					rowData = new ServiceData(temp.getName()); // Grid 이름을 설정
					rowData.setDataType(3); // Grid 데이터
					// 타입 셋팅
					rowData.setTargetType("screen");
					startGrid = true;
					rowData.set("column", temp.get("column")); // 컬럼 이름 저장
				}
				rowData.set(temp.keys()[0].toString(), temp.values(temp.keys()[0].toString()));

				if (i == perSeqCapa - 1 || i == (gridData.size() - 1)) {
					gridName = temp.getName(); // 그리드 이름 셋팅
					if (i == (gridData.size() - 1))
						isFinish = true;
				}
			}
			if (rowData != null) {
				reqData.add(rowData);
				startGrid = false;
			}
		} else {
			int start = 0; // Grid 데이터 리스트에서 전송될 시작 부분
			if (gridIndex != null && !gridIndex.equals("")) {	
				start = Integer.parseInt(gridIndex);
			}

			index = start;
			for (int i = start, j = 0; i < (start + perSeqCapa) && i < gridData.size(); i++, j++) {
				ServiceData temp = (ServiceData) gridData.elementAt(i);
				if (!startGrid) {
					rowData = new ServiceData(temp.getName()); // Grid 이름을 설정
					rowData.setDataType(3); // Grid 데이터
					// 타입 셋팅
					rowData.setTargetType("screen");
					startGrid = true;
					rowData.set("column", temp.get("column")); // 컬럼 이름 저장
				}
				rowData.set("" + j, temp.values(temp.keys()[0].toString()));

				if (i == (start + perSeqCapa - 1)
					|| i == (gridData.size() - 1)) {
					gridName = temp.getName(); // 그리드 이름 셋팅
					if (i == (gridData.size() - 1)) {
						isFinish = true;
					}
				}
			}

			if (rowData != null) {
				reqData.add(rowData);
				startGrid = false;
			}
		}

		log.debug("연속거래 결과 데이터 Vector = [" + reqData + "]");
		if (gridIndex == null || gridIndex.equals("")) {
			gridIndex = "-1";
		}
		index += perSeqCapa;
		res.setServiceDataList(sendResultToClient(reqData, gridName, index, isFinish));
		log.debug("requestSequence() --- 종료");
	}

	/**
	 * 연속거래 조회 종료 <br>
	 */
	private void requestCloseSequence() {
		log.debug("requestCloseSequence() --- 시작");
		ServiceData seqData = req.getServiceDataList().get("sequence");

		String seqKey = seqData.get("sequenceKey");
		String seqIndex = seqData.get("sequenceIndex");
		int flag = 0;
		String message = null;
		if (seqKey == null || seqKey.equals("")) {
			flag = 40301;
		} else {
			if (!validateSequenceKey(seqKey)) { /* 순차처리 키 정합성 오류 */
				flag = 40302;
			}
		}

		message = resource.getServiceMessage(flag);
		if (flag != 0 && message != null) {
			ServiceDataList list = new ServiceDataList();
			list.add(getHeader(flag, message));
			res.setServiceDataList(list);
			return;
		}
		deleteData(seqKey); /* 저장소에 저장된 연속거래 데이터 삭제 */
		sendResultToClient(20000, "데이터 수신이 취소되었습니다.");

		log.debug("requestCloseSequence() --- 종료");
	}

	// -------------------------------------------------------------------
	// For 대량 거래 처리
	// -------------------------------------------------------------------

	/**
	 * 저장소에 저장될 대량 거래 데이터에 대한 key 생성하기<br>
	 * @param originalList	원본 데이터 리스트
	 * @param reqList	저장소에 저장할 데이터 리스트
	 * @return	연속거래 키 데이터
	 */
	public String generateSequenceKey(ServiceDataList originalList,
		ServiceDataList reqList) {

		this.reqList = reqList;
		this.originalList = originalList;
		ServiceData header = originalList.get("header");

		String sequenceKey = header.get("transactionNo") + delim
			+ DateUtilities.todayTime();

		return sequenceKey;
	}

	/**
	 * 대량거거래 데이터를 저장소에 저장하기<br>
	 * @param fileName	파일명
	 */
	public void saveServiceDataList(String fileName) {
		ObjectOutputStream oos = null;
		try {
			File dir = null;
			if (fileName.indexOf("/") != -1) {
				dir = new File(repository + File.separator	+ fileName.substring(0, fileName.indexOf("/")));
				fileName = fileName.substring(fileName.indexOf("/") + 1);
			} else {
				dir = new File(repository);
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file);
			oos = new ObjectOutputStream(out);
			oos.writeObject(reqList);
			oos.flush();
		} catch (FileNotFoundException e) {
			if (log.isWarnEnabled()) {
				log.warn("FileNotFoundException : " + e);
			}
			return;
		} catch (IOException ie) {
			if (log.isWarnEnabled()) {
				log.warn("IOException : " + ie);
			}
			return;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 연속거래 키에 해당하는 저장소 파일에서 데이터 리스트를 읽어온다<br>
	 * @param seqKey	연속거래 키 데이터
	 * @return	저장된 데이터 리스트, 읽기 실패시 null
	 */
	private ServiceDataList loadData(String seqKey) {
		log.debug("loadData() --- 시작");
		ObjectInputStream ois = null;
		ServiceDataList list = null;
		try {
			FileInputStream in = new FileInputStream(repository
				+ File.separator + seqKey);
			ois = new ObjectInputStream(in);
			list = (ServiceDataList) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			if (log.isWarnEnabled()) {
				log.warn("FileNotFoundException : " + e);
			}
		} catch (IOException ie) {
			if (log.isWarnEnabled()) {
				log.warn("IOException : " + ie);
			}
		} catch (ClassNotFoundException ce) {
			if (log.isWarnEnabled()) {
				log.warn("ClassNotFoundException : " + ce);
			}
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
		log.debug("loadData() --- 종료");
		return list;
	}

	/**
	 * 저장소에 저장된 연속 거래 데이터 중 서버가 클라이언트가 요청한 연속거래 데이터 삭제<br>
	 * @param seqKey	연속거래 데이터 키
	 */
	private void deleteData(String seqKey) {
		log.debug("deleteData() --- 시작");
		log.debug("경로 = [" + repository + File.separator + seqKey + "]");
		File file = new File(repository + File.separator + seqKey);
		if (file.exists()) {
			file.delete();
		} else {
			sendResultToClient(40305, resource.getServiceMessage(40305));
		}
		log.debug("deleteData() --- 종료");
	}

	// -------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------

	/**
	 * 헤더구성<br>
	 * @param flag	flag
	 * @param message	message
	 * @return 서비스데이터 객체
	 */
	private ServiceData getHeader(int flag, String message) {

		ServiceData reqHeader = req.getServiceDataList().get("header");
		ServiceData header = new ServiceData("header", 1);
		header.add("screenNo", reqHeader.get("screenNo"));
		header.add("transactionNo", reqHeader.get("transactionNo"));
		header.add("transactionSeq", StringUtilities.getString(reqHeader.get("transactionSeq")));

		header.add("flag", new Integer(flag).toString());
		header.add("message", message);
		return header;
	}

	/**
	 * 연속거래 키데이터 정합성 검증<br>
	 * @param seqKey	연속거래 키 데이터
	 * @return	연속거래 키 데이터 검증 결과
	 */
	private boolean validateSequenceKey(String seqKey) {
		if (seqKey == null || seqKey.equals("")) {
			return false;
		}
		if (seqKey.indexOf(delim) == -1) {
			return false;
		}
		/* 저장소 밖의 경로 참조 방지 */
		if (seqKey.indexOf("..") != -1) {
			return false;
		}
		return true;
	}

	/**
	 * Grid인덱스 key 데이터 정합성 검증<br>
	 * @param gridIndex 그리드 인덱스
	 * @return	Grid index 정합성 검증 결과
	 */
	private boolean validateGridIndex(String gridIndex) {
		if (gridIndex != null && !gridIndex.equals("")) {
			if (!StringUtilities.isDigit(gridIndex)) {
				return false;
			}
			if (Integer.parseInt(gridIndex) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 그리드 인덱스 유효성 검증<br>
	 * @param gridIndex	요청한 그리드의 인덱스
	 * @param data	Grid 행 데이터
	 * @return	요청한 그리드의 값이 유효한지 검증 결과
	 */
	private boolean validateIndex(String gridIndex, Vector data) {

		if (gridIndex != null && !gridIndex.equals("")) {
			if (Integer.parseInt(gridIndex) > (data.size() - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 클라이언트에 보낼 연속거래 결과 데이터 리스트를 구성한다.<br>
	 * @param vData	전송할 데이터를 가지고 있는 vector 데이터
	 * @param gridName	grid의 이름
	 * @param gridIndex	다음에 조회할 Grid 인덱스
	 * @param isFinish	연속 거래의 종료 유무
	 * @return	연속거래 데이터 
	 */
	private ServiceDataList sendResultToClient(Vector vData, String gridName,
		int gridIndex, boolean isFinish) {

		ServiceDataList list = new ServiceDataList();

		ServiceData reqSequence = req.getServiceDataList().get("sequence");
		ServiceData sequence = new ServiceData("sequence", 1);
		sequence.setTargetType("sequence");
		sequence.add("sequenceKey", reqSequence.get("sequenceKey"));
		sequence.add("gridName", gridName);
		sequence.add("gridIndex", new Integer(gridIndex).toString());

		String item = null;
		for (int i = 0; i < vData.size(); i++) {
			list.add((ServiceData) vData.elementAt(i));
			if (i == 0) {
				list.add(sequence);
			}
		}
		if (isFinish) { // 조회 종료
			addHeader(list, 20300, resource.getServiceMessage(20300));
			// 전송이 완료되면 서버에 저장된 파일을 삭제하겠다고 한경에 설정된경우
			if (deleteSeqFile) {
				ServiceData seqData = req.getServiceDataList().get("sequence");

				String seqKey = seqData.get("sequenceKey");

				deleteData(seqKey);
			}
		} else {
			addHeader(list, 20301, resource.getServiceMessage(20301));
		}
		return list;
	}

	/**
	 * 클라이언트가 요청한 데이터 리스트 중 header를 찾아 거래결과를 넣는다<br>
	 * @param list	데이터 리스트
	 * @param flag	flag
	 * @param message	메시지
	 */
	private void addHeader(ServiceDataList list, int flag, String message) {

		ServiceData header = list.get("header");
		ServiceData reqHeader = req.getServiceDataList().get("header");
		if (header != null) {
			ServiceData headerTemp = new ServiceData("header", 1);
			Object[] strarry = header.keys();
			for (int i = 0; i < header.size(); i++) {
				headerTemp.add(strarry[i].toString(), header
					.get(strarry[i].toString()));
			}
			

			list.remove(header);
			
			headerTemp.add("screenNo", reqHeader.get("screenNo"));
			headerTemp.add("transactionNo", reqHeader.get("transactionNo"));
			headerTemp.add("transactionSeq", StringUtilities.getString(reqHeader.get("transactionSeq")));

			headerTemp.add("flag", new Integer(flag).toString());
			headerTemp.add("message", message);
			list.add(headerTemp);
			return;
		}
		header = new ServiceData("header", 1);

		
		header.add("screenNo", reqHeader.get("screenNo"));
		header.add("transactionNo", reqHeader.get("transactionNo"));
		header.add("transactionSeq", StringUtilities.getString(reqHeader.get("transactionSeq")));

		header.add("flag", new Integer(flag).toString());
		header.add("message", message);
		list.add(header);

	}

	/**
	 * 서버 오류나 저장소에 데이터가 없을 시 서버가 클라이언트에 오류나 알림 데이터를 전송한다.<br>
	 * @param flag	flag
	 * @param message	메시지
	 */
	private void sendResultToClient(int flag, String message) {
		ServiceDataList list = new ServiceDataList();

		ServiceData header = new ServiceData("header", 1);

		ServiceData reqHeader = req.getServiceDataList().get("header");
		header.add("screenNo", reqHeader.get("screenNo"));
		header.add("transactionNo", reqHeader.get("transactionNo"));
		header.add("transactionSeq", StringUtilities.getString(reqHeader.get("transactionSeq")));

		header.add("flag", new Integer(flag).toString());
		header.add("message", message);
		list.add(header);
		res.setServiceDataList(list);
	}

	/**
	 * 변수 데이터 건수와 Grid 행 수의 합 가져오기<br>
	 * @param vData	연속거래 데이터
	 * @return	데이터 총 건수
	 */
	private int getDataTotalCount(Vector vData) {
		ServiceData data = null;
		int count = 0;
		for (int i = 0; i < vData.size(); i++) {
			data = (ServiceData) vData.elementAt(i);
			if (data.getDataType() == 1) {
				count++;
			} else if (data.getDataType() == 3) {
				count += getTableCount(data);
			}
		}
		return count;
	}

	/**
	 * Grid 데이터 건수 가져오기<br>
	 * @param data	연속거래 데이터
	 * @return	Grid 데이터 건수
	 */
	private int getTableCount(ServiceData data) {
		int count = 0;
		Object[] key = data.keys();
		for (int i = 0; i < key.length; i++) {
			if (StringUtilities.isDigit(key[i].toString())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Grid 데이터 중 원하는 행(Row)의 데이터를 가져온다<br>
	 * @param data	거래 데이터
	 * @param row	가져와하는 행(Row)
	 * @return	해당 행의 배열 데이터
	 */
	private Object[] getValueOf(ServiceData data, int row) {
		return data.values("" + row);
	}

	/**
	 * 변수 데이터 리스트를 담는다.<br>
	 * @param vData	거래 데이터
	 * @return	변수 데이터 리스트
	 */
	private Vector getFreeData(Vector vData) {
		Vector vector = new Vector();
		for (int i = 0; i < vData.size(); i++) {
			ServiceData temp = (ServiceData) vData.elementAt(i);
			if (temp.getDataType() == 1) {
				vector.addElement(temp);
			}
		}
		return vector;
	}

	/**
	 * 거래 데이터 리스트에서 Grid 데이터만 가져오기<br>
	 * @param vData	원본 거래 데이터
	 * @return	Grid 데이터 리스트
	 */
	private Vector getGridData(Vector vData) {
		Vector vector = new Vector();
		for (int i = 0; i < vData.size(); i++) {
			ServiceData temp = (ServiceData) vData.elementAt(i);
			if (temp.getDataType() == 3) {
				int tableCount = getTableCount(temp);

				for (int j = 0; j < tableCount; j++) {
					ServiceData rowData = new ServiceData(temp.getName());
					rowData.setDataType(3);
					rowData.setTargetType("screen");
					rowData.set("column",temp.get("column"));
					
					rowData.set("" + j, getValueOf(temp, j));
					vector.addElement(rowData);
				}
			}
		}
		return vector;
	}

	/**
	 * 요청 객체 설정<br>
	 * @param req	요청 객체
	 */
	public void setRequest(ServiceRequest req) {
		this.req = req;

	}

	/**
	 * 모든 거래 후 응답 객체를 반환<br>
	 * @return	거래 응답객체
	 */
	public ServiceResponse getResponse() {
		return res;
	}

	/**
	 * 응답 객체 존재 유무<br>
	 * @return	응답 객체가 있으면 true, 없으면 false
	 */
	public boolean isTranState() {
		if (res == null) {
			return false;

		}
		return true;
	}
}
