/*
 * Handles a notify request in one of two modes, chosen by the header's serviceType. In messageSend
 * mode it stores the message in message_info under a per-day, per-type sequence number, looks up
 * the receivers' IP addresses through UserService, and pushes the message to each address over
 * TCP. In messageList mode it answers with a fixed header and an empty grid-column template.
 * execute copies the request fields into instance fields, which getMessageServiceData and the
 * inner MessageSocket read afterwards, so those helpers rely on execute having run first. The
 * connector, manager and protocol are also kept in fields so the finally block can release what
 * getConnectionManager acquired.
 */
package com.melvarix.ewc.service.notify;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceResponseWriter;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.user.User;
import com.melvarix.ewc.service.user.UserService;
import com.melvarix.ewc.util.DateUtilities;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationService implements Service {
    
    private ServiceRequest    req;
    private ServiceResponse   res;
    
    private String serviceType;
    private String messageType;
    private String senderNo;
    private String senderName;
    private String receiverType;
    private String receiverNo;
    private String receiverName;
    private String title;
    private String content;
    private int msgType;
    private MessageSocket msgSocket;
    public final static String SERVICE_TYPE_MESSAGE_SEND   = "messageSend";
	public final static String SERVICE_TYPE_MESSAGE_LIST   = "messageList";
	/**
	 * Receiver codes select who gets the message: one user by receiverNo, the users returned by
	 * getUsers(receiverNo), or every user.
	 */
	public final static String RECEIVER_TYPE_USER   = "MSG_RCV1";
	public final static String RECEIVER_TYPE_GROUP  = "MSG_RCV2";
	public final static String RECEIVER_TYPE_ALL    = "MSG_RCV3";

	private String host;
	private Configuration config;
	private Statement stmt = null;
    private ResultSet rs;
	private ConnectionManager cm;
	private Connector ctor;
	private String protocol;
	private int encode;
	private int decode;
	ServiceResource resource;
    static  Log log = LogFactory.getLog(NotificationService.class);
	/**
	 * Static, so the sequence read and the insert are serialized across all instances in this JVM,
	 * not only within one request.
	 */
	private static final Object SEQ_LOCK = new Object();

    public NotificationService() {
        
        log.debug("NotificationService Contructor --- 시작");
        res = new ServiceResponse();
		resource = ServiceManager.getServiceResource();
		config = ServiceManager.getConfiguration();
		// This value becomes the database alias that getConnectionManager prefixes with "efsql."
		// to build the connector protocol.
		host = config.getString("service.amount.amountdb");
        log.debug("NotificationService Contructor --- 종료");
    }
    
    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#setRequest(com.melvarix.ewc.service.ServiceRequest)
     */
    public void setRequest(ServiceRequest req) {
        this.req = req;
    }

    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#getResponse()
     */
    public ServiceResponse getResponse() {
        return this.res;
    }

    /* （非 Javadoc）
     * @see com.melvarix.ewc.service.Service#execute()
     */
    public void execute() {
        Connection connection = null;
        
        log.debug("메세지 전송 실행 --- 시작");
		ServiceDataList list = req.getServiceDataList();
		ServiceData header = list.get("header");
		ServiceData message = list.get("message");
		serviceType = header.get("serviceType");
		log.debug("serviceType = [" + serviceType + "]");
		// A serviceType that matches neither constant leaves res without a data list.
		if (serviceType.equals(SERVICE_TYPE_MESSAGE_SEND)) {
			messageType = message.get("messageType");
			senderNo = message.get("senderNo");
			senderName = message.get("senderName");
			receiverType = message.get("receiverType");
			receiverNo = message.get("receiverNo");
			receiverName = message.get("receiverName");
			title = message.get("title");
			content = message.get("content");
			int seq  = 0;
			try {
				// nvl maps "no rows today" to -1, so after seq++ the first message of a day for a
				// type gets 0; if today's max is 4, the next one gets 5.
				String sql = "select nvl(max(seq),-1) from message_info where message_type='" + messageType + "' " +
				"and register_date=(select TO_CHAR(sysdate, 'yyyymmdd') " +
				"from dual)";

				connection = getConnectionManager(host);
				stmt = connection.createStatement();
				// The lock covers both the max query and the insert, so two sends in this JVM
				// cannot read the same max and insert duplicate sequence numbers.
				synchronized (SEQ_LOCK) {
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					seq = rs.getInt(1);
				}
				seq++;
				// The values are positional, so their order must match message_info's columns:
				// seq, type, date, time, sender, receiver type, receiver number, title, content.
				sql = "insert into message_info values ('" + seq + "', " +
				"'" + messageType + "', " +
				"'" + DateUtilities.today() + "', " +
				"'" + DateUtilities.todayTime() + "', " +
				"'" + senderNo + "', " +
				"'" + receiverType + "', ";
				// Only a single-user receiver stores its receiverNo; group and all-user messages
				// store an empty string in that column.
				if (receiverType.equals(RECEIVER_TYPE_USER)) {
					sql += "'" + receiverNo + "', ";
				} else {
					sql += "'', ";
				}
				sql += "'" + title + "', " +
				"'" + content + "')";
				stmt.executeUpdate(sql);
				}
				log.debug("DB에 메세지 정보 저장완료.");
			}
			catch (SQLException sqle) {
				// Both catches only log, so the delivery below and the OK result still happen when
				// the insert fails.
				if (log.isWarnEnabled()) log.warn("SQLException : " + sqle);
			}
			catch (Exception ex) {
				if (log.isWarnEnabled()) log.warn("Exception : " + ex);
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				rs = null;
				stmt = null;
				}
				catch (SQLException e) {
				}
				// cm is only set once getConnectionManager has run, and release needs the same
				// protocol and connector it handed out.
				if (cm != null) {
					cm.release(protocol, ctor);
				}
			}
			// 수신 대상 사용자들에게 메세지 전송
			ServiceDataList list3 = new ServiceDataList();
			list3.add(getHeaderServiceData());
			// If receiverType matches none of the three codes, this stays null and
			// getMessageServiceData throws NullPointerException when it reads its length.
			String[] arrstrIPs = null;
	
	
			log.debug("receiverType = [" + receiverType + "]");
			if (RECEIVER_TYPE_USER.equals(receiverType)) {
				User user = new UserService().getUser(receiverNo);
				arrstrIPs = new String[1];
				arrstrIPs[0] = user.getIp();
			} else if (RECEIVER_TYPE_GROUP.equals(receiverType)) {
				User[] users = new UserService().getUsers(receiverNo);
				arrstrIPs = new String[users.length];
				for (int i = 0; i < users.length; i++) {
					arrstrIPs[i] = users[i].getIp();
				}
			} else if (RECEIVER_TYPE_ALL.equals(receiverType)) {
				User[] users = new UserService().getAllUsers();
				arrstrIPs = new String[users.length];
				for (int i = 0; i < users.length; i++) {
					arrstrIPs[i] = users[i].getIp();
				}
			}
			list3.add(getMessageServiceData(arrstrIPs));
			// run executes on the current thread, so execute waits until every address has been
			// tried.
			msgSocket = new MessageSocket(list3);
			msgSocket.run();
			
			// 서버의 메세지 전송 응답
			ServiceDataList list2 = new ServiceDataList();
			// This replaces the payload that MessageSocket put in res, so the caller only receives
			// the result header.
			ServiceData data2 = getResultHeader();
			list2.add(data2);
			res.setServiceDataList(list2);
		} else if (serviceType.equals(SERVICE_TYPE_MESSAGE_LIST)) {
			ServiceDataList list2 = new ServiceDataList();
			list2.add(getTotalMessageHeader());
			list2.add(getTotalMessage());
			res.setServiceDataList(list2);
		}
        
		log.debug("메세지 전송 실행 --- 종료");
    }

	/**
	 * The flag is always 20000; the text comes from the service resource when one is available,
	 * otherwise it is the literal "OK".
	 */
	public ServiceData getResultHeader() {
		ServiceData header = new ServiceData("header", 1);
		if (resource == null) {
			header.set("flag", new Integer(20000).toString());
			header.set("message", "OK");
		} else {
			header.set("flag", new Integer(20000).toString());
			header.set("message", resource.getServiceMessage(20000));
		}
		return header;
	}

    /**
     * 메세지 전송 서비스 타입을 헤더에 설정하여 반환 한다.
     * @return 메세지 전송용 헤더
     */
	public ServiceData getHeaderServiceData() {
		ServiceData header = new ServiceData("header", 1);
		header.set("serviceType", SERVICE_TYPE_MESSAGE_SEND);
		return header;
	}

	public ServiceData getMessageServiceData(String[] arrstrIPs) {
		ServiceData header = new ServiceData("message");
		// Clients always receive "normal" here, whatever messageType the request carried.
		header.set("messageType", "normal");
		header.set("senderNo", senderNo);
		header.set("senderName", senderName);
		header.set("receiverType", receiverType);
		header.set("receiverNo", receiverNo);
		header.set("receiverName", receiverName);
		header.set("title", title);
		header.set("content", content);
		String strIP = "";
		// Addresses are joined with a full-width bar and the trailing bar is cut off; for
		// {"a","b"} this gives "a｜b", and an empty array gives "".
		for (int i = 0; i < arrstrIPs.length; i++) {
			strIP += arrstrIPs[i] + "｜";
		}
		if (strIP.length() > 0) {
			strIP = strIP.substring(0, strIP.length() - 1);
		}
		header.set("ip", strIP);
		return header;
	}

	// 메세지 리스트 응답용 검색결과 헤더
	public ServiceData getTotalMessageHeader() {
		ServiceData header = new ServiceData("header", 1);
		header.set("serviceType", SERVICE_TYPE_MESSAGE_LIST);
		if (resource == null) {
			header.set("flag", new Integer(20000).toString());
			header.set("message", "OK");
		} else {
			header.set("flag", new Integer(20000).toString());
			header.set("message", resource.getServiceMessage(20000));
		}
		return header;
	}

	/**
	 * Returns only the grid column names with empty values; no rows are read from message_info.
	 */
	public ServiceData getTotalMessage() {
		ServiceData message = new ServiceData("message");
		message.set("dataType", "gridColumn");
		message.set("target", "message");
		message.set("senderNo", "");
		message.set("senderName", "");
		message.set("receiverType", "");
		message.set("receiverNo", "");
		message.set("receiverName", "");
		message.set("title", "");
		message.set("content", "");

		return message;
	}
    /**
     * Connector를 Wrapping한 Connection Oject를 리턴한다.
     */
	private Connection getConnectionManager(String host) throws Exception {
		Connection connect = null;
		ctor = null;
		cm = ConnectionManager.getInstance();
		protocol = "efsql." + host;
		try {
			ctor = cm.getConnection(protocol);
			decode = ctor.getDecode();
			encode = ctor.getEncode();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		// The pooled connector wraps the JDBC Connection, which is returned unwrapped for the
		// caller to build statements on.
		connect = (Connection) ctor.getObject();
		return connect;
	}

/**
 * Inner class, so it reads the outer config, log and res directly.
 */
class MessageSocket {
	Socket socket = null;
	String[] strIP = null;
	String m_strMessage;
	PrintWriter pw;
	/**
	 * Initialized when MessageSocket is constructed, with 5023 used when the configuration has no
	 * port key.
	 */
	int m_iPort = config.getInt("service.notify.port", 5023);
	String m_strDept;		
	String m_strFromName;
	String m_strToName;
	String m_strDate;
	String m_strTitle;
	String m_strText;
	String[] Ips;
	ServiceData header;
	ServiceData data;
	ServiceDataList list;
	
	BufferedReader in = null;
	
	public MessageSocket(ServiceDataList list) {
		header = list.get("header");
		data = list.get("message");
	}

	public void run() {
		log.debug("Client에게 메세지 전송 Socket실행 --- 시작");
		String strIP = data.get("ip");
		// StringTokenizer skips empty tokens, so an empty ip string yields a zero-length address
		// array and no socket is opened.
		StringTokenizer st = new StringTokenizer(strIP, "｜");
		Ips = new String[st.countTokens()];
		int count = 0;
		while (st.hasMoreTokens()) {
			Ips[count] = st.nextToken();
			count++;
		}

		// The address list is removed from the shared ServiceData before sending, so clients do
		// not receive it.
		data.remove("ip");
		list = new ServiceDataList();
		list.add(header);
		list.add(data);
		// IniServiceResponseWriter serializes a ServiceResponse, so the outgoing header and
		// message are placed in the outer res and the same payload is sent to every address.
		res.setServiceDataList(list);

		for (int i = 0; i < Ips.length; i++) {
			try {
				log.debug("ip = [" + Ips[i] + "]" + ", port = [" + m_iPort + "]");
				socket = new Socket(Ips[i], m_iPort);
				log.debug("소켓 생성 = [" + socket + "]");
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

				log.debug("content = [" + res.getServiceDataList() + "]");
				IniServiceResponseWriter iniSRW = new IniServiceResponseWriter();
		        iniSRW.write(socket.getOutputStream(), res);
			} catch (Exception ex) {
				// A failure on one address is logged and the loop moves on to the next address.
				if (log.isWarnEnabled()) log.warn("Exception : " + ex);
			} finally {
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (Exception ex) {
					if (log.isWarnEnabled()) log.warn("Exception : " + ex);
				}
			}
		}
		log.debug("Client에게 메세지 전송 --- 종료");
	}
}
}
