package com.melvarix.hanacms.util;

import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;

public class xBankMessage {

	private ServiceResource resource = ServiceManager.getServiceResource(); 
	


	/**
	 * 결과 코드에 대한 에러 메세지를 리턴한다.
	 * @param flag 		에러 코드
	 * @return  			에러 메세지
	 */
	public String getMessage(String flag) {
		int iFlag = 0;
		try {
			iFlag = Integer.parseInt(flag);
		}
		catch(Exception e) {

		}
		return getMessage(iFlag);
	}


	/**
	 * 결과 코드에 대한 에러 메세지를 리턴한다.
	 * @param flag 		에러 코드
	 * @return  			에러 메세지
	 */
	public String getMessage(int flag) {
		if ( flag == 0 || flag == 60000 ) {
			return "";
		}

		String msg = resource.getServiceMessage(flag);

		return msg;
	}

	public String getMessage(String flag, Object param) {
		int iFlag = 0;
		try {
			iFlag = Integer.parseInt(flag);
		}
		catch(Exception e) {

		}
		return getMessage(iFlag, param);
	}


	public String getMessage(int flag, Object param) {
		if ( flag == 0 || flag == 60000 ) {
			return "";
		}

		String msg = resource.getServiceMessage(flag, param);

		return msg;
	}
}
