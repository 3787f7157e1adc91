/*
 * Polls a message master table, and for each valid message row runs a data getter to build the
 * payload and a recipient list. It then pushes the payload to each recipient's IP on the
 * configured port and records per-recipient and final send states. The constructor pulls sleep
 * time, port, context and factories from an AllimiSupporter keyed by worker name. run() validates
 * XmlConfig keys, then loops while the worker's entry in MessageSender.Allimi_Register is true and
 * each sleep succeeds. One UserRequest object is mutated between the query, getter, send-list and
 * update stages.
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
 * Subclasses Thread for its name and static sleep; the polling loop is driven by the loopFlag
 * field.
 */
public class Allimi extends Thread {

	static Log log = LogFactory.getLog(Allimi.class);
	
	//Information about ALLIMI
	private long sleepTime = 0;
	/**
	 * Loop condition for run(); reassigned from the register entry at the top of each pass and
	 * from every sleep's result.
	 */
	private boolean loopFlag = true;
	private String workerName = null;
	private AllimiSupporter supporter = null;
	/**
	 * Properties are looked up by key plus a section name, which is either workerName or the list
	 * name read from config.
	 */
	private XmlConfig xConf = XmlConfig.getXmlConfig();
	/**
	 * Passed to every EFRecordSetChecker call that validates the update results.
	 */
	private ServiceResource resource = null;
	
	/**
	 * The supporter built from the worker name supplies sleep time, port, getter, sender and
	 * context; the thread is named "<w>-Thread".
	 */
	public Allimi(String w) {
		this.workerName = w;
		this.supporter = new AllimiSupporter(workerName);
		this.sleepTime = supporter.getSleepTime();
		this.loopFlag = true;
		this.resource = ServiceManager.getServiceResource();
		setName(workerName + "-Thread");
	}

	/**
	 * Logs the service description and runs the service loop in the calling thread.
	 */
	public void start() {
		log.error("Allimi Service[" + workerName + "]" + xConf.getProperty("desc", "알리미서비스시작.", workerName));
		run();
	}

	public void run() {
		log.error("Allimi Service[" + workerName + "]" + "Get & Push Start!!");
		DaemonContext contexts = null;
		
		// A zero or negative interval ends run() before any config is read, so the loop never
		// polls without pausing.
		if (sleepTime <= 0) {
			log.error("Allimi Service[" + workerName + "]" + " LoopTime is negative. This value is must positive value!. So service has been terminate");
			return;
		}else{
			
			// getList (worker section) names a list section; listTableName and ipColumn come from
			// that section, updateMap and allSelectMap from the worker section. Any missing or
			// empty value ends run() without looping.
			String listName="";
			String sendListTblName="";
			String upLmap="";
			String ipColumnName="";
			String allMap="";
			
			//Make Select Send List			
			listName=xConf.getProperty("getList", null, workerName);
			
			//Check ListName
			if(listName==null || listName.length()==0){
				log.error("Allimi Service[" + workerName + "]" + "listName이 null");
				return;
			}
				
			sendListTblName=xConf.getProperty("listTableName", null, listName);
			if(sendListTblName==null || sendListTblName.length()==0){
				log.error("Allimi Service[" + workerName + "]" + "Send Target List의 efresultSet table name이 null. So service has been terminate");
				return;
			}
			
			//get updateMap
			upLmap=xConf.getProperty("updateMap",null, workerName);
			if(upLmap==null || upLmap.length()==0){
				log.error("Allimi Service[" + workerName + "]" + "업데이트용 lmap이 null");
				return;
			}
			
			//get ListColumnName
			ipColumnName=xConf.getProperty("ipColumn", null, listName);
			if(ipColumnName==null || ipColumnName.length()==0){
				log.error("Allimi Service[" + workerName + "]" + "ipColumnName이 null");
				return;
			}
			
			allMap=xConf.getProperty("allSelectMap",null,workerName);
			if(allMap==null ||allMap.length()==0){
				log.error("Allimi Service[" + workerName + "]" +"allMap null");	
				return;
			}
			
			// Fetched once and reused for every message, so DATA_TYPE, REG_DATE, SEQ and SEND_STA
			// keys are overwritten rather than cleared between messages.
			UserRequest ureq=supporter.getContext().getUserRequest();

			EFRecordSet efrcdSendTgList=null;
			EFResultSet efrsetSendTgList=null;

			ServiceResponse sendDataRes=null;
			
			// iniFlag is reset per message, sendListFlag after each message, and getterFlag on
			// each getter run; they record outcomes that decide the final status.
			boolean getterFlag=false;	
			boolean sendListFlag=false;
			boolean iniFlag=true;
			boolean partSuccFlag=false;
			int port=supporter.getPort();
			Getter dataGetter=null;
			
			
			String data="";
			
			while (loopFlag) {
				
				Boolean tmpBoolean = (Boolean) MessageSender.Allimi_Register.get(workerName);
				loopFlag = tmpBoolean.booleanValue();
				if ( !loopFlag ) break;
				
				//Select All Messages
				DataObjectManager doms=new DataObjectManager(allMap+".lmp",ureq,null,null,null);
				EFRecordSet efrs=doms.getContent();
				
				// A null record set, or no MSG table in it, means nothing to send this pass:
				// sleep, then retry; a failed sleep ends run().
				if(efrs==null){
					log.error("Allimi Service[" + workerName + "]" +" 전송 대상 메시지가 없습니다.");
					loopFlag = sleepThread(sleepTime);

					if (!loopFlag) {
						log.error("Allimi Service[" + workerName + "]" +" Sleep 처리 오류 Loop에서 빠집니다.");
						return;
					}
					continue;
				}
				EFResultSet efss=efrs.getEFResultSet("MSG");
				
				if(efss==null){
					log.error("Allimi Service[" + workerName + "]" +"전송 대상 메시지가 없습니다.");
					
					loopFlag = sleepThread(sleepTime);

					if (!loopFlag) {
						log.error("Allimi Service[" + workerName + "]" +
						"Sleep 처리 오류 Loop에서 빠집니다.");
						return;
					}
					continue;
				}
				
				if(log.isDebugEnabled()){
					log.debug("Allimi Service[" + workerName + "]" + "AllData RercordSet>"+efrs.toString());
					log.debug("Allimi Service[" + workerName + "]" + "AllData MSG TBL>"+efss.toString());
				}
				
				try{
					int efssRowCnt=efss.size();
					
					// size() only decides emptiness; getRowCount() below bounds the per-message
					// loop.
					if(efssRowCnt<=0){
						log.error("Allimi Service[" + workerName + "]" + " 등록된 MSG가 없습니다.");

						loopFlag = sleepThread(sleepTime);
						if (!loopFlag) {
							log.error("Allimi Service[" + workerName + "]" + " sleep 처리 오류 입니다. 종료합니다.");
							return;
						}
						continue;
					}else{
						if(log.isDebugEnabled()){
							log.debug("Allimi Service[" + workerName + "]" + " AllMsg를 처리 시작");
						}
						
						int cnt=0;
						
						String data_type="";
						String reg_dates="";
						String seqs="";
						int efssRowCnt_=efss.getRowCount();
						if(log.isDebugEnabled())
							log.debug("전체 메시지 카운트 efssRowCnt >>"+efssRowCnt_);
						efss.first();
						for(int y=0; y<efssRowCnt_; y++){
							iniFlag=true;
							
							//Get each DATA_TYPE, REG_DATE, SEQ
							//from ALL MESSAGE master TBL
							data_type=efss.getString("DATA_TYPE");
							reg_dates=efss.getString("REG_DATE");
							seqs=efss.getString("SEQ");

							// The cursor advances before validation so each continue below still
							// moves to the next row.
							efss.next();
							
							if(data_type ==null || data_type.length()==0){
								log.error("Allimi Service[" + workerName + "]" + " data_type의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
								continue;
							}
							
							if(reg_dates ==null || reg_dates.length()==0){
								log.error("Allimi Service[" + workerName + "]" + " reg_date의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
								continue;
							}
							
							if(seqs ==null || seqs.length()==0){
								log.error("Allimi Service[" + workerName + "]" + " seq의 값이 공백이거나 널입니다. 이건은 처리하지 않습니다.");
								continue;
							}
							
							
							ureq.put("DATA_TYPE",data_type);
							ureq.put("REG_DATE",reg_dates);
							ureq.put("SEQ",seqs);
							
							if(log.isDebugEnabled()){
								log.debug("Allimi Service[" + workerName + "]" + " 개별 MSG 조회용 UserRequest 생성완료. ureq="+ureq.toString());}
									
							//Get Data Getter
							try {
								dataGetter = supporter.getGetter();
								if (dataGetter == null) {
									log.error("Allimi Service[" + workerName + "]" +" dataGetter is null. So [" + workerName + "] service not run!!");
									loopFlag = false;
									break;
								}
							} catch (Exception e) {
								log.error("Allimi Service[" + workerName + "]" +" Data Getter Create Fail", e);
								loopFlag = false;
								break;
							}
							
							if (log.isInfoEnabled()) {
								log.info("Allimi Service[" + workerName + "]" +" getter create success");
							}
									
							//Data Extract Data!!
							if (log.isInfoEnabled()) {
								log.info("Allimi Service[" + workerName + "]" +" data getter start");
							}
									
							try {
										// The context carries ureq with this message's keys into
										// the getter, whose result is read back as a
										// ServiceResponse.
										contexts = supporter.getContext();
										contexts.setUserRequest(ureq);
										
										if(log.isDebugEnabled()){
											log.debug("Allimi Service[" + workerName + "]" + " Getter실행전 context="+contexts.toString());}
											
										dataGetter.runDataMining(contexts);
										
										if(log.isDebugEnabled()){
											log.debug("Allimi Service[" + workerName + "]" + " dataGetter Runned");}
											
										sendDataRes=(ServiceResponse)dataGetter.returnGetterResult();
										
										if(log.isDebugEnabled()){
											log.debug("Allimi Service[" + workerName + "]" + " dataGetter return ServiceResponse");}
											
										getterFlag = true;
									} catch (Exception e) {
										log.error("Allimi Service[" + workerName + "]" +" data getter fail", e);
										getterFlag = false;
									}
										
									if (log.isInfoEnabled()) {
										if (getterFlag) {
											log.info("Allimi Service[" + workerName + "]" +" data getter success");
										} else {
											log.info("Allimi Service[" + workerName + "]" +" data getter fail");
										}
									}
											
									//Check getterFlag
									if (getterFlag) {
									// Each continue here skips the send, the final update and
									// cnt++, so such messages are not counted as processed.
									EFRecordSet efrcd=(EFRecordSet)sendDataRes.getWasfContext().get("recordSet");
									
									if(efrcd==null){log.error("Allimi Service[" + workerName + "]" + " 전송 대상자 추출용 데이터 생성 실패 ureq="+ureq.toString());
										continue;
									}
									EFResultSet rerst=efrcd.getEFResultSet("MSG");
									
									if(rerst==null){log.error("Allimi Service[" + workerName + "]" + " 전송 대상자(EFResultSet) 추출용 데이터 생성 실패 ureq=" + ureq.toString());
										continue;
									}
														
									if(log.isDebugEnabled()){
										log.debug(""+efrcd);
										log.debug(""+rerst);
									}
									
									try{
										// Keys from the first row of the getter's MSG table
										// replace the master-row keys; if that table is empty, the
										// master-row values stay.
										if(rerst.next()){
											ureq.put("DATA_TYPE",rerst.getString("DATA_TYPE"));
											ureq.put("REG_DATE",rerst.getString("REG_DATE"));
											ureq.put("SEQ",rerst.getString("SEQ"));
										}
									}catch(Exception ex){
										log.error("Allimi Service[" + workerName + "]" + " 조회용 데이터를 만드는중 실패 ureq="+ureq.toString(),ex);
										continue;
									}
									
									if(log.isDebugEnabled()){log.debug("Allimi Service[" + workerName + "]" + " 전송대상자 조회:::"+ureq.toString());}
														
									try{
										//Target Send ID List
										if((efrcdSendTgList=(EFRecordSet)supporter.createSendList(ureq))==null){
											throw new AllimiException("Send Target List RecordSet is null.");
										}
										
										if((efrsetSendTgList=efrcdSendTgList.getEFResultSet(sendListTblName))==null){
											throw new AllimiException("Send Target List ResultSet is null.");
										}
										sendListFlag = true;
									}catch(AllimiException ae){
										if(log.isInfoEnabled()){
											log.info("Allimi Service[" + workerName + "]" +ae.getMessage());}
										}
									if (sendListFlag) {
									if (log.isInfoEnabled()) {
										log.info("Allimi Service[" + workerName + "]" +" sendlist create success");
										}
										//Update UserRequest
										ureq = supporter.getContext().getUserRequest();
	
										try {
											boolean sendStatFlag = false;
																	
											// The payload is built once per message from the
											// getter response and sent unchanged to every
											// recipient.
											data = new MakeIniData().getIniData(sendDataRes);
											
											if(log.isDebugEnabled()){log.debug("Allimi Service[" + workerName + "]" + " send msg data=\n" + data);}
											
											int sendRowCount=efrsetSendTgList.getRowCount();
											
											if(log.isDebugEnabled()){log.debug("전송자 수 sendRowCount>>"+sendRowCount);}
											
											efrsetSendTgList.first();
											
	
											for(int s=0; s< sendRowCount;s++){
												// The target address comes from the column named by
												// the ipColumn config key.
												String ip=efrsetSendTgList.getString(ipColumnName);
	
												MessageSendingStrategy mss = supporter.getSender();
												
												// "0" marks a delivered recipient and "1" a failed
												// one; any failure also clears iniFlag, which
												// downgrades the final status.
												String sendState="0";
	
												try {
													mss.send(data, ip, port);
													sendStatFlag = true;
													partSuccFlag=true;
	
													if(log.isDebugEnabled()){
														log.debug("--------------------------SEND!!");
													}
												} catch (Exception xe) {
													log.error("Allimi Service[" + workerName + "]" +" send fail ip[" + ip + "]" + " port[" + port + "]", xe);
													sendState = "1";
													if(iniFlag)iniFlag=false;
												}
												
												if (!sendStatFlag) {
													if (log.isInfoEnabled()) {
														log.info("Allimi Service[" + workerName + "]" +" send fail ip[" + ip + "]" + " port[" + port + "]");
														}
													}
	
												if(log.isDebugEnabled()){
													log.debug("Allimi Service[" + workerName + "]" +" update start!");
												}
													
												//-----UPDATE-----
												//Set Send State
												try{
													//Get ID from ResultSet
													String uid=efrsetSendTgList.getString("RCV_USERID");
													// The recipient row's REG_DATE and SEQ overwrite the
													// message keys in ureq before the upLmap update
													// runs.
													String regDate=efrsetSendTgList.getString("REG_DATE");
													String seq =efrsetSendTgList.getString("SEQ");
													
													ureq.put("SEND_STA",sendState);
													ureq.put("RCV_USERID",uid);
													ureq.put("REG_DATE",regDate);
													ureq.put("SEQ",seq);
												
													if(log.isDebugEnabled()){log.debug("Allimi Service[" + workerName + "]" + " set update data ureq="+ ureq.toString());}
														
													if (log.isDebugEnabled()) {
														log.debug("--------------------------UPDATE!!");
													}
														
													DataObjectManager dom = new DataObjectManager(upLmap,ureq,null,null,null);
													EFRecordSet efr = dom.getContent();
													EFRecordSetChecker efRChk = null;
													try{
														efRChk = new EFRecordSetChecker();
														// A DaemonProcException from the check is rewrapped
														// so the catch below logs it; an update failure does
														// not stop the remaining recipients.
														efRChk.efRecordSetChecker(efr,resource,ureq);
													}catch(DaemonProcException dpe){
														throw new Exception("STATE UPDATE FAIL ! UREQ["+ureq.toString()+"]");
														}
												}catch(Exception ex2){
													log.error("Allimi Service[" + workerName + "]" +"send state update fail", ex2);
												}
												
												if(log.isDebugEnabled()){
													log.debug("Allimi Service[" + workerName + "]" +"update end!");
												}
												
												//Reset....
												efrsetSendTgList.next();
												// Reset so one recipient's success does not suppress
												// the failure log for the next.
												sendStatFlag = false;
												
											}// end for
										} catch (Exception e) {
											// An exception outside the per-recipient try, such as
											// building the payload, also clears iniFlag so the
											// final status becomes "1".
											iniFlag=false;
											log.error("Allimi Service[" + workerName + "]" +"send fail", e);
										}
	
									} else {
										if (log.isInfoEnabled()) {
											log.info("Allimi Service[" + workerName + "]" +"sendlist create fail");
										}
										
									}
									
									if(log.isInfoEnabled()) {log.info("Allimi Service[" + workerName + "]" + "최종결과를 업데이트 시작. start");}
									
									
									try{	
										
										String sendSta="1";
										
										// "9" requires both a built list and no failed send.
										// Example: three recipients with one failure gives iniFlag
										// false, so "1"; a list with zero rows gives "9".
										if(iniFlag && sendListFlag)sendSta="9";
										
										ureq.put("SEND_STA",sendSta);
										
										if(log.isDebugEnabled()){
											if("1".equals(sendSta)){
												log.debug("Allimi Service[" + workerName + "]" + " 최종결과 일부성공");
											}else{
												log.debug("Allimi Service[" + workerName + "]" + " 최종결과 전체성공");
											}
										}
	
										// Runs with whatever keys ureq last held, so after
										// recipients were updated REG_DATE and SEQ come from the
										// last recipient row.
										DataObjectManager dom = new DataObjectManager("com_msgUpdate.lmp",ureq,null,null,null);
										EFRecordSet efr = dom.getContent();
										EFRecordSetChecker efRChk = null;
										try{
											efRChk = new EFRecordSetChecker();
											efRChk.efRecordSetChecker(efr,resource,ureq);
										}catch(DaemonProcException dpe){
											throw new Exception("STATE UPDATE FAIL ! UREQ["+ureq.toString()+"]");
										}
									}catch(Exception e){
										log.error("Allimi Service[" + workerName + "]" + " 최종결과 업데이트 실패", e);
									}
									if(log.isInfoEnabled()) {log.info("Allimi Service[" + workerName + "]" + " 최종결과를 업데이트 끝. end");}
										
							}else{
								if(log.isInfoEnabled()){
									log.info("Allimi Service[" + workerName + "]" +" 개별 메시지가 없습니다.");
								}
							}
							//Reset...
							sendListFlag=false;
							cnt++;
						}
								
						// cnt counts only messages reaching the end of the loop body; rows dropped
						// by validation or by the continues after the getter are excluded.
						if(cnt==0){
							log.error("Allimi Service[" + workerName + "]" + " 처리건 cnt["+cnt+"] 입니다.");
						}
								
						loopFlag = sleepThread(sleepTime);

								if (!loopFlag) {
									log.error("Allimi Service[" + workerName + "]" + " Sleep 처리 오류 Loop에서 빠집니다.");
									return;
								}
							
					}
								
					}catch(Exception e2){
						// Any exception escaping a pass ends run() entirely instead of skipping to
						// the next pass.
						log.error("Allimi Service[" + workerName + "]", e2);
						return;
					}
							
				}
				log.error("Allimi Service[" + workerName + "]" + " Get & Push End!!");
		}
		
	}

	/**
	 * Identifies the worker and its thread name in log output.
	 */
	public String toString() {
		return 
			new StringBuffer()
					.append("workerName=").append(workerName)
					.append(", threadName=").append(getName())
					.toString();
	}
	
	/**
	 * Thread Sleep 
	 * @param sleepTime
	 * @return result
	 */
	public boolean sleepThread(long sleepTime) {
		try {
			sleep(sleepTime);
		}catch (Exception e) {
			log.error("Allimi Service[" + workerName + "]" +" sleep fail!!", e);
			return false;
		}	
		return true;
	}
	
	/**
	 * 알리미 서비스를 종료한다.
	 */
	public void stopAllimi() {
		// Only clears the flag and does not interrupt; run() reassigns the same field from each
		// sleep's result and from the register entry read at the top of every pass.
		log.error("Allimi Service[" + workerName + "] is now interrupte");
		loopFlag = false;
	}

}
