/*
 * Runs one pass of a notification job for a named worker. It reads the registered messages through
 * a configured query. For each valid message it runs a data getter to build the content, loads
 * that message's recipient list, sends the content to each recipient's IP on one port, and records
 * a per-recipient send status. After each message it writes an overall status, "9" when no send
 * failed and "1" otherwise. Settings come from XmlConfig sections keyed by the worker name and the
 * configured list name, and one UserRequest from the supporter's context carries the keys for
 * every query.
 */
package com.melvarix.common.daemon.allimi;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.getter.Getter;
import com.melvarix.common.daemon.proc.DaemonProcException;
import com.melvarix.common.daemon.proc.EFRecordSetChecker;
import com.melvarix.common.daemon.proc.message.MessageSender;
import com.melvarix.common.daemon.proc.message.MessageSendingStrategy;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 알리미 서비스를 위한 class<br>
 * 알리미 서비스를 담당한다.<br>
 */
public class AllimiForScheduler {
    /**
     * Entries go to the log category of the Allimi class, not this class, so log settings for that
     * category also govern this scheduler.
     */
    static Log log = LogFactory.getLog(Allimi.class);

    /**
     * 작업명칭(백업,복원,...)
     */
    private String workerName = null;


    /**
     * Allimi SUpporter객체
     */
    private AllimiSupporter supporter = null;

    /**
     * Each lookup in run() passes a key, a default and a section name, and the section is either
     * workerName or the configured list name.
     */
    private XmlConfig xConf = XmlConfig.getXmlConfig();

    /**
     * Passed to EFRecordSetChecker with each status update so the returned record set can be
     * checked against this service resource.
     */
    private ServiceResource resource = null;
    /**
     * AllimiForScheduler 를 생성한다.
     *
     * @param w 작업명칭(백업,복원,...)
     */
    public AllimiForScheduler(String w) {
        this.workerName = w;
        // The supporter is built from the same worker name and supplies the context, getter,
        // sender, port and recipient query used in run().
        this.supporter = new AllimiSupporter(workerName);
        this.resource = ServiceManager.getServiceResource();
    }

    /**
     * Logs the configured description, or the default text when "desc" is absent, and then runs
     * one pass synchronously; nothing here repeats or schedules the pass.
     */
    public void start() {
        log.error("Allimi Service[" + workerName + "]"
        + xConf.getProperty("desc", "알리미서비스시작.", workerName));
        run();
    }

    /**
     * 등록된 메시지별로 전송 대상자를 조회하여 메시지를 전송하고
     * 대상자별 전송 상태와 최종결과를 업데이트한다.
     */
    public void run() {

        // Start and end of the pass are logged at error level, so they appear whenever that level
        // is enabled.
        log.error("Allimi Service[" + workerName + "]" + "Get & Push Start!!");

        // Each required setting below is checked for null or empty, and a missing one logs and
        // ends the pass before any query runs. listTableName and ipColumn are read from the
        // section named by this list name, the others from the worker's section.
        String listName = xConf.getProperty("getList", null, workerName);
        if (listName == null || listName.length() == 0) {
            log.error("Allimi Service[" + workerName + "]" + "listName이 null");
            return;
        }
        String sendListTblName = xConf.getProperty("listTableName", null,
                                                   listName);
        if (sendListTblName == null || sendListTblName.length() == 0) {
            log.error("Allimi Service[" + workerName + "]" +
                      "Send Target List의 efresultSet table name이 null. So service has been terminate");
            return;
        }

        String upLmap = xConf.getProperty("updateMap", null, workerName);
        if (upLmap == null || upLmap.length() == 0) {
            log.error("Allimi Service[" + workerName + "]" +
                      "업데이트용 lmap이 null");
            return;
        }
        // Names the column in each recipient row that holds the address the message is sent to.
        String ipColumnName = xConf.getProperty("ipColumn", null,
                                                listName);
        if (ipColumnName == null || ipColumnName.length() == 0) {
            log.error("Allimi Service[" + workerName + "]" +
                      "ipColumnName이 null");
            return;
        }

        String allMap = xConf.getProperty("allSelectMap", null,
                                               workerName);
        if (allMap == null || allMap.length() == 0) {
            log.error("Allimi Service[" + workerName + "]" +
                      "allMap null");
            return;
        }

        // This request object is the only carrier of query parameters; the message loop, the
        // getter, the recipient query and both status updates all put or read their keys in it.
        UserRequest ureq = supporter.getContext().getUserRequest();
        EFRecordSet efrcdSendTgList = null;
        EFResultSet efrsetSendTgList = null;
        ServiceResponse sendDataRes = null;
        boolean getterFlag = false;
        boolean sendListFlag = false;
        boolean iniFlag = true;
        boolean partSuccFlag = false;
        // One port is used for every recipient of every message in this pass.
        int port = supporter.getPort();
        Getter dataGetter = null;
        Boolean tmpBoolean = null;
        tmpBoolean = (Boolean)MessageSender.Allimi_Register.get(workerName);
          // The ".lmp" suffix is appended to allSelectMap here, while updateMap is later passed
          // exactly as configured. This load and the checks below sit outside the try, so an
          // exception here leaves run() to the caller.
          DataObjectManager doms = new DataObjectManager(allMap + ".lmp", ureq, null, null, null);
          EFRecordSet efrs = (EFRecordSet)doms.getContent();
          if(efrs == null){
              log.error("Allimi Service["+workerName+"] 전송 대상 메시지가 없습니다.");
              return;
          }
          // Messages are read from the result set named "MSG"; a null record set or a missing
          // "MSG" set ends the pass with an error log.
          EFResultSet efss = efrs.getEFResultSet("MSG");
          if(efss==null){
              log.error("Allimi Service["+workerName+"]"+ "전송 대상 메시지가 없습니다.");
              return;
          }
          if(log.isDebugEnabled()){
              log.debug("Allimi Service["+workerName+"]"+"AllData RercordSet>" + efrs.toString());
              log.debug("Allimi Service["+workerName+"]"+"AllData MSG TBL>" + efss.toString());
          }
        try {
            if(efss.size()<=0){
                log.error("Allimi Service["+workerName+"] 등록된 MSG가 없습니다.");
                return;
            }
            if(log.isDebugEnabled()){
                log.debug("Allimi Service["+workerName+"] AllMsg를 처리 시작");
            }
            int cnt = 0;
            // The row count is taken once and the loop walks the cursor from first() by count, so
            // each iteration reads exactly one message row.
            int efssRowCnt = efss.getRowCount();
            if(log.isDebugEnabled()){
                log.debug("전체 메시지 카운트 efssRowCnt >>"+efssRowCnt);
            }
            efss.first();
            for (int y = 0; y < efssRowCnt; y++) {
                // Reset per message: it stays true only if no send to any recipient of this
                // message fails, and it decides the final status below.
                iniFlag = true;
                String data_type = efss.getString("DATA_TYPE");
                String reg_dates = efss.getString("REG_DATE");
                String seqs = efss.getString("SEQ");
                // The cursor advances before the validation checks, so a row skipped by continue
                // still moves the cursor to the next message.
                efss.next();

                // A message missing DATA_TYPE, REG_DATE or SEQ is skipped with no final status
                // update and is not counted in cnt.
                if (data_type == null || data_type.length() == 0) {
                    log.error("Allimi Service[" + workerName + "]" + " data_type의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
                    continue;
                }
                if (reg_dates == null || reg_dates.length() == 0) {
                    log.error("Allimi Service[" + workerName + "]" +" reg_date의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
                    continue;
                }
                if (seqs == null || seqs.length() == 0) {
                    log.error("Allimi Service[" + workerName + "]" +" seq의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
                    continue;
                }

                // These three keys identify the message for the getter; they are replaced later by
                // the getter's own row and then by each recipient row.
                ureq.put("DATA_TYPE", data_type);
                ureq.put("REG_DATE", reg_dates);
                ureq.put("SEQ", seqs);

                if (log.isDebugEnabled()) {
                    log.debug("Allimi Service[" + workerName + "]" +
                              " 개별 MSG 조회용 UserRequest 생성완료. ureq=" +
                              ureq.toString());
                }

                try {
                    // A getter is requested for every message. If it is null or its creation
                    // throws, break ends the whole loop, so the remaining messages are not handled
                    // in this pass.
                    dataGetter = supporter.getGetter();
                    if (dataGetter == null) {
                        log.error("Allimi Service[" + workerName + "]" +
                                  " dataGetter is null. So [" + workerName +
                                  "] service not run!!");
                        break;
                    }

                } catch (Exception e) {
                    log.error("Allimi Service[" + workerName + "]" +
                              " Data Getter Create Fail", e);
                    break;
                }
                if (log.isInfoEnabled()) {
                    log.info("Allimi Service[" + workerName + "]" +
                             " getter create success");
                }

                if (log.isInfoEnabled()) {
                    log.info("Allimi Service[" + workerName + "]" +
                             " data getter start");
                }
                try {
                    // The context is given the request holding the current message keys, so the
                    // getter's query reads them.
                    DaemonContext contexts = supporter.getContext();
                    contexts.setUserRequest(ureq);
                    if(log.isDebugEnabled()){
                        log.debug("Allimi Service["+workerName+"]"+" Getter실행전 context="+contexts.toString());
                  }

                    dataGetter.runDataMining(contexts);
                    if(log.isDebugEnabled()){
                        log.debug("Allimi Service["+workerName+"]"+" dataGetter Runned");
                    }
                    // The getter result holds the content used to build the send data and, under
                    // "recordSet" in its WASF context, a record set whose "MSG" row refines the
                    // request keys.
                    sendDataRes = (ServiceResponse) dataGetter.returnGetterResult();
                    if(log.isDebugEnabled()){
                        log.debug("Allimi Service["+workerName+"]"+" dataGetter return ServiceResponse");
                    }

                    getterFlag = true;
                } catch (Exception e) {
                    log.error("Allimi Service[" + workerName + "]" +
                              " data getter fail", e);
                    // A failed getter means nothing is sent and no final status is written for
                    // this message; the loop moves on to the next message.
                    getterFlag = false;
                }

                if (log.isInfoEnabled()) {
                    if (getterFlag) {
                        log.info("Allimi Service[" + workerName + "]" +
                                 " data getter success");
                    } else {
                        log.info("Allimi Service[" + workerName + "]" +
                                 " data getter fail");
                    }
                }

//////////////////////////////////////////////////
//조회용 UREQ생성!!
//////////////////////////////////////////////////
                if (getterFlag) {
                    // A null record set or a missing "MSG" set skips this message without a final
                    // status update.
                    EFRecordSet efrcd = (EFRecordSet) sendDataRes.getWasfContext().
                            get("recordSet");
                    if (efrcd == null) {
                        log.error("Allimi Service[" + workerName + "]" +
                                  " 전송 대상자 추출용 데이터 생성 실패 ureq=" + ureq.toString());
                        continue;
                    }
                    EFResultSet rerst = efrcd.getEFResultSet("MSG");
                    if (rerst == null) {
                        log.error("Allimi Service[" + workerName + "]" +
                                  " 전송 대상자(EFResultSet) 추출용 데이터 생성 실패 ureq=" + ureq.toString());
                        continue;
                    }
                    if(log.isDebugEnabled()){
                        log.debug(""+efrcd);
                        log.debug(""+rerst);
                    }
                    try {
                      // Only the row after the cursor's current position is used; if next() finds
                      // no row, the keys put from the message list stay as they were.
                      if (rerst.next()) {
                          ureq.put("DATA_TYPE", rerst.getString("DATA_TYPE"));
                          ureq.put("REG_DATE", rerst.getString("REG_DATE"));
                          ureq.put("SEQ", rerst.getString("SEQ"));
                      }
                  } catch (Exception ex1) {
                      log.error("Allimi Service[" + workerName + "]" +
                            " 조회용 데이터를 만드는중 실패 ureq=" + ureq.toString(), ex1);
                      continue;
                  }

                    if (log.isDebugEnabled()) {
                        log.debug("Allimi Service[" + workerName + "]" +
                                  " 전송대상자 조회:::" + ureq.toString());
                    }
////////////////////////////////////////////////////////
//전송대상자 구하기
////////////////////////////////////////////////////////

                    try {
                        // Recipients are queried with the current request keys and read from the
                        // result set named by listTableName. A null at either step throws
                        // AllimiException, which is caught just below, so sendListFlag stays
                        // false.
                        efrcdSendTgList = (EFRecordSet) supporter.createSendList(ureq);
                        if (efrcdSendTgList == null) {
                            throw new AllimiException(
                                    "Send Target List RecordSet is null.");
                        }
                        efrsetSendTgList = (EFResultSet) efrcdSendTgList.
                                getEFResultSet(sendListTblName);
                        if (efrsetSendTgList == null) {
                            throw new AllimiException(
                                    "Send Target List ResultSet is null.");
                        }
                        sendListFlag = true;
                    } catch (AllimiException ae) {
                        if (log.isInfoEnabled()) {
                            log.info("Allimi Service[" + workerName + "]" +
                                     ae.getMessage());
                        }
                    }

                    // With no recipient list nothing is sent, and the final status below becomes
                    // "1" because "9" requires sendListFlag.
                    if (sendListFlag) {
                        if (log.isInfoEnabled()) {
                            log.info("Allimi Service[" + workerName + "]" +
                                     " sendlist create success");
                        }

////////////////////////////////////////////////////
//전송시작
////////////////////////////////////////////////////

                    ureq = supporter.getContext().getUserRequest();
                    try {
                        boolean sendStatFlag = false;
                        // The send payload is built once per message from the getter result and
                        // reused for every recipient.
                        String data = new MakeIniData().getIniData(sendDataRes);
                        String ip;
                        if (log.isDebugEnabled()) {
                            log.debug("Allimi Service[" + workerName + "]" +
                                      " send msg data=\n" + data);
                        }
                        String sendState;
                        int sendRowCount = efrsetSendTgList.getRowCount();
                        if(log.isDebugEnabled()){
                            log.debug("전송자 수 sendRowCount>>"+sendRowCount);
                        }
                        // Example: with 3 recipient rows the loop sends 3 times and moves the
                        // cursor at the end of each iteration; a failed send or failed status
                        // update for one recipient does not stop the others.
                        efrsetSendTgList.first();
                        for (int s = 0; s < sendRowCount; s++) {
                            ip = efrsetSendTgList.getString(ipColumnName);
                            // A sender is obtained from the supporter anew for each recipient.
                            MessageSendingStrategy mss = supporter.getSender();
                            // "0" marks a successful send for this recipient and "1" a failed one;
                            // the value is written by the per-recipient update below.
                            sendState = "0";
                            try {
                                mss.send(data, ip, port);
                                sendStatFlag = true;
                                partSuccFlag = true;
                                if(log.isDebugEnabled()){
                                    log.debug("--------------------------SEND!!");
                                }
                            } catch (Exception xe) {
                                log.error("Allimi Service[" + workerName + "]" +
                                          " send fail ip[" + ip + "] port[" +
                                          port + "]", xe);

                                // Any single failure clears iniFlag, so the message's final status
                                // becomes "1" even if other recipients succeeded.
                                sendState = "1";
                                if(iniFlag){
                                    iniFlag = false;
                                }
                            }
                            // sendStatFlag is reset after each recipient, so this info line
                            // reflects only the current send.
                            if (!sendStatFlag) {
                                if (log.isInfoEnabled()) {
                                    log.info("Allimi Service[" + workerName +
                                             "]" + " send fail ip[" + ip +
                                             "] port[" + port + "]");
                                }
                            }
                            if (log.isDebugEnabled()) {
                                                  log.debug("Allimi Service[" + workerName + "]" + " update start!");
                                              }
                            try {
                                // The recipient row's REG_DATE and SEQ overwrite the message keys
                                // in the shared request, and the last values put remain there when
                                // the final update runs.
                                String uid = efrsetSendTgList.getString("RCV_USERID");
                                String regDate= efrsetSendTgList.getString("REG_DATE");
                                String seq = efrsetSendTgList.getString("SEQ");
                                ureq.put("SEND_STA",sendState);
                                ureq.put("RCV_USERID",uid);
                                ureq.put("REG_DATE",regDate);
                                ureq.put("SEQ",seq);
                                if(log.isDebugEnabled()){
                                    log.debug("Allimi Service["+workerName+"]"+" set update data ureq="+ureq.toString());
                                }
                                if(log.isDebugEnabled()){
                                    log.debug("--------------------------UPDATE!!");
                                }
                                // The query named by updateMap runs with SEND_STA, RCV_USERID,
                                // REG_DATE and SEQ from the request. EFRecordSetChecker then
                                // checks the returned record set, and its DaemonProcException is
                                // turned into a plain Exception so the catch below logs it with
                                // the request values.
                                DataObjectManager dom = new DataObjectManager(upLmap,
                                                                    ureq, null, null, null);
                                EFRecordSet efr =(EFRecordSet)dom.getContent();
                                EFRecordSetChecker efRChk = null;
                                try {
                                  efRChk = new EFRecordSetChecker();
                                  efRChk.efRecordSetChecker(efr, resource, ureq);
                              } catch (DaemonProcException dpe) {
                                  throw new Exception("STATE UPDATE FAIL ! UREQ[" +
                                                      ureq.toString() + "]");
                              }

                            } catch (Exception ex12) {
                                log.error("Allimi Service[" + workerName + "]" +
                                  "send state update fail", ex12);

                            }
                            if (log.isDebugEnabled()) {
                                log.debug("Allimi Service[" + workerName + "]" +
                                          "update end!");
                            }

                            // Advancing after the update keeps the update reading the same row as
                            // the send; this line is reached even when the send or the update
                            // fails, since both are caught above.
                            efrsetSendTgList.next();
                            sendStatFlag = false;
                        } //end of for

                    } catch (Exception e) {
                        // An exception outside the per-recipient catches, such as one from
                        // building the payload or reading a row, stops the remaining sends and
                        // marks the message as not fully sent.
                        iniFlag = false;
                        log.error("Allimi Service[" + workerName + "]" +
                                  "send fail", e);
                    }
                    } else {
                        if (log.isInfoEnabled()) {
                            log.info("Allimi Service[" + workerName + "]" +
                                     "sendlist create fail");
                        }
                    }

////////////////////////////////////////////////////
//결과 업데이트
////////////////////////////////////////////////////
                    if (log.isInfoEnabled()) {
                        log.info("Allimi Service[" + workerName + "]" +
                                 "최종결과를 업데이트 시작. start");
                    }

                    try {
                        // Example: 4 recipients all sent gives iniFlag and sendListFlag both true,
                        // so "9"; one failed send, or no recipient list, gives "1". A list with
                        // zero rows still gives "9", because no send failed.
                        String sendSta = "1";
                        if(iniFlag && sendListFlag){
                            sendSta = "9";
                        }
                        ureq.put("SEND_STA", sendSta);
                        if(log.isDebugEnabled()){
                          if("1".equals(sendSta)){
                              log.debug("Allimi Service["+workerName+"] 최종결과 일부성공");
                          }else{
                              log.debug("Allimi Service["+workerName+"] 최종결과 전체성공");
                          }
                        }
                        // The final update uses the fixed map "com_msgUpdate.lmp" with whatever
                        // keys the shared request holds at this point; a failure is logged and
                        // does not stop the loop.
                        DataObjectManager dom = new DataObjectManager("com_msgUpdate.lmp",ureq, null, null, null);
                        EFRecordSet efr =(EFRecordSet)dom.getContent();
                        EFRecordSetChecker efRChk = null;
                        try {
                          efRChk = new EFRecordSetChecker();
                          efRChk.efRecordSetChecker(efr, resource, ureq);
                      } catch (DaemonProcException dpe) {
                          throw new Exception("STATE UPDATE FAIL ! UREQ[" +
                                              ureq.toString() + "]");
                      }

                    } catch (Exception e) {
                        log.error("Allimi Service[" + workerName + "]" +
                                  " 최종결과 업데이트 실패", e);
                    }

                    if (log.isInfoEnabled()) {
                        log.info("Allimi Service[" + workerName + "]" +
                                 " 최종결과를 업데이트 끝. end");
                    }

                } else {
                    // Reached when the getter failed for this message, so no recipients are
                    // queried and no final status is written.
                    if (log.isInfoEnabled()) {
                        log.info("Allimi Service[" + workerName + "]" +
                                 " 개별 메시지가 없습니다.");
                    }
                }

                // Cleared so the next message's recipient query must succeed again before its
                // sends run; getterFlag needs no reset because every iteration that reaches it
                // assigns it.
                sendListFlag = false;

                // Counts messages that reached the end of an iteration, whether or not their
                // getter or sends succeeded; skipped rows and a break leave it unchanged.
                cnt++;
            } //end of for


            // Zero here means every registered message was skipped or the loop broke on its first
            // getter, and that is logged as an error.
            if (cnt == 0) {
                log.error("Allimi Service[" + workerName + "]" +
                              " 처리건 cnt[" + cnt + "] 입니다.");
            }

        } catch (Exception e2) {
            // Any exception escaping the loop ends the pass here, so the end-of-pass log below is
            // not written.
            log.error("Allimi Service[" + workerName + "]", e2);
            return;
        }

        log.error("Allimi Service[" + workerName + "]" + " Get & Push End!!");

    } //end of run

}
