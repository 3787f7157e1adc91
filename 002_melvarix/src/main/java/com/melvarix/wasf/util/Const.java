package com.melvarix.wasf.util;

import java.net.DatagramSocket;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

public class Const {	
	//is this? runonweb or runstandalone
	public static boolean isWeb;
	public static boolean isChange;
	private static Properties cmConfig = null;
	
	static org.apache.commons.logging.Log log = LogFactory.getLog(Const.class);
	static {
		String cp = System.getProperty("java.class.path");
		if (cp.indexOf(".:")>=0) {
			isWeb = false;
		} else {
			isWeb = true;
		}			
		
		/**
		 * static synchronized
		 * reason: if 2 threads access methods at the same time it could cause a problem 
		 * 			during initialization time.(Properties field) 
		 */
		synchronized (Const.class) {					
			String configfile = Config.getProperty("protocol.properties");
			cmConfig = WasfUtil.getInstance().getProperties(configfile);
			
			if (cmConfig.size() == 0 && log.isFatalEnabled()) {
				StringBuffer msg = new StringBuffer();
				msg.append("protocol.properties 파일을 찾을수없습니다.").append(configfile);		
				log.fatal(msg.toString());			
			}
		}
		
	} // -------end of static initializer ------
	
	public static void setReload() {
		cmConfig = WasfUtil.getInstance().getProperties(Config.getProperty("protocol.properties"));		
	}
	
	protected Const() 
  {
  }
  
	public static Properties getProtocolConfig() {		
		return cmConfig;		
	}

	public static Properties getTRConfig(String host) {
		Properties trConfig = WasfUtil.getInstance().getProperties(
				Config.getProperty(host+"."+"tr.properties"));
		return trConfig;
	}

	public static final int NO_ENC = -1;
	public static final int U2K = 1;
	public static final int K2U = 2;
	
	//------------------------- Brodview Return Error Code ----------------------------=
  public static int ERROR_HAVE = 0;
  
  //for sql
  public static final int SQL_SELECT            = 8086;  
  public static final int SQL_INSERT            = 8087;
  public static final int SQL_UPDATE            = 8088;
  public static final int SQL_DELETE            = 8089;
  
  public static final String SQLCODE = "SQLCODE";
  public static final String SQLMSG = "SQLMSG";
  
  public static int getQueryType(String query) {	
		if (query.equalsIgnoreCase("SELECT")) {
			return SQL_SELECT;
		} else if (query.equalsIgnoreCase("UPDATE")) {
			return SQL_UPDATE;
		} else if (query.equalsIgnoreCase("INSERT")) {
			return SQL_INSERT;
    } else if (query.equalsIgnoreCase("DELETE")) {
      return SQL_DELETE;
		} else
			return NO_ENC;
	}
  
	/**	system error code   20000~29999 */
	public static final int SYSTEM_FAIL_FIRST     = 20000;	
		
	/** symbolic ID : CONNECTION_FAIL */
	public static final int CONNECTION_FAIL       = 20001;	
  /** error message   : CONNECTION_FAIL */
  public static final String MSG_CONNECTION_FAIL = "Can't reset connection : already connected!!";
  
	/** symbolic ID : DISCONNECT_FAIL */
	public static final int DISCONNECT_FAIL       = 20100;
  /** error message   : DISCONNECT_FAIL */
	public static final String MSG_DISCONNECT_FAIL = "서버와 연결을 해제하는데  실패하였습니다.!!";	      

	/** symbolic ID : SOCKET_FAIL */
	public static final int SOCKET_FAIL           = 20200;
	/** symbolic ID : IO_FAIL */
	public static final int IO_FAIL               = 20300;	
	/** symbolic ID : FILE_NOT_FOUND */
  public static final int FILE_NOT_FOUND        = 20400;  
  /** symbolic ID : SOCKET_UNKNOWN */
	public static final int SOCKET_UNKNOWN        = 20998;
	/** symbolic ID : XMLDB_UNKNOWN */
  public static final int XMLDB_UNKNOWN         = 20999;
	/** symbolic ID : RECEIVE_FAIL */
	public static final int RECEIVE_FAIL          = 21000;	
  /** erroe message   : RECEIVE_FAIL */
  public static final String MSG_RECEIVE_FAIL = "message receive error !!";  
	
	/** symbolic ID : TABLETYPE_FAIL */
	public static final int TABLETYPE_FAIL        = 22100;	
	/** symbolic ID : LENGTH_FAIL */
	public static final int LENGTH_FAIL           = 22200;	
	/** symbolic ID : READ_FAIL */
	public static final int READ_FAIL             = 22300;	
	/** symbolic ID : MAKE_FAIL */
	public static final int MAKE_FAIL             = 22400;	
	/** symbolic ID : DIVIDE_FAIL */
	public static final int DIVIDE_FAIL           = 22500;	
	/** symbolic ID : DATAREAD_FAIL */
	public static final int DATAREAD_FAIL         = 22600;	
	/** symbolic ID : COUNTREF_FAIL */
	public static final int COUNTREF_FAIL         = 22700;	
	/** symbolic ID : COLUMNTYPE_FAIL */
	public static final int COLUMNTYPE_FAIL       = 22800;	
	/** symbolic ID : FREE_FAIL */
	public static final int FREE_FAIL             = 22900;	
	/** symbolic ID : PARSE_FAIL */
	public static final int PARSE_FAIL            = 23000;	
	/** symbolic ID : SAX_FAIL */
	public static final int SAX_FAIL              = 23100;	
	/** symbolic ID : TRANSFORM_FAIL */
	public static final int TRANSFORM_FAIL        = 23200;	
	/** symbolic ID : SQL_FAIL */
	public static final int SQL_FAIL              = 25000;	  
	/** symbolic ID : STMT_FAIL */
	public static final int STMT_FAIL             = 25100;	
	/** symbolic ID : CALLABLE_FAIL */
	public static final int CALLABLE_FAIL         = 25300;	
  /** symbolic ID : PROC_COND_ERROR */
  public static final int PROC_COND_ERROR       = 25500; 
	/** symbolic ID : PROCEDURE_FAIL */
	public static final int PROCEDURE_FAIL        = 25600;	
  /** symbolic ID : PROCEDURE_UNKNOWN */
  public static final int PROCEDURE_UNKNOWN     = 25700;  
	/** symbolic ID : FTPTYPE_FAIL */
	public static final int FTPTYPE_FAIL          = 26000;	
	/** symbolic ID : FTP_UNKNOWN */
	public static final int FTP_UNKNOWN           = 26100;	
	/** symbolic ID : FTP_FAIL */
	public static final int FTP_FAIL              = 26200;	
  /** erroe message   : FTP_FAIL */
  public static final String MSG_FTP_FAIL = "FTP error occurred!!";  
	/** symbolic ID : NO_EJBS */
	public static final int NO_EJBS               = 27000;	
	/** symbolic ID : NO_SUCH_METHOD */
	public static final int NO_SUCH_METHOD        = 27100;
  /** symbolic ID : UNSUPPORT_RESULT */
	public static final int UNSUPPORT_RESULT      = 27200;	
  /** error message : NO_SUCH_METHOD */
  public static final String MSG_NO_SUCH_METHOD = "No Such Method in specified Class(Bean) !!";
	/** symbolic ID : NO_JCLS */
	public static final int NO_JCLS               = 28000;	
	/** symbolic ID : RECORD_CREATE_FAIL */
	public static final int RECORD_CREATE_FAIL    = 29100;	
	/** symbolic ID : NULL_POINTER */
	public static final int NULL_POINTER          = 29998;	
	/** symbolic ID : SYSTEM_FAIL_LAST */
	public static final int SYSTEM_FAIL_LAST      = 29999;	

//-----------------------transaction fail  40000~49999--------------=
	/** symbolic ID : TRANS_FAIL_FIRST */
	public static final int TRANS_FAIL_FIRST      = 40000;	
	/** symbolic ID : QUERY_FAIL */
	public static final int QUERY_FAIL            = 40010;		
	/** symbolic ID : EJB_ERROR */
	public static final int EJB_ERROR             = 40020;		
	/** symbolic ID : JCLS_ERROR */
	public static final int JCLS_ERROR            = 40030;		
	/** symbolic ID : TRANS_FAIL_LAST */
	public static final int TRANS_FAIL_LAST       = 49999;		
	
//--------------------- transaction info   60000~69999--------------=
	/** symbolic ID : TRANS_INFO_FIRST */
	public static final int TRANS_INFO_FIRST      = 60000;	
	/** symbolic ID : SUCCESS_FIRST */
	public static final int SUCCESS_FIRST         = 60001;
	/** symbolic ID : TR_INFO */
	public static final int TR_INFO               = 61000;	
	/** symbolic ID : SQL_INFO */
	public static final int SQL_INFO              = 70000;	  
	/** symbolic ID : TRANS_INFO_LAST */
	public static final int TRANS_INFO_LAST       = 69999;	

	
	//----- success-------------------------- 70000~79999----------------------=
	
	/** symbolic ID : SUCCESS */
	public static final int SUCCESS               = 70000;	
	/** symbolic ID : SUCCESS_LAST */
	public static final int SUCCESS_LAST          = 79999; 
  public static final String MSG_SUCCESS = "작업이 성공적으로 수행되었습니다.!!";
  public static final String MSG_FAIL = "작업을 완료하지 못했습니다.!!";	

	//------------------------system fail 90000--------------=
	/** symbolic ID : DEPENDENCY_FAIL */
	public static final int DEPENDENCY_FAIL       = 90000;	

	//------------------------ unknown 99999--------------=
	/** symbolic ID : UNKNOWN */
	public static final int UNKNOWN               = 99999;	


/*********** EWC 추가 ************/
public static final int CANNOT_FOUND_LMAP            = 40201;
public static final int LMP_NOT_WELLFORMED           = 40202;
public static final int CANNOT_FOUND_DB_DRIVER       = 40203;
public static final int DB_CONNECTION_FAIL           = 40204;
public static final int DATABASE_ERROR               = 40205;
public static final int HOST_CONNECTION_FAIL         = 40206;
public static final int CANNOT_FOUND_TR         			 = 40207;
public static final int NEED_APPROVAL 								= 40208;
public static final int NOT_FOUND_PROTOCOL       			= 40209;
public static final int SAXPARSING_ERROR         			= 40210;



public static final String MSG_LMP_NOT_WELLFORMED    = "LMP형식이 잘못되었습니다.";
public static final String MSG_HOST_CONNECTION_FAIL  = "호스트와 연결이 불가능합니다.";
public static final String MSG_DB_CONNECTION_FAIL    = "DB연결에 실패했습니다.";
public static final String MSG_CANNOT_FOUND_TR       = "요청한 거래를 찾을 수 없습니다.";
public static final String MSG_NEED_APPROVAL         = "책임자 승인을 받아야 합니다." ;
public static final String MSG_TRAN_SUCCESS 				= "정상적으로 처리되었습니다.";

public static final String HOST_CODE = "_HOST_CODE_";
public static final String HOST_MSG = "_HOST_MSG_";
public static final String HOST_STATE = "_HOST_STATE_";
public static final String EWC_CODE = "_EWC_CODE_";
public static final String EWC_MSG = "_EWC_MSG_";
public static final String EWC_STATE = "_EWC_STATE_";

/* 호스트 처리결과 */
public static final String Host_Result_S = "0"; //성공
public static final String Host_Result_AE = "2";

/* EWC 처리결과 */
public static final String EWC_Result_S = "0"; //성공
public static final String EWC_Result_BE = "1";
public static final String EWC_Result_AE = "2";
public static final String EWC_Result_TPCALL_ERR = "3";


/* 통신프로그램 처리결과 */
public static final String Call_Result = "2";

public static final String CALL_STATE = "_CALL_STATE_";			

/**
 * For Scramble key bytes area.
 */
public static final char BYTE_MASK1 = 	' ';
public static final char BYTE_MASK2 = 	' ';

private static DatagramSocket logsocket = null;

public static DatagramSocket getLogSocket() {
	try {
		if (logsocket == null) {			
			int logport = Integer.parseInt(Config.getProperty("logserver.port"));			
			logsocket = new DatagramSocket(logport);
			return logsocket;
		} else {
			return logsocket;
		}		
	} catch (Exception e) {
		System.out.println(e.toString());
	}
	return logsocket;
}

private static DatagramSocket dgs = null;

public static DatagramSocket getDatagramSocket() {
	try {
		if (dgs == null) {			
			dgs = new DatagramSocket();
			return dgs;
		} else {
			return dgs;
		}		
	} catch (Exception e) {
		System.out.println(e.toString());
	}
	return dgs;
}

static class ConfigMonitor extends Thread {
}

public static String getJVMstat() {
	Runtime jvm = Runtime.getRuntime();		
	long fMemory = jvm.freeMemory() / (1024 * 1024);
	long tMemory = jvm.totalMemory() / (1024 * 1024);		
	StringBuffer sb = new StringBuffer();
	sb.append("[TotalMemory: ").append(tMemory).append("M").append(
	", FreeMemory: ").append(fMemory).append("M]");
	return sb.toString();
}	


}
