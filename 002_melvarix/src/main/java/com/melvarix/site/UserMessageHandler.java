/*
 * Turns the outcome stored in a WasfContext into a result code and a user-facing message. The rule
 * is chosen by the prefix of the _PROTOCOL_ entry: efsql, efmap, efhttp or effile. getCode and
 * getMsg read the same context keys on their own, so they can be called in any order. getMsg hands
 * SQL row counts to getSqlMsg and TR and user codes to the getTrMsg overloads. One shared instance
 * is created lazily by getInstance.
 */
package com.melvarix.site;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.supp.Logable;

/**
 * <p>Title: UserMessageHandler</p>
 * <p>Description: Manager Class</p>
 */

public class UserMessageHandler implements Logable
{

	private static UserMessageHandler __umhandler__ = null;
   /**
    * Singleton Pattern- return UserMessageHandler Class
    */
   public static UserMessageHandler getInstance()
   {
     if(__umhandler__ == null)
     {
       synchronized (UserMessageHandler.class)
       {
         // Checked again under the class lock so two threads that both passed the outer check
         // create only one instance.
         if(__umhandler__ == null)
         {
             __umhandler__ = new UserMessageHandler();
         }
       }
     }
     return __umhandler__;
   }
	
   /**
    * RetCode String의 값을 조회하여 Code를 반환한다.
    * @param  context WasfContext
    * @return  String RetCode
    */
   public String getCode(WasfContext context)
   {
	   // A missing context gives 9999, the same code used for unparsable or negative row counts.
	   if(context == null)
	   {
		   return "9999";
	   }

	   String protocol = ((String)context.get("_PROTOCOL_"));
	   // An absent or empty protocol gives 01, which is kept apart from the 9999 error code.
	   if(protocol == null || protocol.length() < 1)
	   {
		   return "01";
	   }


	   if(protocol.startsWith("efsql"))
	   {
		   String stCnt    = (String)context.get("_SQL_ROW_CNT_");   
	       if(stCnt == null)
	       {
		   	   return "undefined";
	       }

	   	   // The row count picks the code, for example "3" gives 10000, "0" gives NODAT, and "-1"
	   	   // or "abc" gives 9999.
	   	   int rowCnts = -1;
	   
	   	   // convert String to int at SQL Row count
	   	   try
	   	   {
	   		   rowCnts = Integer.parseInt(stCnt);
	       }
	       catch(NumberFormatException e)
	       {
		       return "9999";
	       }   
      
	       // Success Database select or fail
	       if(rowCnts > 0)
	       {
		       return "10000";
	       }
	       else if(rowCnts == 0)
	       {
	           return "NODAT";  
	       }
	       else
	       {
	           return "9999";
	       }       			   
	   }
	   else if(protocol.startsWith("efmap"))
	   {
		   // The stored user code is passed back unchanged; only a missing one falls back to 9999.
		   String rsltcode  = ((String)context.get("_USER_CODE_"));
		   if(rsltcode == null)
		   {
			   return "9999";
		   }
		   return rsltcode;		   
	   }
   	   else if(protocol.startsWith("efhttp"))
   	   {
   		   String rsltcode = ((String)context.get("_USER_CODE_"));
   		   if(rsltcode == null)
   		   {
   			   return "9999";
   		   }
   		   return rsltcode;   		   
   	   }   	   
	   else if(protocol.startsWith("effile"))
	   {
 		   // The FTP state is returned unchecked, so a missing entry yields null rather than 9999.
 		   String ftpState = ((String)context.get("_FTP_STATE_"));
 		   return ftpState;  		   
	   }
	   
	   // Any other protocol prefix yields an empty code.
	   return "";
   }

   /**
    * 사용자에게 보여줄 메시지를 반환한다.
    * Context의 프로토콜에 따라 SQL 결과 메시지 또는 TR 메시지를 만든다.
    * @param  context WasfContext
    * @param  defaultmsg String error에 메시지가 없을때 Default자료
    * @return  String RetMessage
    */
   public String getMsg(WasfContext context, String defaultmsg)
   {
	   if(context == null)
	   {
		   return defaultmsg;
	   }

	   String protocol = ((String)context.get("_PROTOCOL_"));
	   if(protocol == null || protocol.length() < 1)
	   {
		   return defaultmsg;
	   }

	   String msg = null;
	   if(protocol.startsWith("efsql"))
	   {
		   String queryType = ((String)context.get("_QUERY_TYPE_"));
		   String stCnt = (String)context.get("_SQL_ROW_CNT_");   
	       // The SQL message needs both the query type and the row count; if either is missing,
	       // the caller's default is returned.
	       if(queryType == null || stCnt == null)
	       {
	    	   return defaultmsg;
	       }
	       int rowCnts = -1;
	       try
	  	   {
	  		   rowCnts = Integer.parseInt(stCnt);
	  	   }
	       catch(NumberFormatException ne)
	       {
	    	   return defaultmsg;
	       }
	       msg = getSqlMsg(queryType, rowCnts); 
	   }
	   else if(protocol.startsWith("efmap"))
	   {
		   String trcode  = ((String)context.get("_TR_CODE_"));
		   String usercode = ((String)context.get("_USER_CODE_"));
		   if(usercode == null)
		   {
			   return defaultmsg;
		   }
		   // With a TR code the two-argument getTrMsg is used, otherwise the one-argument form; a
		   // missing user code skips both.
		   if(trcode == null)
		   {
			   msg = getTrMsg(usercode); 				   
		   }
		   else
		   {
			   msg = getTrMsg(trcode, usercode); 			   
		   }	
	   }
	   else if(protocol.startsWith("efhttp"))
	   {
		   String trcode  = ((String)context.get("_TR_CODE_"));
		   String usercode = ((String)context.get("_USER_CODE_"));
		   if(usercode == null)
		   {
			   return defaultmsg;
		   }
		   if(trcode == null)
		   {
			   msg = getTrMsg(usercode); 				   
		   }
		   else
		   {
			   msg = getTrMsg(trcode, usercode); 		   
		   }		   		   
	   }	   
	   else if(protocol.startsWith("effile"))
	   {
		   return defaultmsg;
	   }
	   // When the protocol matches none of the four prefixes, msg is still null here.
	   return msg;	   
   }
   
   /**
    * The query text gets a suffix by row count, for example 5 rows gives the success text, 0 the
    * no-data text and -1 the failure text.
    */
   public String getSqlMsg(String query, int rows)
   {
	   if(rows > 0)
	   {
		   return query + " 성공";
	   }
	   else if(rows == 0)
	   {
		   return query + " 자료가 없음";
	   }
	   else
	   {
		   return query + " 실패";
	   }
   }
  
   /**
    * Returns fixed text whatever the user code.
    */
   public String getTrMsg(String usercode)
   {
       return "TR Message";
   }

   public String getTrMsg(String trcode, String usercode)
   {
       return "TRCODE TRMsg";
   }
   
   
	 /**
	  * Loads a class by name and rethrows ClassNotFoundException as the unchecked
	  * NoClassDefFoundError.
	  */
	 static  Class class$(String string)
	 {
		  try
		  {
		    return Class.forName(string);
		  }
		  catch (ClassNotFoundException classNotFoundException)
		  {
		    throw new NoClassDefFoundError(classNotFoundException.getMessage());
		  }
	 }
}
