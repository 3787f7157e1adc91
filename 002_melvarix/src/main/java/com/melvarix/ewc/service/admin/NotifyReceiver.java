/*
 * Mutable record of one recipient of a notice, holding string values for id, ip, bujum, notice
 * date and notice sequence. The constructor fills every field except bujum, and each field has a
 * getter and setter.
 */
package com.melvarix.ewc.service.admin;

/**
 *
 * 공지사항 수신인원 정보
 *
 */

public class NotifyReceiver{

  private String id;
  private String ip;
  /**
   * The constructor does not set this, so it stays null until setBujum is called.
   */
  private String bujum;
  private String notice_date;
  private String notice_seq;

  public NotifyReceiver(String id, String ip, String notice_date, String notice_seq) {
    this.id = id;
    this.ip = ip;
    this.notice_date = notice_date;
    this.notice_seq = notice_seq;
  }

  public String getID() {
    return id;
  }
  /**
   * Writes the id field that getID returns.
   */
  public void setNo(String id) {
    this.id = id;
  }

  public String getIP() {
    return this.ip;
  }
  public void setIP(String ip) {
    this.ip = ip;
  }

  public String getBujum() {
    return bujum;
  }
  public void setBujum(String bujum) {
    this.bujum = bujum;
  }

  public String getNoticeDate() {
    return notice_date;
  }
  public void setNoticeDate(String notice_date) {
    this.notice_date = notice_date;
  }

  public String getNoticeSeq() {
    return notice_seq;
  }
  public void setNoticeSeq(String notice_seq) {
    this.notice_seq = notice_seq;
  }


  /*
   * 각종 정보 출력
   */
  public String toString(){
    // Prints four fields, each in brackets on its own line, leaving out bujum; a null field
    // appears as [null].
    StringBuffer sb = new StringBuffer();
    sb.append("user=[").append(this.getID()).append("]\n");
    sb.append("ip=[").append(this.getIP()).append("]\n");
    sb.append("notice_date=[").append(this.getNoticeDate()).append("]\n");
    sb.append("notice_seq=[").append(this.getNoticeSeq()).append("]\n");
    return sb.toString();
  }


}
