/*
 * Performs one file action described by the first row of the record set's "fileinfo" table: write,
 * read or append, on the local disk when the host is "localhost" or on a remote host through an
 * FTPClient borrowed from the ConnectionManager. getContent drives the whole flow. It rejects a
 * connection that is already open, connects for non-local hosts, then branches on file_action and
 * dump. It then records the resulting FTP state in the context and, in finally, releases the
 * connector before returning the record set with its result codes. Reads copy or download the file
 * to a randomly suffixed path, exposed by getLocalFileName, before the content handler is given
 * this connection.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.FTPClient;
import com.melvarix.wasf.cm.FTPException;
import com.melvarix.wasf.dsm.EFFileContentHandler;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFFileURLConnection extends EFConnection {
	private Connector ctor;
	private EFFileContentHandler handler;
	private String localFile;

	/**
	 * Stays -1 until an action sets it. Local actions set 226, remote ones copy client.getSTATE(),
	 * and 226 is the only value treated as success.
	 */
	private int FTPState = -1;

	private FTPClient client;

	ConnectionManager cm = ConnectionManager.getInstance();

	static Log log = LogFactory.getLog(EFFileURLConnection.class);

	public EFFileURLConnection(Protocol u) {
		super(u);
	}

	public String getContentType() {
		return "text/effile"; 
	}

	/**
	 * Looks up the pooled connector under the key protocol + "." + host, for example "ftp.host1".
	 * A null connector raises NullPointerException. Setting connected means disconnect must follow
	 * to release the connector.
	 */
	public synchronized void connect(String protocol, String host) throws Exception {
		log.debug(
			"connect(" + protocol + ", " + host + ") --- START");
		try {
			ctor = cm.getConnection(protocol + "." + host);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw ee;
		}
		if (ctor == null) {
			log.error("Connection 실패. Connector 가 null 입니다!!");
			throw new NullPointerException("Connection 실패. Connector 가 null 입니다!!");
		}
		client = (FTPClient) ctor.getObject();

		connected = true;
		log.debug("connect() --- END");
	}

	public Object getContent() {
		log.debug("getContent() --- START");
		context.put("_PROTOCOL_", getPROTOCOL().getProtocol());
		EFRecordSet recSet = efRs;
		String protocol = getPROTOCOL().getProtocol();
		String host = getPROTOCOL().getHost();
		String file = getPROTOCOL().getFile();
		// Relative file names are resolved against this repository path. Absolute names are used
		// as given.
		String reposit = Config.getProperty("ftp.repository");
		Random rand = new Random();

		// Guards against reuse while a connector is still held; it returns code 20001 before
		// anything is opened. The finally block's disconnect resets the flag for remote hosts, and
		// the local path never sets it.
		if (connected) {
			log.error("Can't reset connection : already connected!!");
			recSet.setWASFResult(20001, "Can't reset connection : already connected!!");
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "Can't reset connection : already connected!!"));
			return recSet;
		}

		try {
			if (!host.equalsIgnoreCase("localhost"))
				connect(protocol, host);
		} catch (Exception e) {
			log.error("getContent(): connection fail : " + e.getMessage(), e);
			recSet.setWASFResult(20001, e.getMessage());
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, e.getMessage()));
			return recSet;
		}

		EFResultSet efrs = efRs.getEFResultSet("fileinfo");
		String fname = null;
		String ftptype = null;
		String content = null;
		String dump = null;
		String fp;
		
		try {
			// Only the first row of fileinfo is used. Its file_name, file_action, file_content and
			// dump columns define the action.
			efrs.next();
			fname = efrs.getString("file_name");
			ftptype = efrs.getString("file_action");
			content = efrs.getString("file_content");
			dump= efrs.getString("dump");
			context.put("_FTP_FILE_", fname);
			context.put("_FTP_TYPE_", ftptype);
			log.debug("CONTENT=[" + content + "] FILE=[" + fname + "] TYPE=[" + ftptype + "] DUMP=[" + dump + "]");
			File f = new File(fname);
			fp = fname;
			// For example, fname "a.txt" with repository "/data" becomes "/data/a.txt" on a Unix
			// separator.
			if (!f.isAbsolute())
				fp = reposit + File.separator + fname;
				
			if (host.equals("localhost")) {
				if (ftptype.equals("write")) {
					// An empty or null dump writes file_content. Otherwise dump names the request,
					// session, global or user-input scope to write, or a record set to summarise.
					if(dump == null || dump.length() == 0) {
						// normal case
	
						wu.saveToFile(fp, content);
						log.debug("Local-WRITE content");
					} else {
						// dump case

						if(dump.equals("request")) {
							wu.saveToFile(fp, request.toString());
							log.debug("Local-WRITE request");
						} else if(dump.equals("session")) {
							wu.saveToFile(fp, session.toString());
							log.debug("Local-WRITE session");
						} else if(dump.equals("global")) {
							wu.saveToFile(fp, global.toString());
							log.debug("Local-WRITE global");
						} else if(dump.equals("userinput")) {
							wu.saveToFile(fp, getUserInput());
							log.debug("Local-WRITE userinput");
						} else {
							
							// Any other dump value writes a text summary: the record set's state
							// and message, then every table except fileinfo.
							String tid = null;
							StringBuffer sb = new StringBuffer();
							sb.append("RecordSet Name = ["+dump+"]\n");
							sb.append("SQLState = "+recSet.getWASFState()+"\n");
							sb.append("SQLMsg   = "+recSet.getWASFMsg()+"\n");
							for (Iterator e = recSet.getTableNames(); e.hasNext();) {
								tid = (String) e.next();
								if (!tid.equals("fileinfo")) {
									sb.append("tableName=["+tid+"], ");
									sb.append("ResultSet=["+recSet.getTable(tid).toString()+"]\n");
								}
							}
							
							wu.saveToFile(fp, sb.toString());
							log.debug("Local-WRITE recordset=["+dump+"]");
						}
					}
				} else if (ftptype.equals("read")) {
					// Copies to fp plus "-" and a random long, for example "/data/a.txt-42". This
					// gives each read its own working copy.
					setLocalFileName(fp + "-" + rand.nextLong());
					wu.Copy(fp, getLocalFileName());
					// The handler builds the result only when the URL's file part is longer than
					// one character. Otherwise the record set comes back unparsed.
					if (file.length() > 1)
						recSet = (EFRecordSet) getContentHandler().getContent(this);
					log.debug("Local-READ");
				} else if (ftptype.equals("append")) {
					wu.saveToFile(fp, content, true);
					log.debug("Local-APPEND");
				} else {
					recSet.setWASFResult(26000, "{ " + ftptype + " } is Invalid FTP Type !!");
					recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "{ " + ftptype + " } is Invalid FTP Type !!"));					
					log.error("{ " + ftptype + " } is Invalid FTP Type !!");

				}
				// The local branch sets 226 whatever the action was, including an invalid
				// file_action. Local failures therefore surface only as exceptions.
				FTPState = 226;
				context.put("_FTP_STATE_", String.valueOf(FTPState));
			} else { 
				// for remote-file Read, Write, Append
				if (ftptype.equals("write")) {
					if(dump == null || dump.length() == 0) {
						// normal case
						client.put(fname, content);
						log.debug("Remote-WRITE content");
					} else {
						// dump case
						
						if(dump.equals("request")) {
							client.put(fname, request.toString());
							log.debug("Remote-WRITE request");
						} else if(dump.equals("session")) {
							client.put(fname, session.toString());
							log.debug("Remote-WRITE session");
						} else if(dump.equals("global")) {
							client.put(fname, global.toString());
							log.debug("Remote-WRITE global");
						} else if(dump.equals("userinput")) {
							client.put(fname, getUserInput());
							log.debug("Remote-WRITE userinput");
						} else {
							
							String tid = null;
							StringBuffer sb = new StringBuffer();
							sb.append("RecordSet Name = ["+dump+"]\n");
							sb.append("SQLState = "+recSet.getWASFState()+"\n");
							sb.append("SQLMsg   = "+recSet.getWASFMsg()+"\n");
							for (Iterator e = recSet.getTableNames(); e.hasNext();) {
								tid = (String) e.next();
								if (!tid.equals("fileinfo")) {
									sb.append("tableName=["+tid+"], ");
									sb.append("ResultSet=["+recSet.getTable(tid).toString()+"]\n");
								}
							}
							
							client.put(fname, sb.toString());
							log.debug("Remote-WRITE recordset["+dump+"]");
						}
					}
					FTPState = client.getSTATE();
					context.put("_FTP_STATE_", String.valueOf(FTPState));
				} else if (ftptype.equals("read")) {
					setLocalFileName(fp + "-" + rand.nextLong());
					client.get(fname, getLocalFileName());
					FTPState = client.getSTATE();
					context.put("_FTP_STATE_", String.valueOf(FTPState));
					// Parsing runs only when the download reported 226. Other states fall through
					// to the FTPException below.
					if (file.length() > 1 && FTPState == 226)
						recSet = (EFRecordSet) getContentHandler().getContent(this);
					log.debug("Remote-READ");
				} else if (ftptype.equals("append")) {
					// Only logs, leaving FTPState unchanged. On a fresh connection it is still -1,
					// so the check below raises FTPException.
					log.error("Don't APPEND Remote file yet!!");
				} else {
					recSet.setWASFResult(26000, "{ " + ftptype + " } is Invalid FTP Type !!");
					recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "{ " + ftptype + " } is Invalid FTP Type !!"));					
					log.error("{ " + ftptype + " } is Invalid FTP Type !!");

				}
				// Any remote state other than 226 becomes an FTPException, which the catch below
				// maps to code 26200.
				if (FTPState != 226)
					throw new FTPException(FTPState, fname + "을 {" + ftptype + "} 하는데 실패하였습니다!!");
			}
			
			// Success codes 70000 are reached only when no exception was thrown.
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "성공적으로 " + fname + "을 {" + ftptype + "} 하였습니다."));
			recSet.setWASFResult(70000, "작업이 성공적으로 수행되었습니다.!!");
		} catch (FTPException fe) {
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, fe.getMessage()));
			recSet.setWASFResult(26200, "FTP error occurred!!");
			log.error(fe);
		} catch (IOException ie) {
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, fname + "을 {" + ftptype + "} 하는데 실패하였습니다!"));
			recSet.setWASFResult(20300, "File 입/출력시 Error가 발생했습니다.");
			log.error("File 입/출력시 Error가 발생했습니다.", ie);
		} catch (Exception e) {
			recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, e.getMessage()));
			recSet.setWASFResult(20000, e.toString());
			log.error(e);
		} finally {
			// The connector is released even after a failure. A release error overwrites the
			// earlier result with 20100, and the return inside finally always hands back recSet.
			try {
				if (!host.equalsIgnoreCase("localhost"))
					disconnect(protocol, host);
			} catch (Exception se) {
				log.error(se);
				recSet.setUserResult(msgHandler.getCode(context), msgHandler.getMsg(context, "서버와 연결을 해제하는데  실패하였습니다.!!"));
				recSet.setWASFResult(20100, "서버와 연결을 해제하는데  실패하였습니다.!!");
			}
			log.debug("getContent() --- END");
			return recSet;
		}
	}

	/**
	 * Must use the same protocol and host as connect so the connector returns to the pool key it
	 * came from.
	 */
	public synchronized void disconnect(String protocol, String host) throws Exception {
		log.debug("disconnect() --- START");
		cm.release(protocol + "." + host, ctor);
		connected = false;
		log.debug("disconnect() --- END");
	}

	private void setLocalFileName(String fileName) {
		localFile = fileName;
	}

	public int getFTPState() {
		return FTPState;
	}

	public String getLocalFileName() {
		return localFile;
	}

	/**
	 * Builds a new handler on each call and passes it this connection's request, session, global,
	 * user and script-engine scopes.
	 */
	public EFFileContentHandler getContentHandler() {
		handler = new EFFileContentHandler(this.context);
		handler.setScope(request, session, global, user, jsEngine);
		return handler;
	}
}
