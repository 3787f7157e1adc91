/*
 * Stores one group message and its receivers in one transaction. insertMessage first prints every
 * key and value of both input tables to stdout. Under a class-wide lock it computes the next SEQ
 * from today's maximum and inserts the COM_MSG row. If that insert reports rows, it inserts one
 * COM_MSG_RCVLST row per receiver with the same SEQ. Commit ends a successful run, and any
 * exception rolls back and is rethrown. main is a hand-run driver that builds sample tables and
 * calls insertMessage.
 */
package com.melvarix.hanacms.util;

import com.melvarix.ewc.util.DateUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MessageManager{
	/**
	 * A static lock shared by all instances, so the read of MAX(SEQ) and the inserts that use it
	 * do not interleave between threads in this JVM.
	 */
	private static final Object SEQ_LOCK = new Object();

	/**
	 * htMsg holds the COM_MSG column values by column name. htRcvLst maps "0", "1" and so on to a
	 * Hashtable per receiver. A missing key fails in toString with NullPointerException, which
	 * triggers the rollback.
	 */
	public void insertMessage(Hashtable htMsg, Hashtable htRcvLst) throws Exception{

		try{
			System.out.println("$$$$$ MsgList Parameter Start $$$$$");
    		// Diagnostic dump only. The loops below are independent of it, and a null value would
    		// already fail here.
    		Enumeration e = htMsg.keys();
    		String name="";
    		String value="";
    		while(e.hasMoreElements()){
    			name=(String) e.nextElement().toString();
    			value=htMsg.get(name).toString();
     			System.out.println("name - ["+name+"] value - ["+value+"]");
    		}
			System.out.println("$$$$$ MsgList Parameter End $$$$$");

			System.out.println("$$$$$ MsgRcvLst Parameter Start $$$$$");
    		Enumeration e1 = htRcvLst.keys();
    		while(e1.hasMoreElements()){
    			name=(String)e1.nextElement().toString();
    			Hashtable htValue = (Hashtable)htRcvLst.get(name);
    			Enumeration ee=htValue.keys();
    			while(ee.hasMoreElements()){
    				String strname=(String)ee.nextElement().toString();
    				String strvalue=(String)htValue.get(strname).toString();
	     			System.out.println("name - ["+strname+"] value - ["+strvalue+"]");
    			}
  			}
   			System.out.println("$$$$$ MsgRcvLst Parameter End $$$$$");

			int iRtn = -1;
			int iCnt = 0;
			synchronized (SEQ_LOCK) {
			Database db = new Database();	

			try{
				if (!db.openConnection()){
					System.out.println("db연결실패");
					throw new Exception("DB연결 실패");
				}
				// Manual commit groups the message row and all receiver rows, so either all are
				// stored or none are.
				db.setAutoCommit(false);

				StringBuffer sbQry = new StringBuffer();
				sbQry.append("SELECT MAX(SEQ) FROM COM_MSG WHERE REG_DATE = ? AND DATA_TYPE = 'G' ");
				// The next sequence is per day and per data type 'G', based on today's date from
				// DateUtilities.
				ArrayList alData = db.select(sbQry.toString(), new String[]{DateUtilities.today()}); 
				
				// The SEQ is the maximum plus one: MAX of "7" gives 8. No rows, or a NULL/empty
				// MAX because there are no rows today, gives 1.
				if (alData.size() > 0){
					String[] seq = (String[])alData.get(0);
					if (seq[0] == null || "".equals(seq[0])){
						iCnt = 1;
					}else{
						iCnt = Integer.parseInt(seq[0]) + 1;
					}
				}else{
					iCnt = 1;
				}	
						
				sbQry = new StringBuffer();
				sbQry.append("INSERT INTO COM_MSG ( ");
				sbQry.append("   DATA_TYPE, REG_DATE, SEQ, STA, REG_TIME, ");
				sbQry.append("   REG_USERID, MESG_TYPE, ");
				sbQry.append("   SEND_STA, RESERVE_TYPE, RESERVE_DATE, ");
				sbQry.append("   RESERVE_TIME, RECV_TYPE, EXPR_STRT_DATE, ");
				sbQry.append("   EXPR_END_DATE, SUBJECT, MEMO, ");
				sbQry.append("   JOB_TYPE, RECEIVE_OK, JOB_GUBUN, ");
				sbQry.append("   JOB_KEY, PGMID, PGM_ARGUMENT, REG_CUSTNAME, REG_USERNAME ) ");
				// STA is fixed to '0' in the SQL. The other 23 placeholders take strarrParam in
				// order, so the column list and the array must stay aligned.
				sbQry.append("VALUES(?, ?, ?, '0', ?, ");
				sbQry.append("       ?, ?, ?, ?, ?, ?, ");
				sbQry.append("       ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
						
				// Values follow the column order above: "G", then REG_DATE, the computed SEQ,
				// REG_TIME, and the rest. Only REG_USERID is trimmed.
				String[] strarrParam = new String[] { "G", htMsg.get("REG_DATE").toString(),String.valueOf(iCnt), 
																htMsg.get("REG_TIME").toString(), htMsg.get("REG_USERID").toString().trim(), htMsg.get("MESG_TYPE").toString(), 
																htMsg.get("SEND_STA").toString(), htMsg.get("RESERVE_TYPE").toString(), htMsg.get("RESERVE_DATE").toString(), 
																htMsg.get("RESERVE_TIME").toString(), htMsg.get("RECV_TYPE").toString(), htMsg.get("EXPR_STRT_DATE").toString(), 
																htMsg.get("EXPR_END_DATE").toString(), htMsg.get("SUBJECT").toString(), htMsg.get("MEMO").toString(), 
																htMsg.get("JOB_TYPE").toString(), htMsg.get("RECEIVE_OK").toString(), htMsg.get("JOB_GUBUN").toString(), 
																htMsg.get("JOB_KEY").toString(), htMsg.get("PGMID").toString(), htMsg.get("PGM_ARGUMENT").toString(), 
																htMsg.get("REG_CUSTNAME").toString(), htMsg.get("REG_USERNAME").toString() };

					iRtn = db.execute(sbQry.toString(),strarrParam);
					System.out.println("메시지등록결과 - ["+iRtn+"]");					
					// Receiver rows are written only when the message insert reported at least one
					// affected row.
					if (iRtn > 0){
							StringBuffer sbQry1 = new StringBuffer();
							sbQry1.append("INSERT INTO COM_MSG_RCVLST ( ");
							sbQry1.append("    DATA_TYPE, REG_DATE, SEQ, RCV_USERID, SEND_STA, CONFIRM_STA, RCV_CUSTNAME, RCV_USERNAME) ");
							sbQry1.append("VALUES ( ?, ?, ?, ?, ?, ?, ?, ? ) ");

							// The receivers are read by index keys "0" to size-1, not by iterating
							// the keys, so the table must use consecutive string indexes.
							for (int i=0;i<htRcvLst.size();i++){
								Hashtable htRcvLstDetail = (Hashtable)htRcvLst.get(String.valueOf(i));
								
								// Each receiver row shares the message's SEQ with data type "G".
								// SEND_STA is fixed at "1" and CONFIRM_STA at "0".
								String[] strarrParam1 = new String[] { "G", htRcvLstDetail.get("REG_DATE").toString(),String.valueOf(iCnt),
																		htRcvLstDetail.get("RCV_USERID").toString().trim(), "1", "0",
														    			htRcvLstDetail.get("RCV_CUSTNAME").toString().trim(), htRcvLstDetail.get("RCV_USERNAME").toString().trim() };
									
								iRtn = db.execute(sbQry1.toString(),strarrParam1);
								System.out.println("RCV_USERID - "+htRcvLstDetail.get("RCV_USERID"));
								System.out.println("수신자 등록결과 - ["+iRtn+"]");
							}
							
						}
					db.commit();

				}catch(Exception ex) {
					// The rollback undoes the message row and any receiver rows already inserted,
					// then the original exception propagates. finally always closes the
					// connection.
					db.rollback();
					throw ex;
				}finally{
					db.close();
				}
			}
		}catch(Exception e){
			throw e;
		}

			
	
	}
	/**
	 * Sample run that builds one message and two receiver entries and prints any exception's stack
	 * trace.
	 */
	public static void main(String[] args){
		MessageManager mm = new MessageManager();
		
		Hashtable htMsg = new Hashtable();
		htMsg.put("REG_CUSTID", "1234567890123");
		htMsg.put("REG_USERID", "TESTUSER");		
    	htMsg.put("MESG_TYPE", "2");
    	htMsg.put("SEND_STA", "0");
    	htMsg.put("RESERVE_TYPE", "2");
    	htMsg.put("RESERVE_DATE", "20060430");
    	htMsg.put("RESERVE_TIME", "202000");
    	htMsg.put("RECV_TYPE", "1");
    	htMsg.put("EXPR_STRT_DATE", "20060430");
    	htMsg.put("EXPR_END_DATE", "20061212");
    	htMsg.put("SUBJECT", "안녕하세요.");
    	htMsg.put("MEMO", "상세내용입니다.");
		htMsg.put("JOB_TYPE", "2");
		htMsg.put("RECEIVE_OK", "1");
    	htMsg.put("PGMID", "");
		htMsg.put("PGM_ARGUMENT", "");

		// The receiver entries are keyed "0" and "1" to match the index loop in insertMessage.
		Hashtable htRcvLst = new Hashtable();

		Hashtable htRcvLst0 = new Hashtable();
		htRcvLst0.put("RCV_CUSTID", "1234567890123");
		htRcvLst0.put("RCV_USERID", "TESTUSER2");
		htRcvLst.put("0", htRcvLst0);

		Hashtable htRcvLst1 = new Hashtable();
		htRcvLst1.put("RCV_CUSTID", "1234567890123");
		htRcvLst1.put("RCV_USERID", "TESTUSER2");
		htRcvLst.put("1", htRcvLst1);
		
		try {
			mm.insertMessage(htMsg, htRcvLst);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
