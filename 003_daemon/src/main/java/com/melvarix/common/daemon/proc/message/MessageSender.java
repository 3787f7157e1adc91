/*
 * Starts the notification workers named in the worklist setting of XmlConfig's main section. The
 * list is split on the configured delimiter, which defaults to ",". Each name gets its own Allimi
 * or AllimiForScheduler instance, which is started and recorded as true in Allimi_Register.
 * startAllimi hands each start to the shared MessagePool and pauses a second between names, while
 * startAllimiForScheduler creates and starts its workers directly on the calling thread. A missing
 * or empty worklist is logged and nothing starts.
 */
package com.melvarix.common.daemon.proc.message;

import com.melvarix.common.daemon.allimi.Allimi;
import com.melvarix.common.daemon.allimi.AllimiForScheduler;
import com.melvarix.common.daemon.common.XmlConfig;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 알리미 서비스의 시작한다. Allimi 클래스의 객체 생성하고 스레드 실행을 시킨다.
 */


public class MessageSender {
	
    static Log log = LogFactory.getLog(MessageSender.class);
		
	public static MessagePool pool = new MessagePool(10, 20);

	/**
	 * Shared map from worker name to Boolean true, filled before each worker's start call, so a
	 * name stays registered even if start throws.
	 */
	public static HashMap Allimi_Register = new HashMap();

	/**
	 * 알리미 서비스를 스레드를 통해 수행한다.
	*/
	
	public static void startAllimi() {
		
		XmlConfig xConfig = XmlConfig.getXmlConfig();
		String deli = xConfig.getProperty("delimiter" , "," ,"main");
		String wList = xConfig.getProperty( "worklist", null , "main" );
		
		if( wList == null || wList.length() == 0 ){ 
			log.error( "WorkList가 없습니다.");
			return;
		}
				
		log.debug("1");
		
		StringTokenizer stk = new StringTokenizer( wList, deli );

		log.debug("2");
		
		String workerName = null;
		
		
		// Splits only when the delimiter occurs after position 0: "w1,w2" starts w1 and w2, while
		// "w1" goes through whole as one name.
		if( wList.indexOf(deli) > 0 ){

			while( stk.hasMoreTokens() ){
				
				workerName = stk.nextToken();
				if( workerName == null || workerName.length() == 0 ) continue;
				
				log.debug("workerName=" + workerName);
				
				startApartAllimiService(workerName);
	
				try{
					// Spaces the pool submissions one second apart; an interrupted sleep is
					// ignored.
					Thread.sleep( 1000 );
				}catch(Exception e){}			
			} //End while
			
		} else {
			
			log.debug("workerName=" + wList);
			
			startApartAllimiService( wList );
		} //End IF
		
	}


	public static void startApartAllimiService(final String workerName) {
				
		// Construction and start run inside the pooled task, so their failures are logged there
		// and never reach the caller.
		Runnable runnable = new Runnable() {
			public void run() {
				try{
					// 알리미 스레드 생성
					Allimi allimi = new Allimi(workerName);			
					Allimi_Register.put( workerName , new Boolean(true) );
					allimi.start();
				}catch(Exception ex){
					log.error( "message send fail!!" , ex );
				}
			}
		};
		
		pool.execute( runnable );
	}
	
	public static void startAllimiForScheduler() {

		XmlConfig xConfig = XmlConfig.getXmlConfig();
		String deli = xConfig.getProperty("delimiter" , "," ,"main");
		String wList = xConfig.getProperty( "worklist", null , "main" );
		
		if( wList == null || wList.length() == 0 ){ 
			log.error( "WorkList가 없습니다.");
			return;
		}
		log.debug("1");
		
		StringTokenizer stk = new StringTokenizer( wList, deli );

		log.debug("2");
		
		String workerName = null;
		
		if( wList.indexOf(deli) > 0 ){
			while( stk.hasMoreTokens() ){
				workerName = stk.nextToken();
				if( workerName == null || workerName.length() == 0 ) continue;
				log.debug("workerName=" + workerName);
				try{
					// 알리미 스레드 생성
					AllimiForScheduler allimi = new AllimiForScheduler(workerName);
					Allimi_Register.put( workerName , new Boolean(true) );
					allimi.start();
				} catch(Exception ex){
					log.error( "message send fail!!" , ex );
				}
			} //End while
			
		} else {
			log.debug("workerName=" + wList );
			try{
				// 알리미 스레드 생성
				AllimiForScheduler allimi = new AllimiForScheduler(wList);
				Allimi_Register.put( wList , new Boolean(true) );
				allimi.start();
			} catch( Exception ex ){
				log.error( "message send fail!!" , ex );
			}
		} //End IF		
	}	
}
