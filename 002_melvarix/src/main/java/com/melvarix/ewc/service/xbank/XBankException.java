/*
 * Checked exception that carries a numeric service state code alongside its message; getServiceMsg
 * returns the same text as getMessage.
 */
package com.melvarix.ewc.service.xbank;

public class XBankException extends Exception {

    private int serviceStateCode;

    public XBankException(int serviceStateCode, String serviceMsg) {
        super(serviceMsg);
        this.serviceStateCode = serviceStateCode;
    }
    public int getServiceStateCode() {
        return serviceStateCode;
    }
    public String getServiceMsg() {
        return getMessage();
    }
}
