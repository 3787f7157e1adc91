package com.melvarix.ewc.service.xbank.transaction;

import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XBank 연동을 위한 class
 */
public abstract class XBankTransaction  {

    /**  서비스 요청 정보 */
    protected ServiceRequest       req;

    /**  서비스 응답 정보 */
    protected ServiceResponse      res = new ServiceResponse();

    /**  리소르 관리 도구 */
    protected ServiceResource      resource   = ServiceManager.getServiceResource();

    /**  Adapter type */
    public static final String     TARGET_TYPE      = "xbank";

    /**  log */
    protected static Log		   log = LogFactory.getLog(XBankTransaction.class);

    
    /**
	 * 서비스 요청 정보 설정
	 * @param req 서비스 요청 정보
	 */
    public void setServiceRequest(ServiceRequest req)
    {
        this.req           = req;
    }

    /**
     * 실행 결과 정보 반환
     * @return 서비스 응답 정보
     */
    public ServiceResponse getServiceResponse()
    {
        return res;
    }
    
    /**
       XBank 연동
    */
    public abstract void execute() throws Exception;

}
