/*
 * Serves text/efmap content through a Client borrowed from the shared ConnectionManager, whose
 * pool is keyed "protocol.host". When a session exists and nothing is connected, getClient first
 * tries a recycled Connector keyed "protocol.host.cid" before opening a new one. disconnect parks
 * the Connector for reuse under its ID if the session holds "fixedConnection", or else releases
 * it, then clears cid and connected so the next call reconnects.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.dsm.EFMapContentHandler;
import com.melvarix.wasf.util.Const;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFMapURLConnection extends EFConnection {
	private Connector ctor;
	private Client client;
	private EFMapContentHandler conHandler;
	private String cid;

	ConnectionManager cm = ConnectionManager.getInstance();
	Properties cmConfig = Const.getProtocolConfig();

	String ctor_name = "";
	
	static Log log = LogFactory.getLog(EFMapURLConnection.class);

	public EFMapURLConnection(Protocol u) {
		super(u);
	}

	public final void setCID(String cid) {
		log.debug("setCID() --- START");
		this.cid = cid;
		log.debug("setCID() --- END");
	}

	public final String getContentType() {
		return "text/efmap";
	}

	public final byte[] getSendData() {
		return sendData;
	}

	public final Client getClient() throws Exception {
		if (session == null) {
			if (!connected)
				connect();
		} else {
			log.debug("getClient(): before Session");			
			session.get("fixedConnection");
			log.debug("getClient(): after Session");			

			if (!connected) {
				if (cid == null)
					connect();
				else if ((ctor = (Connector) cm.getRecycle(getPROTOCOL().getProtocol() + "." + getPROTOCOL().getHost() + "." + cid)) == null)
					connect();
				else {
					// A recycled Connector is reused without connect, so cid keeps the value set
					// through setCID.
					client = (Client) ctor.getObject();
					connected = true;
				}
			}
		}
		return client;
	}

	public final void connect() throws Exception {
		String protocol = getPROTOCOL().getProtocol();
		String host = getPROTOCOL().getHost();
		log.debug("connect(): protocol=[" + protocol + "], host=[" + host + "]");
		// For protocol "efmap" and host "h1" the pool key is "efmap.h1".
		ctor = cm.getConnection(protocol + "." + host);
		
		if (ctor == null) {
			throw new ConnectException("Connection Fail and Connector is Null!!");
		}
		client = (Client) ctor.getObject();

		// Keeping the Connector's ID lets disconnect store it as "userCid" and recycle under the
		// same key.
		cid = ctor.getID();
		connected = true;
	}
	
	public Object getContent() throws IOException {
		return getContentHandler().getContent(this);
	}

	public final EFMapContentHandler getContentHandler() {
		// Each call builds a new handler, replacing the previous one.
		conHandler = new EFMapContentHandler(this.context);
		return conHandler;
	}

	public final void disconnect() {
		if (session != null && cid != null)
			session.put("userCid", cid);
		String protocol = getPROTOCOL().getProtocol();
		String host = getPROTOCOL().getHost();
		if (session != null && session.get("fixedConnection") != null) {
			// ctor must already be set by connect or getClient, since it is dereferenced here.
			cm.addRecycle(protocol + "." + host + "." + ctor.getID(), ctor);
		} else {
			cm.release(protocol + "." + host, ctor);
		}
		cid = null;
		connected = false;
	}
}
