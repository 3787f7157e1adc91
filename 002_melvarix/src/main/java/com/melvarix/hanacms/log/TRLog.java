/*
 * Writes INI request and response records to GWSINILOGINFO. requestLog stores the transaction
 * number, data and user with 1 in both STRRCVGB and STRSDRCVFLAG. responseLog stores the same
 * columns with 2 plus the result code and message fields. Each call opens its own Database, turns
 * off auto-commit, runs one insert, then commits and closes in finally; exceptions are logged
 * rather than thrown.
 */
package com.melvarix.hanacms.log;

import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.hanacms.util.Database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TRLog {

	static Log log = LogFactory.getLog(TRLog.class);

	public static void requestLog(String transactionNo, String userID, String iniData){

		if (log.isDebugEnabled()) {
			log.debug("TRLog 요청");
		}

		Database db = new Database();	
		
		try
		{
			if(db.openConnection())
			{
				if (log.isDebugEnabled()) {
					log.debug("TRLog DB Open");
				}
				// With auto-commit off, the insert is kept only by the commit in the finally
				// block.
				db.setAutoCommit(false);

				StringBuffer qry = new StringBuffer();

				qry.append(" insert into GWSINILOGINFO ( ");
				qry.append(" \tSTRINICODE, ");
				qry.append(" \tSTRRCVGB,STRSDRCVFLAG,STRDATA, ");
				qry.append(" \tSTRUSERID,STRREGDATE,STRREGTIME) ");
				qry.append(" values (?, ?, ?, ?, ?, ?, ?) ");

				/* 쿼리문 시작 */
				String[] param = new String[] {transactionNo,
											   String.valueOf(1),
											   String.valueOf(1),
											   iniData,
											   userID,
											   DateUtilities.today(),
											   DateUtilities.todayTime().substring(8)
				};

				int iRtn = db.execute(qry.toString(),param);

				if (iRtn > 0)
				{
					log.debug(new StringBuffer().append("transactionNo - [").append(transactionNo).append("] request INI Log가 등록되었습니다.").toString());
				}
				else
				{
					log.debug(new StringBuffer().append("transactionNo - [").append(transactionNo).append("] request INI Log등록을 실패하였습니다.").toString());
				}

			}
			else {
				log.warn("TRLog DB Open 실패");
			}
		}
		catch(Throwable ex)
		{
			// Catching Throwable logs Errors as well as Exceptions at error level.
			log.error("TRLog 오류", ex);
		}
		finally
		{
			try
			{
				db.commit();
				db.close();
			}
			catch (Exception e)
			{
				log.error("TRLog commit() 오류 발생", e);
			}
		}

	}

	public static void responseLog(String transactionNo, String flag, String message, String errcd, String errmsg, String userID, String iniData){

		// This local logger shadows the static field; a failed open here is not logged at all, and
		// insert errors go out at debug level.
		Log log = LogFactory.getLog(TRLog.class);
		Database db = new Database();

		try
		{
			if(db.openConnection())
			{
				db.setAutoCommit(false);
				log.debug("여기까지??111111");

				StringBuffer qry = new StringBuffer();

				qry.append(" insert into GWSINILOGINFO ( ");
				qry.append(" \tSTRINICODE, ");
				qry.append(" \tSTRRCVGB,STRSDRCVFLAG,STRDATA, ");
				qry.append(" \tSTRUSERID,STRREGDATE,STRREGTIME, ");
				qry.append("    STRRCVCODE, STRERRMSG, STRRCVCODE2, STRERRMSG2 ) ");
				qry.append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

				/* 쿼리문 시작 */
				String[] param = new String[] {transactionNo,
											   String.valueOf(2),
											   String.valueOf(2),
											   iniData,
											   userID,
											   DateUtilities.today(),
											   DateUtilities.todayTime().substring(8),
											   flag,
											   message,
											   errcd,
											   errmsg
				};
				log.debug("여기까지??");
				// The eleven values follow the column order: flag fills STRRCVCODE, message
				// STRERRMSG, errcd STRRCVCODE2 and errmsg STRERRMSG2.
				int iRtn = db.execute(qry.toString(),param);

				if (iRtn > 0)
				{
					log.debug(new StringBuffer().append("transactionNo - [").append(transactionNo).append("] response INI Log가 등록되었습니다.").toString());
				}
				else
				{
					log.debug(new StringBuffer().append("transactionNo - [").append(transactionNo).append("] response INI Log등록을 실패하였습니다.").toString());
				}
			}
		}
		catch(Exception ex)
		{
			log.debug(ex);
		}
		finally
		{
			try
			{
				db.commit();
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
