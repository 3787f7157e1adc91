/*
 * Runs the approval workflow between an operator and the operator's superior. execute() opens a
 * database connection through ConnectionManager, looks up the superior's channel IP, then
 * dispatches on the request's service type: "approval" forwards the request through
 * ApprovalSocket, registers an Approval in the ApprovalSession singleton, starts a timeout thread
 * and polls until the state leaves REQUESTING. "responseApproval" records the superior's YES or NO
 * on that shared Approval, which is what ends another instance's polling, and "cancelApproval"
 * marks it CANCELED and notifies the superior through ApprovalCancelSocket. Results are written
 * into res as a single header with a flag and message, and setRequest must be called before
 * execute.
 */
package com.melvarix.ewc.service.approval;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public 	class		ApprovalService
extends		Thread
implements 	Service
{
	private ServiceRequest		req;
	private ServiceResponse		res;
	
	/**
	 * Approval key; set in requestToSuperiorData, replaced by sendResultToClient whenever it
	 * receives a non-null key, and read by makeApproval, run and the timeout thread.
	 */
	private String			sessionKey;
	
	static Log log = LogFactory.getLog(ApprovalService.class);
	
	/**
	 * Poll interval for run(), in milliseconds as Thread.sleep takes it, read from
	 * service.approval.check.sleep.
	 */
	private int			SLEEP_TIME;
	private ServiceResource resource;
	private Configuration		config;
	/**
	 * Filled by getSuperiorInform; stays null when channel_info has no row for the superior.
	 */
	private String			superiorIP;
	/**
	 * The manager, connector and protocol are kept in fields so execute can release the connector
	 * once the chosen branch finishes.
	 */
	private ConnectionManager		cm;
	private Connector					ctor;
	private String					protocol;
	private Connection 					con;
	private ApprovalSocket	approvalSocket;
	
	
	public ApprovalService()
	{
		config		= ServiceManager.getConfiguration();
		this.res	= new ServiceResponse();
		SLEEP_TIME  = config.getInt("service.approval.check.sleep");
		
		resource = ServiceManager.getServiceResource();
		
		log.debug("ApprovalService 생성완료");
	}

	public void setRequest(ServiceRequest req)
	{
		this.req = req;
	}
	
	public ServiceResponse getResponse()
	{
		return res;
	}
	
	public void execute()
	{
		String	host = config.getString("service.approval.approvaldb");		 
			 try
			 {
				con = getConnectionManager(host);
			 }catch(Exception ex)
			 {
			 	// Without a connection nothing can be looked up, so the client gets 40107 and no
			 	// branch runs.
			 	sendResultToClient(null, 40107, resource.getServiceMessage(40107));
			 	return;	
			 	
			 }			
		String	serviceType = req.getServiceType();
		
		// Looked up before dispatch because both the request and cancel branches send to this IP.
		getSuperiorInform();
		
		if ("approval".equals(serviceType))
		{
			requestToSuperior();
		}
		else if ("responseApproval".equals(serviceType))
		{
			superiorApproval();
		}
		else if ("cancelApproval".equals(serviceType))
		{
			cancelApproval();
		}
		// Reached after whichever branch ran, including branches that returned early from their
		// own method.
		cm.release(protocol, ctor);
	}
	
	/**
	 * 조작자의 책임자 승인 요청을 처리하는 메소드
	 * 조작자가 책임자의 승인을 받을 필요가 있을때 조작자의 요청을 접수하여 책임자 채널로 전달한다.
	 */
	private void requestToSuperior()
	{
		log.debug("조작자의 책임자 승인 요청 --- 시작");
		
		// The superior must have status ON in login_info; otherwise the operator gets 40101 and
		// nothing is sent.
		if (!superiorIsLogin(getSuperiorNo()))
		{
			sendResultToClient(null, 40101, resource.getServiceMessage(40101));
			return;
		}
		
		// On a failed send the response becomes ApprovalSocket's failure response and no Approval
		// is registered.
		if (!requestToSuperiorData())
		{
			res = approvalSocket.getFailServiceResponse();
			return;
		}
		
		// The Approval must be stored before the timeout thread and the polling loop look it up by
		// sessionKey.
		makeApproval();
		startApprovalTimeOutThread();
		checkState();
		
		log.debug("조작자의 책임자 승인 요청 --- 종료");
	}
	
	/**
	 * 책임자가 조작자의 책임자 승인에 대하여 응답할 때 이를 처리하는 메소드
	 * 서비스타입은 "responseApproval" 이다.
	 */ 
	private void superiorApproval()
	{
		log.debug("superiorApproval : 책임자의 책임자 승인 --- 시작");
		
		ServiceDataList	list		= new ServiceDataList();
		
		ServiceDataList	reqList		= req.getServiceDataList();
		ServiceData	headerData	= reqList.get("header");
		ServiceData	header		= new ServiceData("header", 1);	
		
		String		approvalSeq	= headerData.get("approvalSeq");
		// The superior echoes back the key it received as approvalSeq, which finds the operator's
		// pending Approval.
		Approval		approval	= ApprovalSession.getInstance().getApproval(approvalSeq);
		
		if (approval == null)
		{
			sendResultToClient(approvalSeq, 40105, resource.getServiceMessage(40105));
			return;
		}
		
		// An approval already decided, timed out, cancelled or in error is reported to the
		// superior instead of being changed; a state outside those four sends flag 0 with a null
		// message.
		if (!approval.getState().equals("REQUESTING"))
		{
			int flag = 0;
			String message = null;
			String state = approval.getState().toUpperCase();
			
			if (state.equals("YES") || state.equals("NO"))
			{
				flag = 40106;
				message = resource.getServiceMessage(40106);
			}
			else if (state.equals("TIME_OUT"))
			{
				flag = 40103;
				message = resource.getServiceMessage(40103);
			}
			else if (state.equals("CANCELED"))
			{
				flag = 40104;
				message = resource.getServiceMessage(40104);
			}
			else if (state.equals("ERROR"))
			{
				flag = 40110;
				message = resource.getServiceMessage(40110);
			}
			sendResultToSuperior(approvalSeq, flag, message);
			
			return;
		}
		
		// Upper-cased so "yes" and "Yes" also match; a value other than YES or NO leaves the state
		// and the response unchanged.
		String		state		= headerData.get("response").toUpperCase();
		
		if (state.equals("YES"))
		{
			approval.setState("YES");
			sendResultToSuperior(approvalSeq, 20101, resource.getServiceMessage(20101));
		}
		else if (state.equals("NO"))
		{
			approval.setState("NO");
			// The superior's reason is stored so the operator's waiting thread can pass it on as
			// the message for NO.
			approval.setMessage(headerData.get("message"));
			sendResultToSuperior(approvalSeq, 20102, resource.getServiceMessage(20102));
		}
		
		log.debug("superiorApproval : 책임자의 책임자 승인 --- 종료");
		
	}
	
	/**
	 * 조작자가 보낸 책임자 승인 요청을 취소하고 책임자에게 알리는 메소드
	 */
	private void cancelApproval()
	{
		log.debug("cancelApproval : 책임자의 책임자 승인 --- 시작");
		ServiceDataList	reqList = req.getServiceDataList();
		
		ServiceData	headerData	= reqList.get("header");
		ServiceData	userData	= reqList.get("user");
		
		// Rebuilt the same way as getSessionKey but from approvalRequestDate and
		// approvalRequestTime, e.g. userNo "u1", transactionNo "T9", date "D", time "H" give
		// "u1_T9_DH"; it must match the key made at request time.
		String		approvalSeq	= userData.get("userNo") + "_" + headerData.get("transactionNo") + "_" + headerData.get("approvalRequestDate") + headerData.get("approvalRequestTime"); 
		
		Approval		approval	= ApprovalSession.getInstance().getApproval(approvalSeq);
		
		if (approval == null)
		{
			sendResultToClient(approvalSeq,	40105, resource.getServiceMessage(40105));
			return;
		}
		
		// Once the superior has answered or the request ended, the client gets that outcome
		// instead of a cancellation.
		if (!"REQUESTING".equals(approval.getState()))
		{
			log.debug("조작자에게 책임자 승인 요청취소 결과 알리기");
			sendResultToClient(approval, approval.getState());
			return;
		}
		
		// Set before the superior is contacted, so the operator's polling loop stops with CANCELED
		// even if the notification below fails.
		approval.setState("CANCELED");
		
		if (!superiorIsLogin(getSuperiorNo()))
		{
			sendResultToClient(approval.getSessionKey(), 40101, resource.getServiceMessage(40101));
			return;
		}
		
		// Returns false when the superior's channel cannot be reached, which the operator sees as
		// 40102.
		if (!new ApprovalCancelSocket(approvalSeq, req, superiorIP).execute())
		{
			sendResultToClient(approval.getSessionKey(), 40102, resource.getServiceMessage(40102));
			return;
		}
		
		sendResultToClient(approval.getSessionKey(), 20103, resource.getServiceMessage(20103));
		
		log.debug("cancelApproval : 책임자의 책임자 승인 --- 종료");
	}
	
	private boolean superiorIsLogin(String userNo)
	{			 
	 String status = null;
	 PreparedStatement stmt = null;
	 try
	 {
		// The superior's number from the request's user data is the login_info key.
		String sql = "select status from login_info where user_id=?";
		stmt = con.prepareStatement(sql);
		stmt.setString(1, userNo);
 		ResultSet rs = stmt.executeQuery();
 		int count=1;
 		while(rs.next())
  		{
   			status = rs.getString(count);
   			count++;
  		}
  		
  		rs.close();
	 }
	 catch(SQLException sqle)
	 {
	 	sendResultToClient(null,40107,resource.getServiceMessage(40107));
	  	if(log.isErrorEnabled())log.error("SQLException : "+sqle);
	 }
	 finally
	 {
	 	if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
	 }
	 // Compared case-insensitively; a missing row or an SQL error leaves status null and yields
	 // false.
	 if(status != null && status.toUpperCase().equals("ON")) return true;
	 else return false;
	}
	
	/**
	 * 책임자에게 승인 요청하기 위한 데이터를 만들고 ApprovalSocket에게 데이터와
	 * 책임자 IP를 전송하며 ApprovalSocket이 종료되는 것을 기다린다.
	 */
	private boolean requestToSuperiorData()
	{
		log.debug("requestToSuperiorData : 책임자에게 승인요청하기");
		
		ServiceDataList	list = new ServiceDataList();
		
		ServiceDataList	reqList = req.getServiceDataList();
		
		ServiceData	headerData	= reqList.get("header");
		ServiceData	userData	= reqList.get("user");
		
		ServiceData	header		= new ServiceData("header", 1);
		ServiceData	requester	= new ServiceData("requester", 1);
		
		// Stored in the field so makeApproval, the timeout thread and run all use this same key.
		String sessionKey = getSessionKey(headerData, userData);
		this.sessionKey = sessionKey;

		header.add("serviceType", "requestApproval");
		header.add("approvalSeq", sessionKey);
		header.add("screenNo", headerData.get("screenNo"));
		header.add("screenName", "우편번호조회");
		header.add("transactionNo", headerData.get("transactionNo"));
		header.add("requestDate", headerData.get("requestDate"));
		header.add("requestTime", headerData.get("requestTime"));
		header.add("workDate", headerData.get("workDate"));
		
		requester.add("userNo", userData.get("userNo"));
		requester.add("userName", "홍길동");
		requester.add("groupNo", userData.get("groupNo"));
		requester.add("groupName", userData.get("groupName"));
		requester.add("superiorNo", userData.get("superiorNo"));
		requester.add("superiorName", "이몽룡");
		requester.add("branchNo", userData.get("branchNo"));
		requester.add("branchName", "본점");
		requester.add("userIP", userData.get("userIP"));
		
		list.add(header);
		list.add(requester);
		
		// Entries of type 2 are copied key by key under their own names and forwarded; entries of
		// other types are not sent on from this loop.
		for (int i = 0; i < reqList.size(); ++i)
		{
			ServiceData	temp = reqList.get(i);
			
			if (temp.getType() == 2)
			{
				ServiceData	data = new ServiceData(temp.getName());
				Object[]   	keys = temp.keys();
				for(int j=0; j<keys.length; ++j) {
					data.add(keys[j].toString(), temp.get(keys[j].toString()));
				};
				
				list.add(data);
			}
		}
		
		approvalSocket = new ApprovalSocket(list, headerData.get("transactionSeq"), superiorIP);
		boolean result = approvalSocket.execute();
		
		return result;
	}
	
	/**
	 * 세션키를 반환하는 메소드
	 * 세션키는 "userNo_transactionNo_requestDate" 뒤에 requestTime을 붙인 형태이다.
	 */
	private String getSessionKey(ServiceData headerData, ServiceData userData)
	{
		// Date and time are joined without a separator, e.g. "u1", "T9", "D", "H" give "u1_T9_DH".
		String sessionKey = userData.get("userNo") + "_" + headerData.get("transactionNo") + "_" + headerData.get("requestDate") + headerData.get("requestTime");
		return sessionKey;
	}
	
	/**
	 * Approval객체를 생성하고 ApprovalSession에 저장하는 메소드
	 */
	private void makeApproval()
	{
		log.debug("Approval객체 생성하고 ApprovalSession에 저장하기 --- 시작");
		Approval approval = new Approval(sessionKey);
		ApprovalSession.getInstance().addApproval(sessionKey, approval);
		log.debug("Approval객체 생성하고 ApprovalSession에 저장하기 --- 종료");
	}
	
	/**
	 * 책임자가 승인버튼을 눌렀을 때 해당 객체의 상태가 변경되며,
	 * 이를 감지하고 클라이언트에게 작업결과를 알리기 위해 해당 객체의 상태를
	 * SLEEP_TIME 간격으로 체크하는 메소드
	 */
	public void run()
	{
		// Invoked through checkState on the requesting thread, so it shares this instance's
		// sessionKey and res.
		Approval approval = ApprovalSession.getInstance().getApproval(sessionKey);
		
		if (approval == null)
		{
			sendResultToClient(null, 40105, resource.getServiceMessage(40105));
		}
		
		do
		{
			try
			{
				Thread.sleep(SLEEP_TIME);
			}
			catch (InterruptedException ex)
			{
				if(log.isWarnEnabled()) log.warn("Check Approval Status = [" + ex +"]");
			}
			
			if(log.isWarnEnabled()) log.debug("approval.getState() = [" + approval.getState() + "]");
		}
		while (approval == null || approval.getState().toUpperCase().equals("REQUESTING"));
		
		sendResultToClient(approval, approval.getState());
	}
	
	/**
	 * ApprovalTimeOutThread를 생성하고 실행하는 메소드
	 */
	private void startApprovalTimeOutThread()
	{
		log.debug("TimeOut Thread생성하고 실행 --- 시작");
		// The timeout thread receives the same response object and connection as this service.
		ApprovalTimeOutThread	timeout = new ApprovalTimeOutThread(sessionKey, req, res, superiorIP,con);
		timeout.start();
		log.debug("TimeOut Thread생성하고 실행 --- 종료");
	}
	
	/**
	 * Approval객체의 상태 체크를 현재 스레드에서 실행하는 메소드
	 */
	private void checkState()
	{
		log.debug("Approval객체의 상태를 1초마다 체크한다.");
		
		Thread	thread = new Thread(this);
		// Calling run() directly rather than start() executes it on the current thread, so
		// requestToSuperior blocks here until the state changes.
		thread.run();
	}
	
	/**
	 * 책임자의 응답상태에 따라 클라이언트에게 보낼 응답 객체를 만드는 메소드
	 * @param	state	Approval객체의 상태
	 */
	private void sendResultToClient(Approval approval, String state)
	{
		int	flag = 0;
		String	message = null;
		
		if ("YES".equals(state))
		{
			flag = 20101;
			message = resource.getServiceMessage(20101);
		}
		else if ("NO".equals(state))
		{
			flag = 20102;
			// For a refusal the superior's own text is sent instead of a resource message.
			message = approval.getMessage();
		}
		else if ("TIME_OUT".equals(state))
		{
			flag = 40103;
			message = resource.getServiceMessage(40103);
		}
		else if ("CANCELED".equals(state))
		{
			flag = 40104;
			message = resource.getServiceMessage(40104);
		}
		else if ("ERROR".equals(state))
		{
			flag = 40110;
			message = resource.getServiceMessage(40110);
		}
		
		// Passing the approval's key makes the header carry it and also overwrites
		// this.sessionKey.
		sendResultToClient(approval.getSessionKey(), flag, message);
	}
	
	/**
	 * 책임자가 응답한 결과를 조작자에게 전달하는 메소드
	 * @param	sessionKey	세션키
	 * @param	flag		응답코드
	 * @param	message		응답내용
	 */
	private void sendResultToClient(String sessionKey, int flag, String message)
	{
		ServiceDataList	reqList = req.getServiceDataList();
		
		ServiceData	headerData = reqList.get("header");
		
		ServiceDataList	list	= new ServiceDataList();
		ServiceData	header	= new ServiceData("header", 1);
		
		if (sessionKey != null)
		{
			this.sessionKey = sessionKey;
		}
		
		// An empty string keeps the header field non-null when no key was ever known, as on the
		// early database failures.
		if (this.sessionKey == null)
		{
			this.sessionKey = "";
		}
		
		header.add("approvalSeq", this.sessionKey);
		header.add("screenNo", headerData.get("screenNo"));
		header.add("transactionNo", headerData.get("transactionNo"));
		header.add("transactionSeq", headerData.get("transactionSeq"));
		header.add("flag", new Integer(flag).toString());
		header.add("message", message);
		
		list.add(header);
		
		res.setServiceDataList(list);
	}
	
	/**
	 * 책임자의 응답결과를 책임자에게 다시 전달하는 메소드
	 * @param	approvalSeq	승인 요청 키
	 * @param	flag		응답코드
	 * @param	message		응답내용
	 */
	private void sendResultToSuperior(String approvalSeq, int flag, String message)
	{
		ServiceDataList	reqList		= req.getServiceDataList();
		ServiceData	headerData	= reqList.get("header");
		
		ServiceDataList	list	= new ServiceDataList();
		ServiceData	header	= new ServiceData("header", 1);
		
		header.add("approvalSeq", approvalSeq);
		header.add("screenNo", headerData.get("screenNo"));
		header.add("transactionNo", headerData.get("transactionNo"));
		header.add("transactionSeq", headerData.get("transactionSeq"));
		header.add("flag", new Integer(flag).toString());
		header.add("message", message);
		
		list.add(header);
		
		res.setServiceDataList(list);
	}
	
	/**
	 * 책임자의 ID를 반환하는 메소드
	 */
	private String getSuperiorNo()
	{
		ServiceDataList	reqList = req.getServiceDataList();
		ServiceData	userData = reqList.get("user");
		
		return userData.get("superiorNo");
	}
	
	/**
	 * 책임자 IP를 알아오는 메소드
	 */
	private void getSuperiorInform()
	{
	 PreparedStatement stmt = null;
	 try
	 {
		// If several rows match, the loop leaves the IP from the last one; with none, superiorIP
		// keeps its earlier value.
		String sql = "select ip from channel_info where id=?";
		stmt = con.prepareStatement(sql);
		stmt.setString(1, getSuperiorNo());
 		ResultSet rs = stmt.executeQuery();
 		int temp = 1;
 		while(rs.next())
  		{
   			superiorIP = rs.getString(temp);
   			temp++;
  		}
  		log.debug("책임자 IP = ["+superiorIP+"]");
  		rs.close();
	 }
	 catch(SQLException sqle)
	 {
	 	sendResultToClient(null, 40107,resource.getServiceMessage(40107));
	  	if(log.isErrorEnabled())log.error("SQLException : "+sqle);
	 }
	 finally
	 {
	 	if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
	 }
	}
 	
 	private Connection getConnectionManager(String host) throws Exception
	{		
		 ctor = null;		 
		 cm = ConnectionManager.getInstance();
		 // The connection name is the configured host prefixed with "efsql.", e.g. host "db1"
		 // gives "efsql.db1".
		 protocol = "efsql."+host;		 
		 try
		 {
			ctor = cm.getConnection(protocol);			
		 }catch(Exception ex)
		 {
		 	ex.printStackTrace();
		 	throw ex;
		 }
		 // The connector wraps the JDBC connection, which is unwrapped by casting getObject().
		 Connection con = (Connection)ctor.getObject();		
		 return con;
	}

}
