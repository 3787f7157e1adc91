package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFSqlUtil;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.FormatBase;
import com.melvarix.wasf.util.SequencedHashMap;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.wjs.FesiFactory;
import com.melvarix.wasf.wjs.JSEngine;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.IMAP;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.SORT;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 각 전문 처리 모듈에서 호출되어 Logical 전문 형식으로 인입된 전문의 처리를 담당하는 Class<br/>
 * LMAP에서 정의한 IMAP Section의 해석을 통해 거래(Transaction)를 수행하고 <br/>
 * OMAP Section의 정의에 근거하여 DOM(DataObjectManager)를 통한 전문 Create 까지의 전과정을 수행한다.
 * 
 */
public final class DataObjectManager implements Logable, Serializable, Runnable {
	static Log log = LogFactory.getLog(DataObjectManager.class);

	/**
	 * Base Directory for Lmap 
	 */
	String basedir = null;
	
	/**
	 * Lmap 파일명
	 */
	String 			mapfile		= null;
	
	/**
	 * DataObjectManager에 의해 관리되는 {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 */
	LMAP 			_lmap		= null;
	
	/**
	 * 요청전문 객체
	 */
	UserRequest 	request 	= null;
	
	/**
	 * DataObjectManager에 의해 관리되는 사용자 세션 객체
	 */
	UserSession 	session		= null;
	
	/**
	 * DataObjectManager에 의해 관리되는 전역멤버 객체
	 */
	Global 			global		= null;
	
	/**
	 * DataObjectManager에 의해 관리되는 사용자 사용자 로컬변수를 위한 객체
	 */
	Hashtable 		user		= null;
	
	/**
	 * WasfContext 객체
	 */
	WasfContext 		context	= null;	
	
	/**
	 * Source 처리결과 관리 객체
	 */
	DataSourceMap		dsmRecordSet = new DataSourceMap();			//Soure ID 들과 매치되는 RecrodSet을 관리하기 위한 Hashtable
	
	/**
	 * DOM 결과 객체
	 */
	EFRecordSet			dom = new EFRecordSet(); 				//Source 처리결과를 유지하기 위한 DOM 필드

	/**
	 * WasfUtil class 인스턴스
	 */
	WasfUtil				wu		= WasfUtil.getInstance();
	
	/**
	 * Configuration Parameter
	 */
	Properties			cmConfig  = Const.getProtocolConfig();
	
	/**
	 * RequestInspector Instance 
	 */
	RequestInspector		ri = null;

	/**
	 * dom Processing 시작음 time
	 */
	long					start=-1;
	
	/**
	 * Final Filed 
	 */
	final String 			TRANCODE_OK = "20000";

	/**
	 * SendOriginal
	 */
	SequencedHashMap 	sendOriginal = new SequencedHashMap();
	
	/**
	 * Script Engine Type
	 */
	String 				engineType = Config.getProperty("wjs.scripttype").toLowerCase();
	
	/**
	 * Observer pattern
	 */
	Observerable observerable;


	/**
	 * @see #run()
	 */
	private boolean isRunning = true;

	/**
	 * 생성자
	 */
	public DataObjectManager() {
		this(null, null, null, null, null, null);
	}

	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 */
	public DataObjectManager(String lmapStr) {
		this(null, lmapStr, null, null, null, null);
	}

	/**
	 * DataObjectManager 생성자
	 * @param aDir {@link #basedir}
	 * @param lmapStr {@link #mapfile}
	 */
	public DataObjectManager(String aDir, String lmapStr) {
		this(aDir, lmapStr, null, null, null, null);
	}	

	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 */
	public DataObjectManager(String lmapStr, UserRequest aRequest) {
		this(null, lmapStr, aRequest, null, null, null);
	}

	/**
	 * 생성자
	 * @param aDir {@link #basedir}
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 */
	public DataObjectManager(String aDir, String lmapStr, UserRequest aRequest) {
		this(aDir, lmapStr, aRequest, null, null, null);
	}

	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 */
	public DataObjectManager(String lmapStr, UserRequest aRequest, UserSession aSession) {
		this(null, lmapStr, aRequest, aSession, null, null);
	}	


	/**
	 * 생성자
	 * @param aDir {@link #basedir}
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 */
	public DataObjectManager(String aDir, String lmapStr, UserRequest aRequest, UserSession aSession) {
		this(aDir, lmapStr, aRequest, aSession, null, null);
	}	

	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 */
	public DataObjectManager( String lmapStr, UserRequest aRequest, UserSession aSession, Global aGlobal) {
		this(null, lmapStr, aRequest, aSession, aGlobal, null);
	}

	/**
	 * 생성자
	 * @param aDir {@link #basedir}
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 */
	public DataObjectManager(String aDir, String lmapStr, UserRequest aRequest, UserSession aSession, Global aGlobal) {
		this(aDir, lmapStr, aRequest, aSession, aGlobal, null);
	}


	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 * @param aUser {@link java.util.Hashtable} 사용자 정의 로컬 변수 객체
	 */
	public DataObjectManager(String lmapStr, UserRequest aRequest, UserSession aSession, Global aGlobal, Hashtable aUser) {
		this(null, lmapStr, aRequest, aSession, aGlobal, aUser);
	}



	/**
	 * 생성자
	 * @param aDir {@link #basedir}
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 * @param aUser {@link java.util.Hashtable} 사용자 정의 로컬 변수 객체
	 */
	public DataObjectManager(String aDir, String lmapStr, UserRequest aRequest, UserSession aSession, Global aGlobal, Hashtable aUser) {
		request = aRequest;
		session = aSession;
		global = aGlobal;
		user = aUser;
		context = new WasfContext(request, session, global, user);
		context.setDataSourceMap(dsmRecordSet);
		context.setDom(dom);			//dom 포인터 전달			
		basedir = aDir;
		mapfile  = lmapStr;
	}

	/**
	 * 생성자
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 */
	public DataObjectManager(LMAP aLmap) {
		this(aLmap, null, null, null, null);
	}


	/**
	 * 생성자
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 */
	public DataObjectManager(LMAP aLmap, UserRequest aRequest) {
		this(aLmap, aRequest, null, null, null);
	}

	/**
	 * 생성자
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 */
	public DataObjectManager(LMAP aLmap, UserRequest aRequest, UserSession aSession) {
		this(aLmap, aRequest, aSession, null, null);
	}

	/**
	 * 생성자
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 */
	public DataObjectManager(LMAP aLmap, UserRequest aRequest, UserSession aSession, Global aGlobal) {
		this(aLmap, aRequest, aSession, aGlobal, null);
	}

	/**
	 * 생성자
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 * @param aUser {@link java.util.Hashtable} 사용자 정의 로컬 변수 객체
	 */
	public DataObjectManager(LMAP aLmap, UserRequest aRequest, UserSession aSession, Global aGlobal, Hashtable aUser) {
		request = aRequest;
		session = aSession;
		global = aGlobal;
		user = aUser;
		context = new WasfContext(request, session, global, user);
		context.setDataSourceMap(dsmRecordSet);
		context.setDom(dom);			//dom 포인터 전달			
		_lmap = aLmap;	
	}

	/**
	 * 생성자
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aContext {@link com.melvarix.wasf.common.WasfContext} Context 객체 
	 */
	public DataObjectManager(String lmapStr, WasfContext aContext) {
		context = aContext;
		context.setDataSourceMap(dsmRecordSet);
 		context.setDom(dom);
		request = context.getRequest();
		session = context.getSession();
		global = context.getGlobal();
		user = context.getUser();
		mapfile = lmapStr;
	}

	/**
	 * DataobjectManager 와 관련된 Local member를 초기화 한다.
	 */
	public final void initialize()
	{
		context.initialize();
		request = null;
		session = null;
		global = null;
		user = null;
		basedir = null;
		mapfile  = null;
		_lmap = null;
		sendOriginal = new SequencedHashMap();
	}
	
	/**
	 * DataobjectManager 와 관련된 Local member를 설정한다.
	 * @param lmapStr {@link java.lang.String} 값으로 주어진 Lmap 파일의 이름
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 * @param aUser {@link java.util.Hashtable} 사용자 정의 로컬 변수 객체
	 */
	public final void setScope(String lmapStr, UserRequest aRequest, UserSession aSession, Global aGlobal, Hashtable aUser) {
		mapfile = lmapStr;
		context.setScope(aRequest, aSession, aGlobal, aUser);
		request = aRequest;
		session = aSession;
		global = aGlobal;
		user = aUser;
	}


	/**
	 * DataobjectManager 와 관련된 Local member를 설정한다.
	 * @param aLmap {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param aRequest {@link com.melvarix.wasf.common.UserRequest} 요청전문 객체
	 * @param aSession {@link com.melvarix.wasf.common.UserSession} 요청 전문에 의해 관리되는 세션 객체
	 * @param aGlobal {@link com.melvarix.wasf.common.Global} 시스템전역 변수 객체
	 * @param aUser {@link java.util.Hashtable} 사용자 정의 로컬 변수 객체
	 */
	public final void setScope(LMAP aLmap, UserRequest aRequest, UserSession aSession, Global aGlobal, Hashtable aUser) {
		_lmap = aLmap;
		context.setScope(aRequest, aSession, aGlobal, aUser);
		request = aRequest;
		session = aSession;
		global = aGlobal;
		user = aUser;
	}

	/**
	 * 최종 수신된 전문의 정보를 byte array로 반환
	 * @return 수신된 전문에대 byte array data
	 */
	public final byte[] getRecvOrigin() {
		return getRecvOrigin(0);
	}

	/**
	 * 최종 수신된 전문의 정보를 byte array로 반환
	 * @param srcID 얻고자 하는 {@link com.melvarix.wasf.efsql.EFRecordSet element}의 소스 ID
	 * @return 수신된 전문에대 byte array data
	 */
	public final byte[] getRecvOrigin(String srcID) {
		EFRecordSet efrcs = (EFRecordSet)dsmRecordSet.get(srcID);
		return efrcs.toBytes();
	}

	/**
	 * 최종 수신된 전문의 정보를 byte array로 반환
	 * @param index 얻고자 하는 {@link com.melvarix.wasf.efsql.EFRecordSet element}의 첨자번호
	 * @return 수신된 전문에대 byte array data
	 */
	public final byte[] getRecvOrigin(int index) {
		EFRecordSet efrcs = (EFRecordSet)dsmRecordSet.get(index);
		return efrcs.toBytes();
	}

	/**
	 * 송신한 전문의 원본을 반환
	 * @return 송신한 원본 전문
	 */
	public final byte[] getSendOrigin() {
		return getSendOrigin(0);
	}

	/**
	 * 송신한 전문의 원본을 반환
	 * @param srcID 얻고자 하는 {@link com.melvarix.wasf.efsql.EFRecordSet element}의 소스 ID
	 * @return 송신한 원본 전문
	 */
	public final byte[] getSendOrigin(String srcID) {
		return (byte[])sendOriginal.get(srcID);
	}
	

	/**
	 * 송신한 전문의 원본을 반환
	 * @param index 얻고자 하는 {@link com.melvarix.wasf.efsql.EFRecordSet element}의 첨자번호
	 * @return 송신한 원본 전문
	 */
	public final byte[] getSendOrigin(int index) {
		return (byte[])sendOriginal.get(index);
	}


	 public  void setObserver(Observerable obj) {
	       	observerable = obj;
	 }

	 
	 public boolean isRun() {
	 	return isRunning;
	 }
	 
	 public void run() {
	 	isRunning = true;
        	EFRecordSet rcs =  getContent();
	        observerable.setReulstRcs(rcs);
	        isRunning = false;
	 }
	 
	 

	/**
	 * DOM(Data Object Manager)의 핵심 처리 Method로 기본적인 인입 전문 처리를 위해 호출하여 사용한다. <br/>
	 * 이 메소드를 통해 반환받는 {@link com.melvarix.wasf.efsql.EFRecordSet} 타입의 객체 정보를 통해 작업의 성공/실패 여부를 판단할 수 있으며 <br/>
	 * 향후 Application의 좀더 세부적인 처리를 위해서는 {@link com.melvarix.wasf.dom.DataSourceMap} 타입으로 관리되는 각 소스아이템의 처리 결과를 얻어야 한다.
	 *  
	 * @return {@link com.melvarix.wasf.efsql.EFRecordSet} 인입된 요청전문에 대한 응답 결과가 담겨있는 객체
	 */
	public final EFRecordSet getContent() {

		ScriptEngine jsEngine = null;

		log.debug("Dom started...");

		try {

			//번역기를 초기화 한다.			
			
			if(!engineType.equals("fesi"))
			{
				jsEngine = new JSEngine(true);
			}else{
				jsEngine = FesiFactory.getEngine();
			}
			
			if(jsEngine != null) {
				jsEngine.setScope(request,"request");
				jsEngine.setScope(session,"session");
				jsEngine.setScope(global, "global");
				jsEngine.setScope(user, "user");
				jsEngine.setScope(dsmRecordSet, "dsm");
				jsEngine.setScope(dom, "dom");
				jsEngine.setScope(context, "context");
			}

			//WasfContext에 번역기 셋팅		
			if (context == null)
				context = new WasfContext(request, session, global, user, jsEngine);
			
			//WapfContext에 번학기 Instance를 넣어주고		
			if(jsEngine != null)
				context.setScriptEngine(jsEngine);
				context.setDataSourceMap(dsmRecordSet);
				
			EFRecordSet efRs = null; 
			
			//LMAP를 처리
			
			LMAP cache_lmap = null;	

			//LMAP가 이미 할당된 경우 할당받은 LMAP를
			if(_lmap == null) 
			{
				//LMapPool을 통해 처리
				LMapPool mapPool = new LMapPool(context);
				context.setLmpFileName(mapfile);

				try{
					cache_lmap = mapPool.getLMap(basedir, mapfile);
					if(cache_lmap == null)
					{
						dom = new EFRecordSet();
						dom.setWASFResult(40202, "LMP형식이 잘못되었습니다.");
						log.error("LMP형식이 잘못되었습니다.");
						return dom;
					}
					

				}catch(IOException ioe) {
						dom = new EFRecordSet();
						dom.setWASFResult(40201, ioe.getMessage());		
						log.error("LMP 파일이 존재하지 않음 ", ioe);
						return dom;
				}
				
			}
			else
				cache_lmap = _lmap;

			context.setLMAP(cache_lmap);
			
			if(cache_lmap.getIMap() == null)
			{
				dom.setWASFResult(40209, "Lmap 파일에 <IMAP> </IMAP> 정의되지 않았습니다.");
				return dom;
			}
			
			if(cache_lmap.getOMap() == null)
			{
				dom.setWASFResult(40209, "Lmap 파일에 <OMAP> </OMAP> 정의되지 않았습니다.");
				return dom;
			}
			
			log.debug("LMAP==\n" + cache_lmap.toString() + "\n");		

			try {

				//IMAP Section을 처리
				processIMAP(cache_lmap, jsEngine);
			}
			catch (NullPointerException npe)
			{
				if(log.isErrorEnabled())
					log.error("processIMAP NullPointException " + npe.getMessage(),npe);

				dom.setWASFResult(40209, "작업을 완료하지 못했습니다.!!");

				// 후처리 Step, -- auto transfer에 관한 Result Sending.
				if(context.is2PCFlag())
				{
					context.get2PCMGR().processCommit();
				}
			
				return dom; 
			}
			catch (Exception imapE)
			{
				if(log.isErrorEnabled())
					log.error("processIMAPException ", imapE);
				dom.setWASFResult(40210, imapE.getMessage());
								
				// 후처리 Step, -- auto transfer에 관한 Result Sending.
				if(context.is2PCFlag())
				{
					context.get2PCMGR().processCommit();
				}

				return dom; 
			}


			if(log.isInfoEnabled())
				log.info("[Step:4.2] DOM : 2PC Flag =  " + context.is2PCFlag());
			// 후처리 Step, -- auto transfer에 관한 Result Sending.
			if(context.is2PCFlag())
			{
				context.get2PCMGR().processCommit();
			}

			if(log.isInfoEnabled()){
				log.info("[Step:4.3] IMAP Section실행결과 ================================================");
				log.info(dsmRecordSet.toString());
				log.info("[Step:4.3] ======================================================================");
			}	

			if ((efRs = checkResultValid(cache_lmap, jsEngine)) != null) {

				dom.setWASFResult(efRs.getWASFState(), efRs.getWASFMsg());
				return dom;
			}

			//HEADER MSG를 Source Table에 지정 
			//첫번째 Element 에 지정함
			dom.setHeaderMsg(((EFRecordSet)dsmRecordSet.get(0)).getHeaderMsg());

			//OMAP Section을 처리
			log.debug("processOMAP 시작");
			
			try{
				processOMAP(cache_lmap, jsEngine);

				int sqlState = 0;
				String sqlMsg = null;
				
				for (int i = 0 ; i < dsmRecordSet.size(); i++) {
					sqlState = ((EFRecordSet)dsmRecordSet.get(i)).getWASFState();
					sqlMsg = ((EFRecordSet)dsmRecordSet.get(i)).getWASFMsg();
					
					dom.setWASFResult(sqlState, sqlMsg);
				}
			}catch(JSException je) {
				dom.setWASFResult(40210, je.getMessage());
			}catch(InvalidReferenceException ire) {
				dom.setWASFResult(40210, ire.getMessage());
			}

			log.debug("processOMAP 끝");
			log.info("OMAP Section 실 행 결 과 ================================================");
			log.info(dom.toString());
			log.info("======================================================================");

			log.debug("getContent() end");
			
			log.debug("RequestInspection() start");
			
			ri = Plugger.getRequestInspector(request, session, mapfile, dom);
			ri.doInspect();
			log.debug("RequestInspection() end");
			
			return dom;
		} finally {			
			if (jsEngine !=null){
				if(!engineType.equals("fesi"))
					jsEngine.close();	
				else
					FesiFactory.release(jsEngine);
			}
		}
	}
	
	/**
	 * IMAP Section 내에 정의 된 각각의 Source Section을 호출하여 실행 하고 그 결과를 {@link com.melvarix.wasf.dom.DataSourceMap}
	 * 에서 정의한 Map에 삽입해 준다.
	 * 
	 * @param logicalMap Lmap 문서내의 IMAP section을 나타내는  {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param jsEngine 문서 내에 작성된 script 부분을 처리하기 위한  {@link com.melvarix.wasf.wjs.ScriptEngine} 객체
	 * 
	 */
	private void processIMAP(LMAP logicalMap, ScriptEngine jsEngine) throws JSException, Exception
	{

		
		log.debug("processIMAP() : started");
		IMAP imap = logicalMap.getIMap();		//Lmap 에서 IMAP을 얻는다.		
		String 			urlStr = null;		//임시 URL 스트링

		DomUtil.setMapCommitMode(context, imap);

		//SQL 인증거래 설정시 첫번째 SOURCE 가 HOST 인증거래여야 하며,
		//인증거래 실패시 이후 SOURCE 는 실행하지 않음.
		boolean			sqlcertify = new Boolean(Config.getProperty("efsql.certify","false")).booleanValue();
		boolean			isSql=false;
		if (sqlcertify) {
			int len = imap.getSize();
			String[] tmpUrl = new String[len];
			String checkSQL = Config.getString("efsql.certify.sql");
			if (checkSQL == null) throw new Exception("wasf.properties 에 인증거래를 할 DB Protocol 을 정의하여야 합니다.");
			String[] sqlSQL = WasfUtil.getInstance().StringToArray(checkSQL, ";");
			for (int i = 0; i < len; i++) {
				SOURCE tmpSource = imap.getSource(i);
				String tmpStr = tmpSource.getAttrValue("URL");
				tmpUrl[i] = tmpStr.substring(0,tmpStr.indexOf(':'));
				for (int j = 0; j < sqlSQL.length; j++) {
					if (tmpUrl[i].equals(sqlSQL[j])) {
						isSql=true;
						break;
					}
				}
			}
			if (isSql) {
				String checkHost = Config.getString("efsql.certify.host");
				if (checkHost == null) throw new Exception("wasf.properties 에 인증거래 Host Protocol 을 정의하여야 합니다.");
				String[] sqlHOST = WasfUtil.getInstance().StringToArray(checkHost, ";");
				boolean certify = false;
				for (int i = 0; i < sqlHOST.length; i++) {
					if (tmpUrl[0].equals(sqlHOST[i])) { certify=true; }
				}
				if (!certify) throw new Exception("SQL거래 통제절차에 위배됩니다. 첫 SOURCE 는 HOST인증거래 여야합니다.");
				context.put("_SQL_Certify_","true");
			}
		}

		//IMAP내의 Source를 처리하는 부분
		boolean certifyPass = false;
		int len = imap.getSize();
		for(int i = 0; i < len  ; i++) {
			//Source Section 처리
			SOURCE tmpSource = imap.getSource(i);

			if(jsEngine != null)
				jsEngine.setScope(new Integer(0), "__rowIndex");

			String srcID = null; 
			srcID = tmpSource.getAttrValue("ID", DomUtil.getID(i));


			if ((certifyPass) && (isSql)) {
				EFRecordSet srcRcs = new EFRecordSet(); 
				dsmRecordSet.put(srcID, srcRcs);
				continue;
			}
			
			
			String depend = tmpSource.getAttrValue("DEPEND");
			String ifStr = tmpSource.getAttrValue("IF");
			String unless = tmpSource.getAttrValue("UNLESS");

			//ScriptableElement 처리
			ScriptableElement ifSE = (ScriptableElement)tmpSource.getElement("IF");
			ScriptableElement urlSE = (ScriptableElement)tmpSource.getElement("URL");

			//Source에 depend 속성이 지정된 경우 dependency판별 
			//여기에서 체크하여 사용가능으로 반환하지 않으면 더이상의 실행을 수행치않음
			if(depend != null) {
				if (!DomUtil.checkDependency(dsmRecordSet, depend, dom)) {
					EFRecordSet srcRcs = new EFRecordSet();

					if(log.isInfoEnabled())
						log.info("processIMAP() : dependency condition returns false!!");
					srcRcs.setWASFResult(90000, "dependency check fail..");
					dsmRecordSet.put(srcID, srcRcs);
					continue;
				}
			}
			
			//UNLESS 
			if(unless != null)
			{
				if (!DomUtil.checkUnless(dsmRecordSet, unless, dom)) {
					EFRecordSet srcRcs = new EFRecordSet();

					if(log.isInfoEnabled())
						log.info("processIMAP() : unless condition returns false!!");
					srcRcs.setWASFResult(90000, "unless check fail..");
					dsmRecordSet.put(srcID, srcRcs);
					continue;
				}
			}

			//IF 처리
			if(ifSE == null) { //If Element가 없는경우			
				if(ifStr != null)
				{
					if (!DomUtil.checkIf(context, dsmRecordSet, ifStr)) {
						EFRecordSet srcRcs 			= new EFRecordSet();

						if(log.isInfoEnabled())
							log.info("processIMAP() : if condition returns false!!");
							srcRcs.setWASFResult(90000, "if condition check fail..");
							dsmRecordSet.put(srcID, srcRcs);
							continue;
					}
				}
			}else { //If element가 있는경우
				if(jsEngine != null) {
					String ifScript = ifSE.getScript();
					String ifResult = null;

					try {
						ifResult = jsEngine.eval(ifScript);
					}catch(JSException je) {
						throw je;
					}
					if(!new Boolean(ifResult).booleanValue())
					{
						EFRecordSet srcRcs 			= new EFRecordSet();

						if(log.isInfoEnabled())
							log.info("processIMAP() : IF Element returns false!!");
						dsmRecordSet.put(srcID, srcRcs);
						continue;
					}
				}
			}

			//URL Script 처리
			if(jsEngine != null && urlSE != null) {
				String urlScript = urlSE.getScript();
				try {
					urlStr = jsEngine.eval(urlScript);
				}catch(JSException je) {
					throw je;
				}
			}

			//Source의 WASF Tranaction 실행
			EFRecordSet srcRcs = null;
			try {
				srcRcs = processSOURCE(tmpSource, urlStr, jsEngine);
				//Result를 DOM 객체에 유지관리함
				dsmRecordSet.put(srcID, srcRcs);
			} catch (Exception e) {
				throw e;
			}
			if ((sqlcertify) && (isSql) && (i==0)) {
				String resultKey = Config.getProperty("efsql.status.table");
				String columnKey = Config.getProperty("efsql.status.column");
				srcRcs = (EFRecordSet)dsmRecordSet.get(srcID); 
				EFResultSet resultResult = srcRcs.getEFResultSet(resultKey);
				if (resultResult == null) {
					certifyPass=true;
					continue;
				}
				String errorState = (String)resultResult.getRow(0).get(columnKey);
				if ((errorState == null) || ((!"0".equals(errorState)) && (!" ".equals(errorState)))) { certifyPass=true; }
				else { certifyPass=false; }
			}
			
		}
		log.debug("processIMAP() : ended ");
	}

	/**
	 * Script block 자체를 수행하지 않고 Source 수행후 결과 세트만을 반환 받는다.
	 * @param logicalMap Lmap 문서내의 IMAP section을 나타내는  {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param jsEngine 문서 내에 작성된 script 부분을 처리하기 위한  {@link com.melvarix.wasf.wjs.ScriptEngine} 객체
	 * @return 정상처리 되지 않은 Source의 {@link com.melvarix.wasf.efsql.EFRecordSet} 객체가 없은 경우 null이 반환된다. 이때에는 정상적인 반환 process를 진행한다.
	 */
	private EFRecordSet checkResultValid(LMAP logicalMap, ScriptEngine jsEngine) {
		EFRecordSet efRs = null;
		IMAP 			imap = logicalMap.getIMap();		//Lmap 에서 IMAP을 얻는다.		
		String 			urlStr = null;			//임시 URL 스트링
		String wasfMessage = null;
		int wasfState;
		EFResultSet efrst = new EFResultSet();

		int len = imap.getSize();

		//IMAP내의 Source를 처리하는 부분
		for(int i = 0; i < len ; i++) {

			boolean isSizeZero = true;

			SOURCE 			tmpSource =  imap.getSource(i);

			if(jsEngine != null)
				jsEngine.setScope(new Integer(0), "__rowIndex");

			String srcID = tmpSource.getAttrValue("ID", DomUtil.getID(i));

			efRs = null;
			efRs = (EFRecordSet)dsmRecordSet.get(srcID);

			if (efRs.size() != 0) {
				isSizeZero = false; 				
				efrst = efRs.getEFResultSet(0);
				wasfState = efrst.getWASFState();
				wasfMessage = efrst.getWASFMsg();
			} else {			
				wasfState = efRs.getWASFState();
				wasfMessage = efRs.getWASFMsg();
			}
			


			if ((wasfState == 40010) && (wasfMessage!=null) && (wasfMessage.toLowerCase().indexOf("duplicate")>0)  ) continue;

			if ((wasfState == 70000) ||(wasfState == 79999) || (wasfState == 70000) || (wasfState == 61000) ) continue;

			if (wasfState == 40010) { 
				efRs.setWASFResult(40205, wasfMessage);
			} else if (wasfState == 20001) {
				efRs.setWASFResult(40204, "DB연결에 실패했습니다.");
			} else if (wasfState == 20300) {
				efRs.setWASFResult(40206, "호스트와 연결이 불가능합니다.");
			}
			return efRs;
		}

		return null;
	}

	/**
	 * 각각의 Source 단위에서 호출되어 데이터를 처리하는 class의 wapper Method Source Type에 따른 각종 전문 생성/전송/수신/저장 등을 수행한다.<br/>
	 * 이 Method를 통해 정의된 Source element에서 기본적으로 정의한 urlStr 변수값을 변경을 요하는 경우 전달하는 값(parameter)을 통해서 변경 하면된다.
	 * <br/>Format :  {@link com.melvarix.wasf.efsql.EFRecordSet} processSOURCE({@link com.melvarix.wasf.xmlmap.SOURCE} source, {@link java.lang.String} urlParam, {@link com.melvarix.wasf.wjs.ScriptEngine} jsEngine)
	 * 
	 * @param source 각각의 Source Section을 담은 {@link com.melvarix.wasf.xmlmap.SOURCE} 객체
	 * @param urlParam Source 항목 중에 url과 관련된 Attribute load시 사용자가 값을 재지이 하고자 변경할 url point
	 * @param jsEngine 문서 내에 작성된 script 부분을 처리하기 위한  {@link com.melvarix.wasf.wjs.ScriptEngine} 객체
	 * @return {@link com.melvarix.wasf.efsql.EFRecordSet} Source의 처리 결과가 담겨있는 객체
	 */
	private final EFRecordSet processSOURCE(SOURCE source, String urlParam, ScriptEngine jsEngine) throws Exception {
		log.debug("processSOURCE() started..."); 
		
		DomUtil.setSrcCommitMode(context, source);
		
		String urlStr = urlParam;

		if(urlStr == null)
		{
			urlStr = source.getAttrValue("URL"); 
		}

		context.setCurrentSourceURL(urlStr);
		context.setCurrentSOURCE(source);
		String protocol = urlStr.substring(0, urlStr.indexOf(':'));
				
		if(log.isInfoEnabled())
			log.info("[Step:4.1] URL=[" + urlStr + "]");


		if (urlStr.startsWith("efmap")) {
			int idxSS = urlStr.indexOf("//");
			String tmpUrl = urlStr.substring(idxSS + 2);
			int idxS = tmpUrl.indexOf("/");
			String mapName = tmpUrl.substring(idxS + 1);
			
			String ewc = null;
			if (request != null) {
				ewc = request.getParameter(Config.getProperty("ewc.dest.string", "dest"));
			} else {
				log.debug("xxxxxxxxxxxxxxZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ see");
			}

			log.debug("ewc.dest." + ewc);
			String tHs = Config.getProperty("ewc.dest." +ewc);
			if ((tHs != null) && (tHs.length() != 0)) {
				//요청 파라미터로 지정된 목적지 host로 URL을 재구성
				log.debug("SAMPLEBANK 의 수정 요구 사항에 의한");
				urlStr = protocol + "://" + tHs + "/" + mapName;
				context.setCurrentSourceURL(urlStr);
			}
		} else {
			log.debug("xxxxxxxxxxxxxxx");
		}

		if(log.isInfoEnabled())
			log.info("[Step:4.2] URL=[" + urlStr + "]");

		EFRecordSet efRs 			= null;

		try{

			//모듈에 대한 Data 처리부에 대한 추상의존성 해결을 위해
			//ar class 즉, jar 나 class, 로 각각의 module에 대한 getConten() Method
			//를 Reflection을 통해 호출하도록 한다.
			String classStr     = cmConfig.getProperty(protocol + ".dsmgr");

			//Reflection를 통해 Data Source Module의 getContent()
			//호출을 구현한부분
			Class theClass = Class.forName(classStr);	//Class Object가 Loading 되고
			Class[] consParam = new Class[1];
			consParam[0] = WasfContext.class;	//생성자 parameter(WasfContext 인자형태)에 대한 Class Objec 지정
			Constructor consten = theClass.getConstructor(consParam);
			Object[] param = new Object[1];
			param[0] = context;

			Object obj = consten.newInstance(param);

			Method methodContent = obj.getClass().getMethod("getContent", null);

			if(methodContent == null) {
				return (EFRecordSet)null;
			}
			efRs = (EFRecordSet)methodContent.invoke(obj, null);


			String WASFState = String.valueOf(efRs.getWASFState());

			if (WASFState.startsWith("20")) {
				if (protocol.equals("efsql")) {
					log.error("DB Conneciton 실패입니다. sql[" + (String)context.get("__current_sql_statement__") + "]");
				} else if (protocol.startsWith("efmap")) {
					efRs.setWASFState(20300);
					log.error("HOST Conneciton 실패입니다. input[" + (String)context.get("__socket_send_data__") + "]");
				} else if (protocol.equals("efejb")) {
					efRs.setWASFState(20300);
					log.error("EJB Conneciton 실패입니다.");
				}
			}

			//Send Original을 구한다.
			if(protocol.equals("efmap"))
			{				
				methodContent = obj.getClass().getMethod("getSendOrigin", null);

				if(methodContent != null)
				{
					sendOriginal.put(source.getAttrValue("ID"), (byte[])methodContent.invoke(obj, null));
				}
			}


		}catch(java.lang.NullPointerException npe) {
			System.out.println("DataObjcetManager NullPointer:" + npe );
			log.error("["+ protocol +"] processSOURCE()에서 NullPointerException 발생.", npe);
			throw npe;
		}catch(Exception e) {
			log.error(e.getMessage());
			throw e;
		}

		if (efRs.getWASFState() == 40210 )
		{
			throw new JSException(efRs.getWASFMsg());
		}
		else if (efRs.getWASFState() == 25000)
		{
			throw new SQLException(efRs.getWASFMsg());
		} 
		else if(efRs.getWASFState()== 40030) 
		{
			throw new SQLException(efRs.getWASFMsg());
		}
		
		log.debug("processSOURCE() ended...");
		return efRs;
	}

	/**
	 * IMAP/SOURCE section 처리 이후의 Logical MAP(LMAP)에서 정의된 OMAP Section을 처리한다.
	 * OMAP Section내에 ARRAY에 기준하여 EFTable을 생성하고, 내부적인 Status Table의 삽입까지의 처리를 진행한다.<br/>
	 * 자세한 정보는 OMAP sction의 정의는 WASF framework의 DTD를 참조하기 바람
	 * 
	 * @param logicalMap Lmap 문서내의 IMAP section을 나타내는  {@link com.melvarix.wasf.xmlmap.LMAP} 객체
	 * @param jsEngine 문서 내에 작성된 script 부분을 처리하기 위한  {@link com.melvarix.wasf.wjs.ScriptEngine} 객체
	 *  
	 */
	private void processOMAP(LMAP logicalMap, ScriptEngine jsEngine) throws JSException, InvalidReferenceException {

		log.debug("processOMAP() : started ");
		OMAP 		omap = null;
		OMAP		omp_unfix = (OMAP)context.get("_OMAP_UNFIX");

		if (omp_unfix != null) {
			omap = omp_unfix;
		} else { 
			omap = logicalMap.getOMap();	//Lmap 에서 OMAP을 얻는다.
		}

		FormatBase fo = Plugger.getFormatter();


		int len = omap.getSize();		//TABLE의 갯수를 얻는다.

		String 		compress = omap.getAttrValue("COMPRESS");

		if(compress != null)
			context.put("COMPRESS", compress);

		EFResultSet dataTable	= null;

		for(int i = 0; i < len ; i++) {
			dataTable = null;

			TABLE 		lmpTable =  omap.getTable(i);
			String 		lmpTableID = lmpTable.getAttrValue("ID", DomUtil.getID(i));
			int			colLen = -1;

			//ScriptableElement 처리를 위해
			ScriptableElement 	ifSE = (ScriptableElement)lmpTable.getElement("IF");

			String s_type = lmpTable.getAttrValue("TYPE");

			//User Status Table 은 별도로 처리함.
			if(lmpTableID.equals(Config.getProperty("dom.omap.user_status_table"))) {
				// If Element가 있는경우
				if(ifSE != null && jsEngine != null) {
					String ifScript = ifSE.getScript();
					String ifResult = null;
					ifResult = jsEngine.eval(ifScript);

					if(!new Boolean(ifResult).booleanValue())
					{
						continue;
					}
				}

				dataTable = DomUtil.makeUserMsgTable(context, lmpTable);

				//dataTable이 생성 안됬으면 dom에는
				//add 하지 않고 지나 간다.
				if(dataTable != null)
					dom.addTable(lmpTableID, dataTable);
			}else {

				//Element 처리를 위해
				String depend = lmpTable.getAttrValue("DEPEND");
				String unless = lmpTable.getAttrValue("UNLESS");
				String ifStr = lmpTable.getAttrValue("IF");
				String sum = lmpTable.getAttrValue("SUM", "false");
				
				

				
				if(jsEngine != null)
					jsEngine.setScope(new Integer(0), "__rowIndex");
				
				//ScriptableElement 처리를 위해
				ScriptableElement 	countSE = (ScriptableElement)lmpTable.getElement("COUNTREF"); 
				ScriptableElement 	refSE = (ScriptableElement)lmpTable.getElement("REF");
				ScriptableElement 	filterSE = (ScriptableElement)lmpTable.getElement("FILTER");
				SORT	sortSE = (SORT)lmpTable.getElement("SORT");

				//Source에 depend, unless 속성이 지정된 경우 dependency/unless 판별 
				//여기에서 체크하여 사용가능으로 반환하지 않으면 더이상의 실행을 수행치않음
				if(depend != null)
				{
					if (!DomUtil.checkDependency(dsmRecordSet, depend, dom))
					{
						continue;
					}
				}

				if(unless != null)
				{
					if (!DomUtil.checkUnless(dsmRecordSet, unless, dom))
					{
						continue;
					}
				}


				// if If Element가 없는경우
				if(ifSE == null) {
					if(ifStr != null)
					{
						if (!DomUtil.checkIf(context, dsmRecordSet, ifStr)) continue;
					}
				}else{ //If Element가 있는경우
					if(jsEngine != null) {
						String ifScript = ifSE.getScript();
						String ifResult = jsEngine.eval(ifScript);

						if(!new Boolean(ifResult).booleanValue())
						{
							continue;
						}
					}
				}

				//SUM 연산 처리를 위한
				//결국 이부분을 EFResultSet에서 처리하도록
				boolean		sumFlag = new Boolean(sum).booleanValue();
				String			tableRef = lmpTable.getAttrValue("REF");

				//REF Attribute 나 REF element가 없으면 COLUMN 정의로 table을 생성
				if((refSE == null && tableRef == null)) {

					dataTable = new EFResultSet();

					String 	countStr = lmpTable.getAttrValue("COUNT_REF");
					String 	sumValMask = lmpTable.getAttrValue("SUM"); 
					int		rowCount = 1;	            	

					//ScriptableElement 처리를 위해
					if(jsEngine != null && countSE != null) {
						String countScript = countSE.getScript();
						countStr    = jsEngine.eval(countScript);
					}
					
					if (countStr != null)
					{
						try
						{
							rowCount = Integer.parseInt(countStr);
						}
						catch(NumberFormatException nfe)
						{
							try{
							Object tmp = DomUtil.getColumnValue(context, countStr);
								if (tmp instanceof byte[])
									tmp = new String((byte[])tmp);
								rowCount = Integer.parseInt(tmp.toString());
							}catch(NumberFormatException nfe2) {
								log.error("OMAP Section의 TABLE[" + lmpTableID + "] 의 count_ref 지정이 잘못되었습니다.");
								rowCount = 0;
							}catch(InvalidReferenceException ire) {
								rowCount = 0;
							}catch(Exception e) {
								log.error("OMAP Section의 TABLE[" + lmpTableID + "] 의 count_ref 지정이 잘못되었습니다.", e);
								rowCount = 0;
							}
						}
					}

					//Table 하위에 놓이는 column의 갯수를 얻는다.
					colLen = lmpTable.getSize();

					//Column정보를 table의 정보를 이용해 추출
					COLUMN [] 	lmpColumn  = lmpTable.getColumnArray();
					String [] 	columnID   = lmpTable.getColumnIDs();
					String []	columnType = lmpTable.getColumnTypes();
					String []	columnRef  = lmpTable.getColumnRefs();
					String [] 	defaultVal = lmpTable.getDefaultVals();
					String []	columnFmt  = lmpTable.getColumnFmts();
					String []	columnAfFmt  = lmpTable.getColumnAfFmts();
					String []	columnAlign  = lmpTable.getColumnAligns();
					String []	columnDesc = lmpTable.getColumnDescs();
					String []	columnMask = lmpTable.getColumnMasks();
					int[] columnLen = lmpTable.getColumnLens();


					//이후의 row 처리를 위해 Column을 Efresult Set를 통해 추가
					for(int k = 0 ; k < colLen ; k++) {
						//Type 관련 부분은 일단은 지양함.
						efColumn efCol = new efColumn(columnID[k], 0, columnDesc[k], columnAlign[k]);
						dataTable.addColumn(efCol);
					}
					
					log.debug("processOMAP TableID=[" + lmpTableID + "], RowCount=[" + rowCount + "]");
					for(int j = 0; j < rowCount; j++) {
						efRow row = new efRow();
						Object columnVal = null;
						if (jsEngine != null) {
							jsEngine.setScope(row, "row");
							jsEngine.setScope(new Integer(j), "__rowIndex");
						}
						for(int k = 0 ; k < colLen ; k++) {

							columnVal = null;
														

							//ScriptableElement 처리를 위해
							ScriptableElement 	valSE = (ScriptableElement)lmpColumn[k].getElement("VALUE");
							ScriptableElement 	refSE2 = (ScriptableElement)lmpColumn[k].getElement("REF");

							try {
								//Script가 널이 아니다.

								if(jsEngine != null && valSE != null) {
									String valScript = valSE.getScript();
									columnVal    = jsEngine.eval(valScript);
								}
								else if (jsEngine != null && refSE2 != null){
									columnVal = DomUtil.getColumnValue(context, jsEngine.eval(refSE2.getScript()), j);
								}else{
									columnVal = DomUtil.getColumnValue(context, columnRef[k], j, defaultVal[k]);
									
									//DATE/TIME type 에 대한 format 처리
									if(EFTypes.getSQLType(columnType[k]) == 91) {
										if(columnVal instanceof byte[])
											columnVal = new String((byte[])columnVal);
										
										columnVal = columnVal.toString().substring(0, 8); //앞 8자리(날짜 부분)
									}else if(EFTypes.getSQLType(columnType[k]) == 92) {
										if(columnVal instanceof byte[])
											columnVal = new String((byte[])columnVal);
	
										columnVal = columnVal.toString().substring(8); //8자리 이후(시간 부분)
									}
								}

							}catch(JSException je) {
								log.error("error message [" + je.getMessage() + "]");
								throw je;
							}catch(InvalidReferenceException ire) {
								log.error("OMAP Section의 Table ID [" + lmpTableID + "]의 COLUMN id [" + columnID[k] + "]의 Ref [" + columnRef[k] + "]에서 값을 가져오다가 [" + ire.getMessage() + "]가 발생했습니다.");
								throw new InvalidReferenceException("OMAP Section의 Table ID [" + lmpTableID + "]의 COLUMN id [" + columnID[k] + "]의 Ref [" + columnRef[k] + "]에서 값을 가져오다가 [" + ire.getMessage() + "]가 발생했습니다.");
							}

							if(columnVal == null && defaultVal[k] != null) {
								columnVal = defaultVal[k];
							}
							
							if (columnVal != null) {
								if( columnFmt[k] != null){
									
									if(columnVal instanceof byte[])
										columnVal = new String((byte[])columnVal);
                                    
                                    columnVal = fo.format(context, columnVal.toString(), columnFmt[k]);
								}
								if(columnFmt[k] != null && columnAfFmt[k] != null) {
									if(columnVal instanceof byte[])
										columnVal = new String((byte[])columnVal);
                                    
									columnVal = fo.format(context, columnVal.toString(), columnAfFmt[k]);
								}
																
								//Output 항목에 대한 Align 정보 가 있고 Len정보가 없는경우 에러 로그를 남긴다.
								if(columnAlign[k] != null && columnLen[k] == -1)
								{
									log.error("LMAP의 OMAP Section의 TABLE[" + lmpTableID + "] 의 COLUMN[" + columnID[k] + "]에 LEN Attribute가 지정되지 않았습니다.");
								}
								else if(columnAlign[k] != null && columnAlign[k].equalsIgnoreCase("LEFT"))
								{
									if(columnVal instanceof byte[])
										columnVal = new String((byte[])columnVal);				
									
									
									columnVal = wu.rpad(columnVal.toString(), columnLen[k], columnMask[k].charAt(0));
								}
								else if (columnAlign[k] != null && columnAlign[k].equalsIgnoreCase("RIGHT"))
								{
									if(columnVal instanceof byte[])
										columnVal = new String((byte[])columnVal);				
															
									columnVal = wu.lpad(columnVal.toString(), columnLen[k], columnMask[k].charAt(0));
								}
								else if (columnAlign[k] != null &&columnAlign[k].equalsIgnoreCase("CENTER"))
								{
									if(columnVal instanceof byte[])
										columnVal = new String((byte[])columnVal);				
															
									columnVal = wu.cpad(columnVal.toString(), columnLen[k], columnMask[k].charAt(0));
								}
								
							}				
							row.add(columnID[k], columnVal);

						}

						try {
							//Filter Script를 붙인경우			
							if(jsEngine != null && filterSE != null) {
								String filterScript = filterSE.getScript();
								String filterResult = jsEngine.eval(filterScript);

								if(new Boolean(filterResult).booleanValue()) {
									dataTable.addRow((efRow)row, sumFlag);
								}
							}else{
								dataTable.addRow((efRow)row, sumFlag);
							}
						}catch(SQLException se) {
							log.error(se.toString());
						}
					}				

				}else{

					if(refSE != null) {
						try {
							tableRef = jsEngine.eval(refSE.getScript());
						}catch(JSException je) {
							throw je;
						}
					}
					String refSource = DomUtil.getSourceName(tableRef);
					String refTable  = DomUtil.getColumnName(tableRef);


					//RsManager에서 dependency source에 대한 검색
					EFRecordSet efRcs = (EFRecordSet)dsmRecordSet.get(refSource);
					dataTable = efRcs.getEFTable(refTable);
					if(sumFlag)
					dataTable.makeSumRow();
				}

				if(dataTable == null) {
					log.error("TABLE [" + lmpTableID + "] 이 생성되지 않았습니다.!!");
				}else{
					log.debug("EFResultSet (" + lmpTableID + ") is not null.");

					if(sortSE != null) {
						String sortKey = sortSE.getAttrValue("KEY");
						String sortMethod = sortSE.getAttrValue("METHOD", "A");

						if(sortKey == null) {
							log.error("TABLE ID=[" + lmpTableID + "], Sort key undefined !!");
						}else {
							try {
								 dataTable = EFSqlUtil.sortEFResultSet( dataTable, sortKey, sortMethod);
							}catch(Exception seee) {
								 log.error("TABLE ID=[" + lmpTableID + "], Sort faild !!!!!!!");
							}
						}
					}

					dom.addTable(lmpTableID, dataTable);
				}
			} //end of else
		}

		//설정에 따라 기본 Status Table 을 추가
		log.debug("Status Table 작성 여부=(" + Config.getProperty("dom.omap.default_status", "false") + ")");
		if(Config.getProperty("dom.omap.default_status", "false").equals("true")) {
			log.debug("Status Table 작성 ...");
			dom.addTable(Config.getProperty("dom.omap.default_status_table", "__DEFAULT_MSG__"),  dsmRecordSet.getStatusTable());
			log.debug("Status = [" + dom.toString() + "]");
		}

		log.debug("processOMAP() : ended ");
	}

	public WasfContext getContext() {
		return context;
	}

}
