package com.melvarix.ewc.service.xbank;

import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.xbank.transaction.XBankTransaction;

/**
 * Xbank 거래 객체를 획득하기 위한 팩토리 클래스
 * 
 */
public class XBankServiceFactory {

    /**
     * transactionNo에 해당하는 트랜잭션 객체 인스턴스를 생성한다.
     * @param transactionNo 거래번호
     * @exception XBankException 거래번호가 없거나 인스턴스 생성에 실패한 경우
     * @return XBankTransaction 객체 
     */
    public static synchronized XBankTransaction getTransaction(String transactionNo) throws XBankException {
        
        ServiceResource resource = ServiceManager.getServiceResource();
        
        try {
            if (transactionNo==null) {
                throw new XBankException(41001, resource.getServiceMessage(41001));
            }
            Class clazz = Class.forName("com.melvarix.ewc.service.xbank.transaction."+transactionNo);
            XBankTransaction transaction = (XBankTransaction)clazz.newInstance();
            return transaction;
        }catch(ClassNotFoundException cnfe) {
            throw new XBankException(41001, resource.getServiceMessage(41001));
        } catch(Exception e) {
            throw new XBankException(41002, resource.getServiceMessage(41002));
        }
    }
}
