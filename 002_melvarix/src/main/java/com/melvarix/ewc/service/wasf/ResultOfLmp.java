package com.melvarix.ewc.service.wasf;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LMAP의 수행 결과를 리턴하는 클래스
 */
public class ResultOfLmp {

	private String lmp;
	private String user_no;

	static Log log = LogFactory.getLog(ResultOfLmp.class);
	private WasfContext context;

	/**
	 * 생성자
	 * @param lmp LMP명
	 */
	public ResultOfLmp(String lmp) {
		this.lmp = lmp;
	}

	/**
	 * User Number 를 세팅한다.
	 * (로그에 사용자 번호로 남김)
	 * @param userNo
	 */
	public void setUserNo(String userNo) {
		user_no = userNo;
	}

	public WasfContext getWasfContext() {
		return context;
	}

	/**
	 * 빈 request로 WASF를 수행하여
	 * 리턴 결과를 RecordSet 형태로 리턴
	 * @return RecordSet
	 */
	public EFRecordSet execute() {
		return execute(new UserRequest());
	}

	/**
	 * 파라메터를 입력받아 WASF를 수행하는 메소드
	 * @param req 요청 파라메터
	 * @return RecordSet
	 * @see com.melvarix.wasf.common.UserRequest
	 */
	public EFRecordSet execute(UserRequest req) {
		log.debug("ResultOfLmp execute() --- 시작");

		long startTime = System.currentTimeMillis();

                //로깅 플로우 집계용 추가.
                if (log.isInfoEnabled()) {
                    log.info(new StringBuffer().append("[Step:2.1] WASF_START [TR : ").append(lmp).append("] [USER : ").append(user_no).append("]").toString());
                }

		DataObjectManager manager = new DataObjectManager(lmp, req);

		//WASF수행
		EFRecordSet recordSet = manager.getContent();
		context = manager.getContext();

		log.debug(new StringBuffer().append("getContent() Elapsed Time=[").append(System.currentTimeMillis() - startTime).append("] millis").toString());

                if (log.isInfoEnabled()) {
                   log.info(new StringBuffer().append("[Step:2.2] WASF_END [TR : ").append(lmp).append("] [USER : ").append(user_no).append("] [걸린시간 : ").append((System.currentTimeMillis() - startTime) / (double)1000).append(" 초]").toString());
		}

		log.debug("ResultOfLmp execute() --- 종료");

		return recordSet;
	}
}
