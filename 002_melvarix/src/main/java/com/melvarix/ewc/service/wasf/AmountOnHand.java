/*
 * Holds one result row of a branch holdings inquiry as plain strings, one amount and one count for
 * each kind of movement: cash in and out, transfer in and out, cash buy and sell, transfer buy and
 * sell, and checks in. The constructor fixes lmpNo, and every other field stays null until its
 * setter is called. No value is parsed or checked, so whatever the caller sets is returned
 * unchanged. toString prints only part of the fields, for reading in logs.
 */
package com.melvarix.ewc.service.wasf;

/**
 * 영업점 보유 금 내역 조회
 * 
 */
public class AmountOnHand {
    /**
     * lmpNo has no setter or getter, so it can only be given at construction and read back only
     * through toString.
     */
    private String lmpNo;
    /**
     * branch_code and user_id are kept for callers but are left out of toString.
     */
    private String branch_code;
    private String user_id;
    /**
     * The accessors for this field are named setTranDate and getTranDate, so a JavaBeans-based
     * mapper sees the property as tranDate, while branch_code and user_id keep their underscore
     * form.
     */
    private String tran_date;
    /**
     * Amounts and counts are strings, not numbers, so any format, including an empty string,
     * passes through as given.
     */
    private String cashInAmt;
    private String cashInCnt;
    private String cashOutAmt;
    private String cashOutCnt;
    private String trnfInAmt;
    private String trnfInCnt;
    private String trnfOutAmt;
    private String trnfOutCnt;
    /**
     * The buy and sell fields below are stored and exposed but are not printed by toString.
     */
    private String cashBuyAmt;
    private String cashBuyCnt;
    private String cashSellAmt;
    private String cashSellCnt;
    private String trnfBuyAmt;
    private String trnfBuyCnt;
    private String trnfSellAmt;
    private String trnfSellCnt;
    /**
     * The check fields are not printed by toString either.
     */
    private String checkInAmt; //수표입금액
    private String checkInCnt; //수표입금건수
    private String condition; //조건

    /**
     * Only lmpNo is required here; any other getter returns null until the matching setter is
     * called.
     */
    public AmountOnHand(String lmpNo) {
        this.lmpNo = lmpNo;
    }

    public void setBranch_code(String branch_code) {
        this.branch_code = branch_code;
    }

    public String getBranch_code() {
        return this.branch_code;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setTranDate(String tran_date) {
        this.tran_date = tran_date;
    }

    public String getTranDate() {
        return this.tran_date;
    }

    public void setCashInCnt(String cashInCnt) {
        this.cashInCnt = cashInCnt;
    }

    public String getCashInCnt() {
        return this.cashInCnt;
    }

    public void setCashInAmt(String cashInAmt) {
        this.cashInAmt = cashInAmt;
    }

    public String getCashInAmt() {
        return this.cashInAmt;
    }


    public void setCashOutAmt(String cashOutAmt) {
        this.cashOutAmt = cashOutAmt;
    }

    public String getCashOutAmt() {
        return this.cashOutAmt;
    }

    public void setCashOutCnt(String cashOutCnt) {
        this.cashOutCnt = cashOutCnt;
    }

    public String getCashOutCnt() {
        return this.cashOutCnt;
    }

    public void setTrnfInAmt(String trnfInAmt) {
        this.trnfInAmt = trnfInAmt;
    }

    public String getTrnfInAmt() {
        return this.trnfInAmt;
    }


    public void setTrnfInCnt(String trnfInCnt) {
        this.trnfInCnt = trnfInCnt;
    }

    public String getTrnfInCnt() {
        return this.trnfInCnt;
    }

    public void setTrnfOutAmt(String trnfOutAmt) {
        this.trnfOutAmt = trnfOutAmt;
    }

    public String getTrnfOutAmt() {
        return this.trnfOutAmt;
    }

    public void setTrnfOutCnt(String trnfOutCnt) {
        this.trnfOutCnt = trnfOutCnt;
    }

    public String getTrnfOutCnt() {
        return this.trnfOutCnt;
    }

    public void setCashBuyAmt(String cashBuyAmt) {
        this.cashBuyAmt = cashBuyAmt;
    }

    public String getCashBuyAmt() {
        return this.cashBuyAmt;
    }

    public void setCashBuyCnt(String cashBuyCnt) {
        this.cashBuyCnt = cashBuyCnt;
    }

    public String getCashBuyCnt() {
        return this.cashBuyCnt;
    }

    public void setCashSellAmt(String cashSellAmt) {
        this.cashSellAmt = cashSellAmt;
    }

    public String getCashSellAmt() {
        return this.cashSellAmt;
    }

    public void setCashSellCnt(String cashSellCnt) {
        this.cashSellCnt = cashSellCnt;
    }

    public String getCashSellCnt() {
        return this.cashSellCnt;
    }

    public void setTrnfBuyAmt(String trnfBuyAmt) {
        this.trnfBuyAmt = trnfBuyAmt;
    }

    public String getTrnfBuyAmt() {
        return this.trnfBuyAmt;
    }

    public void setTrnfBuyCnt(String trnfBuyCnt) {
        this.trnfBuyCnt = trnfBuyCnt;
    }

    public String getTrnfBuyCnt() {
        return this.trnfBuyCnt;
    }

    public void setTrnfSellAmt(String trnfSellAmt) {
        this.trnfSellAmt = trnfSellAmt;
    }

    public String getTrnfSellAmt() {
        return this.trnfSellAmt;
    }

    public void setTrnfSellCnt(String trnfSellCnt) {
        this.trnfSellCnt = trnfSellCnt;
    }

    public String getTrnfSellCnt() {
        return this.trnfSellCnt;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setCheckInAmt(String checkInAmt) {
        this.checkInAmt = checkInAmt;
    }

    public String getCheckInAmt() {
        return this.checkInAmt;
    }

    public void setCheckInCnt(String checkInCnt) {
        this.checkInCnt = checkInCnt;
    }

    public String getCheckInCnt() {
        return this.checkInCnt;
    }

    public String getCondition() {
        return this.condition;
    }

    /**
     * Builds one "label=value" line per field, each ending with a comma and newline except the
     * last condition line. An unset field prints as "null" through string concatenation, so an
     * object built with lmpNo "A1" and nothing else starts "lmpNo=A1," followed by a date line
     * showing null. lmpNo, tran_date and condition are read from the fields directly, while the
     * cash and transfer lines go through their getters, so an overriding getter changes only those
     * lines.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("lmpNo=" + lmpNo).append(",\n");
        sb.append("날짜=" + tran_date).append(",\n");
        // Each pair prints the count before the amount, the reverse of the field declaration
        // order.
        sb.append("현금입금건수=" + getCashInCnt()).append(",\n");
        sb.append("현금입금액=" + getCashInAmt()).append(",\n");
        sb.append("현금출금건수=" + getCashOutCnt()).append(",\n");
        sb.append("현금출금액=" + getCashOutAmt()).append(",\n");
        sb.append("대체입금건수=" + getTrnfInCnt()).append(",\n");
        sb.append("대체입금액=" + getTrnfInAmt()).append(",\n");
        sb.append("대체출금건수=" + getTrnfOutCnt()).append(",\n");
        sb.append("대체출금액=" + getTrnfOutAmt()).append(",\n");
        sb.append("condition=" + condition);

        return sb.toString();
    }

}
