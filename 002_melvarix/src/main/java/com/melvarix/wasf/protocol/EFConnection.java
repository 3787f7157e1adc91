/*
 * Base connection that a Protocol creates, holding the data to send, the SQL statement table, the
 * record set and the EJB and Java call settings that a subclass may use. The Protocol constructor
 * copies the protocol's WasfContext and fills the request, session, global, user and script engine
 * fields from it. The no-argument constructor leaves all of these null until a setScope overload
 * is called. The connect, disconnect and content methods here do nothing or return fixed values.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.site.UserMessageHandler;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.dom.EFEjbElement;
import com.melvarix.wasf.dom.EFJavaElement;
import com.melvarix.wasf.dom.InvalidReferenceException;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.SequencedHashMap;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.wjs.ScriptEngine;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFConnection implements Logable {
    static Log log = LogFactory.getLog(EFConnection.class);
	protected Protocol protocol;
	public boolean connected;
	protected byte[] sendData;
	protected SequencedHashMap queryTable = null;
	protected EFRecordSet efRs = null;
	protected WasfContext context = null;
        protected UserMessageHandler msgHandler = null;

	protected EFEjbElement[] EJBs;
	public EFJavaElement Javas;

	public UserRequest request;
	public UserSession session;
	public Global global;
	public Hashtable user;
        public ScriptEngine jsEngine = null;
    /**
     * 프로토콜간의 Commit/Rollback 처리를 위한 변수
     */
    public boolean commitFlag = false;
    public boolean rollbackFlag = false;

	public boolean isTrans = false;
	
	WasfUtil wu = WasfUtil.getInstance();
    
	public EFConnection() {}

	public EFConnection( Protocol protocol ) {
		this.protocol = protocol;
		// The context must be assigned before setScope runs, because the private setScope reads
		// every scope field from it and would throw on a null context.
		this.context = protocol.getContext();
                this.msgHandler = UserMessageHandler.getInstance();
		setScope();
	}

	private final void setScope() {
		this.request = context.getRequest();
		this.session = context.getSession();
		this.global = context.getGlobal();
		this.user = context.getUser();
                this.jsEngine = context.getScriptEngine();
	}

	/**
	 * Sets the five scope fields directly and leaves context unchanged, so afterwards context may
	 * no longer match request, session, global, user or jsEngine.
	 */
	public final void setScope(UserRequest req, UserSession ses, Global glb,
			Hashtable usr, ScriptEngine js_engine) {
		this.request = req;
		this.session = ses;
		this.global = glb;
		this.user = usr;
                this.jsEngine = js_engine;
	}


	/**
	 * Replaces the context and then reloads all five scope fields from it, keeping them consistent
	 * with each other.
	 */
	public final void setScope(WasfContext ctx ) {
		this.context = ctx;
		this.request = context.getRequest();
		this.session = context.getSession();
		this.global = context.getGlobal();
		this.user = context.getUser();
                this.jsEngine = context.getScriptEngine();
	}


	/**
	 * Each user entry is written as "[key:" followed by each value in braces and then "]". For
	 * example, key "id" with values "a" and "b" gives "[id:{a}{b}]". Entries follow the
	 * Hashtable's enumeration order, an empty table gives "", and any value that is not a String[]
	 * throws ClassCastException.
	 */
	public final String getUserInput() {
		StringBuffer strBuf = new StringBuffer();
		String tmpKey = null;
		String[] tmpValues = null;
		Enumeration e = user.keys();
		while (e.hasMoreElements()) {
			tmpKey = (String) e.nextElement();
			strBuf.append("[" + tmpKey + ":");
			tmpValues = (String[]) user.get(tmpKey);
			for (int i = 0; i < tmpValues.length; i++) {
				strBuf.append("{");
				strBuf.append(tmpValues[i]);
				strBuf.append("}");
			}
			strBuf.append("]");
		}
		return strBuf.toString();
	}

	public final void setQuery(SequencedHashMap preparedstmt) {
		// A null or empty table is only logged at info level and is still stored, so queryTable
		// can end up null.
		if ((preparedstmt == null || preparedstmt.size() == 0) && log.isInfoEnabled()) { 
			log.info("SQL Statement 에 대한 정보가 없습니다..."); 
		}
		this.queryTable = preparedstmt;
	}

	public final void setQueryData(EFRecordSet rs) {
		this.efRs = rs;
	}

	public void setEJBs(EFEjbElement[] tEJBs) {
		if ((tEJBs == null || tEJBs.length == 0) && log.isInfoEnabled()) {
			log.info("EJB 정보가 없습니다...");
		}
		this.EJBs = tEJBs;
	}

	public void setJavas(EFJavaElement tJavas) {
		if (tJavas == null && log.isInfoEnabled()) {
			log.info("Java 클래스 호출 정보가 없습니다...");
		}
		this.Javas = tJavas;
	}

	/**
	 * store data to the data area which will be the input of Protocol
	 * 
	 * @param	input
	 *			send data
	 */
	public final void setRequest(byte[] input) {
		if ((input == null || input.length == 0) && log.isInfoEnabled()) {
			log.info("송신 데이타가 없습니다...");
		}
		this.sendData = input;
	}

	public final void setRequest(String input) {
		// Converts with the platform default charset, and a null String throws here before the
		// null check in the byte[] overload runs.
		setRequest(input.getBytes());
	}

	/**
	 * 
	 * @return String which represents Content_Type
	 */
	public String getContentType() {
		// The base class reports no content type.
		return null;
	}

	/**
	 * get the content of server execution output.
	 * <p>getContent() may return :
	 * <UL>
	 * <LI> string datagram
	 * <LI> EFRecordSet
	 * <LI> ResultSet
	 * <LI> InputStream
	 * </UL>
	 * @return	java.lang.Object
	 * 		server execution output object
	 */
	public Object getContent() throws IOException, InvalidReferenceException {
		log.debug("getContent() --- START");
		EFRecordSet recS = new EFRecordSet();
		// No server call is made: the result is always a record set carrying error code 20001 with
		// a fixed message.
		recS.setWASFResult(20001, "Can't reset connection : already connected!!");
		log.debug("getContent() --- END");
		return recS;
	}

	/**
	 *  get the Protocol object.
	 * <p>
	 * @return com.melvarix.wasf.protocol.Protocol
	 *	the protocol which generated this movable directly or indirectly.
	 */
	public final Protocol getPROTOCOL() {
		return protocol;
	}

	/**
	 * Empty in the base class, so calling connect or disconnect here has no effect.
	 */
	public void connect() throws Exception {
	}

	public void disconnect() throws Exception {
	}

	
	public boolean isCommitFlag() {
		return commitFlag;
	}
	
	public void setCommitFlag(boolean b) {
		commitFlag = b;
	}

}
