/*
 * Records one activity row in GWSACTHIS per call, taking result fields from the "header" entry of
 * the ServiceDataList plus the caller's IDs and the current date and time. Exceptions inside the
 * try are logged at debug level rather than thrown, and the finally block commits and closes
 * whether or not the connection opened.
 */
package com.melvarix.hanacms.log;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.hanacms.util.Database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivityLog {

	Log	log = LogFactory.getLog(ActivityLog.class);

	public void writeLog(String custID ,String userID, String transactionNo, ServiceDataList sdl)
	{
		// A missing "header" entry throws NullPointerException here, before the try, so it reaches
		// the caller.
		ServiceData sdHeader = sdl.get("header");

		String flag			= sdHeader.get("flag");
		String msg			= sdHeader.get("message");
		String errcd		= sdHeader.get("errcd");
		String errmsg		= sdHeader.get("errmsg");

		Database db = new Database();

		try
		{
			if(db.openConnection())
			{
				db.setAutoCommit(false);

				StringBuffer qry = new StringBuffer();

				qry.append(" insert into GWSACTHIS ( ");
				qry.append("   STRCIFNO,STRUSERID,STRCHEORIDATE,STRCHEORITIME, ");
				qry.append("   STRGEORAEGUBUN,STRERRORGB,STRERRORMSG,STRSVRSENDYN, ");
				qry.append("   STRERRORGB2,STRERRORMSG2) ");
				qry.append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

				log.debug(custID);
				log.debug(userID);
				log.debug(DateUtilities.today());
				log.debug(DateUtilities.todayTime());
				log.debug(DateUtilities.todayTime().substring(8));

				/* 쿼리문 시작 */
				String[] param = new String[] {custID,
											   userID,
											   DateUtilities.today(),
											   DateUtilities.todayTime().substring(8),
											   transactionNo,
											   flag,
											   msg,
											   "0",
											   errcd,
											   errmsg
				};

				// The ten values bind in column order; STRSVRSENDYN always gets "0" and
				// STRCHEORITIME gets todayTime() from its ninth character on.
				int iRtn = db.execute(qry.toString(),param);

				if (iRtn > 0)
				{
					log.debug(new StringBuffer().append("transactionNo - [").append(transactionNo).append("] 활동로그가 Update되었습니다.").toString());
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
