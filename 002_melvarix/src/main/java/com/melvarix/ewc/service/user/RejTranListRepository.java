/*
 * Holds a singleton map from user id to the transaction ids in user_reject, each id followed by
 * "|". The constructor loads it once when the instance is created. reLoad rebuilds it under the
 * class lock and swaps in the new map only if the load finished, so a failed query keeps the
 * previous list. setRejectTranList replaces the map under the same lock, while getRejectTranList
 * reads the field without locking.
 */
package com.melvarix.ewc.service.user;

import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RejTranListRepository {

	static Log log = LogFactory.getLog(RejTranListRepository.class);

	/**
	 * Created during class initialization, so the database load in the constructor runs when the
	 * class is first used.
	 */
	private static RejTranListRepository __instance__ = new RejTranListRepository();

	private HashMap rejtTran = null;

	//DB Connect
	private ConnectionManager cm = null;
	private Connector ctor = null;
	private String host = null;
	private String protocol = null;
	
	/**
	 * Set true only at the end of a load that completes; reLoad clears it before loading so that
	 * it can tell a failed load from a successful one.
	 */
	private boolean isLoad = false;

	public static RejTranListRepository getInstance(){		
		return __instance__;		
	}


	private RejTranListRepository(){
		host = ServiceManager.getConfiguration().getString("service.amount.amountdb");
		protocol = "efsql."+host;
		// The constructor stores whatever the load returns, including the empty or partial map
		// that the catch blocks return.
		rejtTran = loadRejectTranList();	
	}

	
	public HashMap getRejectTranList() {
		return rejtTran;
	}
	

	public void setRejectTranList(HashMap h) {
		synchronized(RejTranListRepository.class) {
			rejtTran = h;
		}		
	}

	public void reLoad() {
		synchronized(RejTranListRepository.class) {
			isLoad = false;
			HashMap h = loadRejectTranList();
			if(isLoad) {
				rejtTran = h;	
			}
		}			
	}		
		
	/**
	 * 제한거래자 정보 DB에서 가져오기
	 * @return HashMap
	 */
	private HashMap loadRejectTranList() {
		
		HashMap htable = new HashMap();
		
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		String user_id = null;
		
		StringBuffer sb = new StringBuffer();
		int icnt = 0;
		
		try { 
			// Sorting by user_id keeps each user's rows together, which the grouping loop needs;
			// rows split across the order would make a later put overwrite the earlier string.
			String sql = "select * from user_reject order by user_id";			
			con = getConnectionManager();
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			String currentUserId = null;
			String currentTrId = null;

			while( rs.next() ) {
				currentUserId = rs.getString("USER_ID");
				currentTrId = rs.getString("TR_ID");
	
				if(icnt == 0) {			
					sb.append(currentTrId).append("|");	
				}
				else {
					// Rows (A,T1),(A,T2),(B,T3) give A -> "T1|T2|" when B appears, then B -> "T3|"
					// after the loop.
					if (user_id.compareTo(currentUserId) == 0) {
						sb.append(currentTrId).append("|");						
					}
					else {										
						htable.put(user_id, sb.toString());
						sb.delete(0,sb.length());											
						sb.append(currentTrId).append("|");		
					}
				}
				
				user_id = currentUserId;
				icnt++;
				
			}
			
			// user_id stays null when there are no rows, so an empty table gives an empty map with
			// isLoad true.
			if(user_id != null) {
				htable.put(user_id, sb.toString());											
			}							
			isLoad = true;			
			return htable;						
		}
		catch(SQLException sqle) {
			if (log.isWarnEnabled()) {
				log.warn("SQLException : " + sqle);
			}
			return htable;			
		}
		catch(Exception ex) {
			log.debug("SQLException : " + ex);
			return htable;						
		}	
		finally {
			try {
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();

				rs = null;	
				pstmt = null;
				
			} catch ( SQLException ex1 ) {
			}
			
			// cm is set by getConnectionManager; the connector is released under the protocol
			// fixed in the constructor.
			if ( cm != null ) {
				cm.release( protocol, ctor );
			}
		}		
	}


	/**
	 * 커넥션 매니져 Connection객체를 얻는다.
	 * 
	 * @throws Exception
	 */
	private Connection getConnectionManager()
		throws Exception {
		Connection con = null;

		try {
			cm = ConnectionManager.getInstance();
			ctor = cm.getConnection(protocol);
			con = (Connection) ctor.getObject();			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return con;
	}

}
