/*
 * Holds the identifying details of one service request together with its ServiceData payload:
 * transaction number, request date and time, user number and terminal IP address. All values are
 * set once in the constructor and are only read afterwards through the getters. equals treats two
 * objects as equal when all six values match.
 */
package com.melvarix.ewc.session;

import com.melvarix.ewc.service.ServiceData;

public class TransactionObject 
{
    protected String transactionNo;
    protected String requestDate;
    protected String requestTime;
    protected String userNo;
    protected String gsv_TermIpAddr;
    protected ServiceData serviceData;  

    public TransactionObject(String tn,
                             String rd,
                             String rt,
                             String un,
                             String ip,
                             ServiceData sd) {
        transactionNo    = tn;
        requestDate      = rd;
        requestTime      = rt;
        userNo           = un;
        gsv_TermIpAddr   = ip;
        serviceData      = sd;
    }

    public ServiceData getServiceData() {
        return serviceData;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getGsv_TermIpAddr() {
        return gsv_TermIpAddr;
    }

    /**
     * Compares each field with that value's own equals. Two distinct instances built from the same
     * transaction number, date, time, user, address and an equal ServiceData are therefore equal,
     * and an argument of any other type yields false.
     */
    public boolean equals(Object to) {
        if(this == to) return true;

        if(to instanceof TransactionObject ) {
            TransactionObject requestTO = (TransactionObject) to;
            if(requestTO.getTransactionNo().equals(getTransactionNo()) && 
               requestTO.getRequestDate().equals(getRequestDate()) && 
               requestTO.getRequestTime().equals(getRequestTime()) && 
               requestTO.getUserNo().equals(getUserNo()) && 
               requestTO.getGsv_TermIpAddr().equals(getGsv_TermIpAddr()) &&
               requestTO.getServiceData().equals(getServiceData())) {
                return true;
            }
            return false;
        } 
        return false;

    }
}
