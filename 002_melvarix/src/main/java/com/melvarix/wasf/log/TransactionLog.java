package com.melvarix.wasf.log;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

/**
 * <p>거래 로그</p>
 *
 * <li>업무구분: 로깅 처리</li>
 * <li>간략기술: 거래 로그 생성 클래스 </li>
 * <li>상세기술: WebT 통신 과정 으로부터 거래즉 WebT, WAS 의 전송데이터 로그</li>
 * 
 */
public class TransactionLog {
    static Log log = LogFactory.getLog((TransactionLog.transactionLogClass == null)  ? (TransactionLog.transactionLogClass = classForName("com.melvarix.wasf.log.TransactionLog")) : TransactionLog.transactionLogClass);
    static Class transactionLogClass;

    /**
	 * @remark 거래로그 기록 액션
     * @param context WASF Context 데이터
     * @param data 보내는 데이터
     */
    public static void tranDataSEND(WasfContext context, byte[] data) {
        try {
			String msg = "";

			String _HOSTSERV_ = (String) context.get("_HOSTSERV_");
			String _TXCODE_   = (String) context.get("_TXCODE_");
			
			MDC.put("file.name","hostTR.log");
			MDC.put("HostGroup",_HOSTSERV_);
			MDC.put("HostName",_TXCODE_);

			// transactionNo 와 매칭되는 list 가져오기			
			UserRequest ureq = context.getRequest();
			String trNo = ureq.getParameter("transactionNo");
			List list =null;
			
			if (trNo != null && trNo.length() > 0) {
				list = (List)Global.getInstance().get(trNo);
			} else { 
				log.info("클라이언트에서 transactionNo 값이 없습니다. 확인하여주세요."); 
			}
			
			if (list != null && list.size() >0) {

				String head = new String(data, 0 , 790);  
				
				if (data.length > 790) {
	
					String body = new String(data, 790 , data.length - 790);  

					byte[] tmp = new byte[0];

					char maskChar = Config.getProperty("tranlog.masking.mask", " ").charAt(0);
					int lSize = list.size();

					byte[] bByte =  body.getBytes();
					int s, cnt=0;				
				
					for ( s = 0; s < lSize; s++) {									

						int[] t = (int[]) list.get(s);  
						byte[] colByte = new byte[t[0]];  

						// 첫번째 로그에서 body 즉 전문에서 입력받은 글자수 만큼 body 로부터 변환						
						for (int i=cnt; i < (cnt+t[0]); i++) {   
							colByte[i-cnt] = bByte[i];
						}							
						tmp = WasfUtil.arrayAppend(tmp, colByte);
						cnt = cnt + t[0] + t[1];

						tmp = WasfUtil.arrayAppend(tmp, WasfUtil.getInstance().lpad("",t[1], maskChar).getBytes());
					} 
					
					// 전문의 마지막 부분 
					int remain = bByte.length - cnt;
					byte[] colByte = new byte[remain];							
					for (int i=cnt; i < bByte.length; i++) { colByte[i-cnt] = bByte[i]; }							
					tmp = WasfUtil.arrayAppend(tmp, colByte);
					
					msg = head+(new String(tmp));

				} else {
					msg = head;
				}				
				log.info((new StringBuffer()).append("SEND[").append(msg).append("]").toString());
			} else {
				msg = new String(data);
				log.info((new StringBuffer()).append("SEND[").append(msg).append("]").toString());
			}

        } catch (Exception e) {
            log.error("거래로그기록 수행시 tranDataSEND()에서 Exception 발생함", e);
        }
    }

    /**
	 * @remark 거래로그 기록 액션
     * @param context WASF Context 데이터
     * @param data 받은 데이터
     */
    public static void tranDataRECV(WasfContext context, byte[] data) {
        try {
			String _HOSTSERV_ = (String) context.get("_HOSTSERV_");
			String _TXCODE_   = (String) context.get("_TXCODE_");

			MDC.put("file.name","hostTR.log");
			MDC.put("HostGroup",_HOSTSERV_);
			MDC.put("HostName",_TXCODE_);

            log.info((new StringBuffer()).append("RECV(len=").append(data.length).append(")[").append(new String(data)).append("]").toString());
        } catch (Exception e) {
            log.error("거래로그기록 수행시 tranDataRECV()에서 Exception 발생함", e);
        }
    }

    /**
	 * @remark 거래로그 기록 액션
     * @param webTmsg WebT 메시지
     * @param hostTime WebT 호스트 위치 확인
     * @param startTime WebT 전송 메시지 생성시작 시간
     * @param endTime WebT 전송 메시지 생성끝 시간
     * @param data WebT 전송 메시지
     */
	public static void tranErrorDataLog(String webTmsg, String hostTime, String startTime, String endTime, byte[] data) {
        try {
			MDC.put("file.name","webTConnectionError.log");
			MDC.put("HostGroup","webtErr");
			MDC.put("HostName","N/A");

			hostTime = ((hostTime == null) || (hostTime.length() == 0))? "N/A" : hostTime; 
			startTime = ((startTime == null) || (startTime.length() == 0))? "N/A" : startTime; 
			endTime = ((endTime == null) || (endTime.length() == 0))? "N/A" : endTime; 

            log.info(new StringBuffer()
						.append(hostTime).append(",")
						.append(startTime).append(",")
						.append(endTime).append(",")
						.append(webTmsg).append(",")
						.append(new String(data,600,190)).toString());

        } catch (Exception e) {
            log.error("거래로그기록 수행시 tranErrorDataLog()에서 Exception 발생함", e);
        }
    }

    static Class classForName(final String className) {
        try {
          return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        } // try
    } // classForName
}
