/*
 * Runs the transaction named by the transactionNo field of the request's header block, as obtained
 * from XBankServiceFactory. It then exposes either that transaction's response or an error
 * response. Callers set the request, call execute, then read getResponse, which returns null
 * before execute has run. No failure propagates: each one becomes a single header block holding a
 * flag code and a message.
 */
package com.melvarix.ewc.service.xbank;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.xbank.transaction.XBankTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XBank 전문 처리 Service 클래스
 *
 */
public class XBankService implements Service {

    private ServiceRequest req;
    private ServiceResponse res;
    /**
     * Taken from ServiceManager when the service is constructed and used only to look up the
     * fallback error message.
     */
    private ServiceResource resource = ServiceManager.getServiceResource();

    static Log log = LogFactory.getLog(XBankService.class);

    /**
     * ServiceRequest를 설정한다.
     * @param req ServiceRequest
     */
    public void setRequest(ServiceRequest req) {
        this.req = req;
    }

    /**
     * 처리 후 설정된 ServiceResponse를 반환한다.
     * @return ServiceResponse
     */
    public ServiceResponse getResponse() {
        return res;
    }

    /**
     * header의 transactionNo에 해당하는 Transaction을 수행한다.
     */
    public void execute() {

        try {
            log.debug("Start XBank Service~~~!!!");
            String tranNo = getTransactionNo();
            log.debug("XBank Service TransactionNo = ["+tranNo+"]");
            // Any failure from here on is handled by the generic catch below. That includes a
            // ClassCastException when the factory returns something that is not an
            // XBankTransaction.
            XBankTransaction xbt = (XBankTransaction)XBankServiceFactory.getTransaction(tranNo);
            log.debug("created XBank Transaction");

            xbt.setServiceRequest(this.req);
            log.debug("set ServiceRequest");

            xbt.execute();
            log.debug("executed XBank Service");

            // 성공 시 Transaction의 ServiceResponse를 사용
            this.res = xbt.getServiceResponse();
        }
        catch (XBankException xbe) {
            log.debug("XbankService - XBankException start");
            // A fresh response replaces the transaction's, so a partial result is never returned.
            // The flag carries the exception's state code: for example, an XBankException built
            // with code 12345 yields flag "12345".
            res = new ServiceResponse();
            ServiceDataList list = new ServiceDataList();
            ServiceData header = new ServiceData("header",1);
            
            log.debug("XbankService - ServiceStateCode - " + String.valueOf(xbe.getServiceStateCode()));
            log.debug("XbankService - ServiceStateMessage - " + xbe.getMessage());
            
            header.add("flag", String.valueOf(xbe.getServiceStateCode()));
            header.add("message", xbe.getMessage());
            list.add(header);
            log.debug(list);
            res.setServiceDataList(list);
            log.debug("XbankService - XBankException end");
        }
        catch (Exception e) {
            log.debug("XbankService - Exception start");
            // Every other exception, including a null request, gets the fixed flag 40000 with the
            // message the service resource holds for code 41000.
            res = new ServiceResponse();
            ServiceDataList list = new ServiceDataList();
            ServiceData header = new ServiceData("header",1);
            
            log.debug("XbankService - ServiceStateCode - " + String.valueOf(40000));
            log.debug("XbankService - ServiceStateMessage - " + resource.getServiceMessage(41000));
            
            header.add("flag", String.valueOf(40000));
            header.add("message", resource.getServiceMessage(41000));
            list.add(header);
            log.debug(list);
            res.setServiceDataList(list);
            log.debug("XbankService - Exception end");
        }
        finally {
            log.debug("End XBank Service~~~!!!");
        }
    }

    /**
     * Returns null when the request has no header block, and execute then passes that null on to
     * the factory.
     */
    private String getTransactionNo() {
        ServiceData data = req.getServiceDataList().get("header");
        return ((data == null) ? null : data.get("transactionNo"));
    }
}
